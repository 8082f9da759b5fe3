package resume;

import android.content.IntentSender;
import android.util.Log;

import com.garlevel.entregador.ui.Activity.MainActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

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
            try {
                activity.appComponent.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, 105);
            } catch (IntentSender.SendIntentException e) {
                Log.w("ResumeUpdate", "Update flow not resumed", e);
            }
        }
    }
}
