package media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

/**
 * The player of the socket service's new-order tone, and how both new-order tones start.
 */
public class MediaPlayerHolder {
    public static MediaPlayer player;

    /** Releases the previous tone, if any, and loops the device's notification sound in a new player. */
    public static MediaPlayer startTone(Context context, MediaPlayer previous) {
        if (previous != null) {
            previous.release();
        }
        MediaPlayer tone = MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        tone.setLooping(true);
        tone.start();
        return tone;
    }
}
