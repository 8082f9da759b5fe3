/*
 * Dialog button listener that only closes the dialog, requesting nothing.
 */
package listeners;

import android.content.DialogInterface;

public class BackgroundLocationCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
