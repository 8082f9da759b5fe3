package refresh;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garlevel.entregador.ui.Activity.MainActivity;

/**
 * Pull to refresh reloads the page; MainWebViewClient stops the spinner once it has loaded.
 */
public class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final MainActivity activity;

    public SwipeRefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.webView.reload();
    }
}
