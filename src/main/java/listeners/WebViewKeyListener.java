package listeners;

import android.view.KeyEvent;
import android.view.View;

import com.garlevel.entregador.ui.Activity.MainActivity;

/**
 * The back key steps back through the page's history and is consumed.
 */
public class WebViewKeyListener implements View.OnKeyListener {
    private final MainActivity activity;

    public WebViewKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (activity.webView.canGoBack()) {
                activity.webView.goBack();
            }
            return true;
        }
        return false;
    }
}
