/*
 * Play Core success listener that, when the update info reports an immediate update the app
 * started and is still running, shows that flow again through
 * UpdateAvailabilityListener.startImmediateFlow. A stale or absent update starts nothing.
 */
package resume;

import com.garlevel.entregador.ui.Activity.MainActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.UpdateAvailability;

import update.UpdateAvailabilityListener;

/**
 * On resume, an immediate update already in progress is taken up again as request 105.
 */
public class ResumeUpdateListener implements OnSuccessListener<AppUpdateInfo> {
    private final MainActivity activity;

    public ResumeUpdateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            UpdateAvailabilityListener.startImmediateFlow(activity, info);
        }
    }
}
