/*
 * Stops and releases the push tone FirebaseMessageService left in smsTone, then clears the
 * SMS_TONE preference that service set.
 */
package listeners;

import android.content.DialogInterface;

import com.garlevel.entregador.Service.FirebaseMessageService;

import helpers.AppPreferences;

/**
 * The push alert's button stops the tone.
 */
public class StoreToneAlertClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (FirebaseMessageService.smsTone != null) {
            FirebaseMessageService.smsTone.stop();
            FirebaseMessageService.smsTone.release();
            // Cleared so a later click skips the stop, and the next push's startTone does not
            // release this player a second time.
            FirebaseMessageService.smsTone = null;
        }
        AppPreferences.put("SMS_TONE", Boolean.FALSE);
    }
}
