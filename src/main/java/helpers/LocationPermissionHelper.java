/*
 * Decides whether location access is complete, counting background location from Android 10 on,
 * and either asks for fine and coarse location or, once granted, makes sure GPS is on. The
 * constructor hooks this helper into the activity's providersChangedReceiver, so provider changes
 * also reach promptEnableGps. permissionsGranted holds the last checkPermissions result, which
 * MainWebViewClient reads before revealing the page.
 */
package helpers;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garlevel.entregador.ui.Activity.MainActivity;

/**
 * Asks for location (request 100 on API 30+, 102 below; MainActivity handles the results) and for
 * GPS to be on (request 104).
 */
public class LocationPermissionHelper {
    public boolean permissionsGranted;
    private final MainActivity activity;

    public LocationPermissionHelper(MainActivity activity) {
        this.activity = activity;
        // providersChangedReceiver must already exist when the helper is built, or this line
        // throws NullPointerException.
        activity.providersChangedReceiver.locationHelper = this;
    }

    public void checkPermissions() {
        // Below Android 10 (Q) background location is not a separate permission, so fine location
        // alone counts there.
        permissionsGranted = isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
        if (permissionsGranted) {
            promptEnableGps();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? 100 : 102);
        }
    }

    public void promptEnableGps() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Nothing happens while GPS is on, so repeated provider broadcasts open settings only
        // while it is off.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 104);
        }
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
