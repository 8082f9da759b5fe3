/*
 * Dialog button listener that files a runtime request for background location alone, apart from
 * the fine and coarse request; MainActivity receives its result under code 101.
 */
package listeners;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.garlevel.entregador.ui.Activity.MainActivity;

/**
 * Accepting the background-location dialog asks for background location as request 101.
 */
public class BackgroundLocationAcceptListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public BackgroundLocationAcceptListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 101);
    }
}
