package tasks;

import com.garlevel.entregador.ui.Activity.MainActivity;

/**
 * Run on the UI thread by the poll thread that found a push tone: shows the new-order alert.
 */
public class ToneAlertRunnable implements Runnable {
    public ToneAlertRunnable(int alertCount, Thread pollThread, Runnable poll) {
    }

    @Override
    public void run() {
        if (!MainActivity.loginAlertDialog.isShowing()) {
            MainActivity.loginAlertDialog.show();
        }
    }
}
