package media;

import android.media.MediaPlayer;

/**
 * The player of the socket service's new-order tone.
 */
public class MediaPlayerHolder {
    public static MediaPlayer player;
}
