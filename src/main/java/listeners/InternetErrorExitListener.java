/*
 * Click listener for a view inside the internet-error dialog, holding both the dialog and the
 * activity it closes.
 */
package listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.garlevel.entregador.ui.Activity.MainActivity;

/**
 * The internet-error dialog's button closes the dialog and the app.
 */
public class InternetErrorExitListener implements View.OnClickListener {
    private final MainActivity activity;
    private final AlertDialog dialog;

    public InternetErrorExitListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before finish so its window does not outlive the activity.
        dialog.dismiss();
        activity.finish();
    }
}
