/*
 * One static MediaPlayer, plus its saved position and playing flag, shared app-wide.
 */
package alrovik.naatcollection.globaldata;

import android.media.MediaPlayer;

public class MediaPlayerHolder {
    public static MediaPlayer player = new MediaPlayer();
    public static int currentPosition = 0;
    public static boolean isPlaying = false;
}
