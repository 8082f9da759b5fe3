/*
 * Play Core success listener that starts the immediate update flow only when an update is
 * available and the store allows that type. Its static startImmediateFlow is shared with
 * ResumeUpdateListener, so both start the flow the same way and report under the same request
 * code.
 */
package update;

import android.content.IntentSender;
import android.util.Log;

import com.garlevel.entregador.ui.Activity.MainActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * At launch, an available update starts the immediate update flow as request 105.
 */
public class UpdateAvailabilityListener implements OnSuccessListener<AppUpdateInfo> {
    private final MainActivity activity;

    public UpdateAvailabilityListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        // Both checks must hold: an update that is available but not allowed as IMMEDIATE starts
        // nothing here.
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            startImmediateFlow(activity, info);
        }
    }

    /** Starts the immediate update flow as request 105; ResumeUpdateListener takes it up again with it. */
    public static void startImmediateFlow(MainActivity activity, AppUpdateInfo info) {
        try {
            // The outcome returns to MainActivity.onActivityResult; if the flow cannot be sent,
            // the exception is only logged and the app keeps running without the update.
            activity.appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, 105);
        } catch (IntentSender.SendIntentException e) {
            Log.w("UpdateAvailability", "Update flow not started", e);
        }
    }
}
