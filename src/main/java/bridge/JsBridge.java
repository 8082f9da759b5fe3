package bridge;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.garlevel.entregador.Service.LocationService;
import com.garlevel.entregador.ui.Activity.MainActivity;

import helpers.AppPreferences;

/**
 * Exposed to the page as "Android".
 */
public class JsBridge {
    private final MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void startLocationService() {
        activity.startService(new Intent(activity, LocationService.class));
    }

    @JavascriptInterface
    public boolean isLocationServiceRunning() {
        return LocationService.running;
    }

    /** The page, where the driver signs in, tells whether the driver is logged in. */
    @JavascriptInterface
    public void setLoggedIn(boolean loggedIn) {
        AppPreferences.put("LoggedIn", loggedIn);
    }
}
