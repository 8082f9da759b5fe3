/*
 * Stops and releases the shared socket player, then clears the mediaActive flag that SocketService
 * raised.
 */
package listeners;

import android.content.DialogInterface;

import com.garlevel.entregador.ui.Activity.MainActivity;

import media.MediaPlayerHolder;

/**
 * The socket alert's button stops the tone.
 */
public class SocketToneAlertClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Null when no tone is playing or it was already stopped; nulling after release keeps a
        // second click from touching the released player.
        if (MediaPlayerHolder.player != null) {
            MediaPlayerHolder.player.stop();
            MediaPlayerHolder.player.release();
            MediaPlayerHolder.player = null;
        }
        MainActivity.mediaActive = false;
    }
}
