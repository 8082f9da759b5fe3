package listeners;

import android.content.DialogInterface;

import com.garlevel.entregador.ui.Activity.MainActivity;

/**
 * Once the push alert is closed, polling for the next tone starts again.
 */
public class StoreToneAlertDismissListener implements DialogInterface.OnDismissListener {
    private final MainActivity activity;

    public StoreToneAlertDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.new TonePollThread().start();
    }
}
