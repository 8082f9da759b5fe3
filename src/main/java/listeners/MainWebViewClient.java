package listeners;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlevel.entregador.ui.Activity.MainActivity;

/**
 * Once a page has loaded, the spinners stop and, with location permission, the splash gives way to the page.
 */
public class MainWebViewClient extends WebViewClient {
    private final MainActivity activity;

    public MainWebViewClient(MainActivity activity, Context context) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.progressBar.setVisibility(View.GONE);
        activity.swipeRefresh.setRefreshing(false);
        if (activity.locationHelper.permissionsGranted) {
            activity.splashImage.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }
    }
}
