package listeners;

import android.content.DialogInterface;

import com.garlevel.entregador.ui.Activity.MainActivity;

/**
 * Once the socket alert is closed, polling for the next tone starts again.
 */
public class SocketToneAlertDismissListener implements DialogInterface.OnDismissListener {
    private final MainActivity activity;

    public SocketToneAlertDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.new MediaPollThread().start();
    }
}
