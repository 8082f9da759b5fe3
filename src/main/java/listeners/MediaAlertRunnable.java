package listeners;

import com.garlevel.entregador.ui.Activity.MainActivity;

/**
 * Run on the UI thread by the poll thread that found a socket tone: shows the new-order alert.
 */
public class MediaAlertRunnable implements Runnable {
    public MediaAlertRunnable(Thread pollThread, Runnable poll) {
    }

    @Override
    public void run() {
        if (!MainActivity.socketAlertDialog.isShowing()) {
            MainActivity.socketAlertDialog.show();
        }
    }
}
