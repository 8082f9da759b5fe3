package listeners;

import android.view.KeyEvent;
import android.view.View;

import com.garlevel.entregador.ui.Activity.MainActivity;

/**
 * Hands the back key to MainActivity.onKeyDown, which steps back through the page's history and
 * consumes it.
 */
public class WebViewKeyListener implements View.OnKeyListener {
    private final MainActivity activity;

    public WebViewKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                && activity.onKeyDown(keyCode, event);
    }
}
