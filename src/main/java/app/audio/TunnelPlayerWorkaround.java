/*
 * Offers two static helpers: one reads the boolean system property tunnel.decode with false as the
 * fallback, and one builds a MediaPlayer from a bundled resource on the music stream, returning
 * null instead of throwing when setup fails.
 */
package app.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

public abstract class TunnelPlayerWorkaround {
  public static boolean isTunnelDecodeEnabled(final Context context) {
    return SystemPropertyReader.getBoolean(context, "tunnel.decode", false);
  }

  public static MediaPlayer createSilentMediaPlayer2(Context context) {
    boolean created = false;
    MediaPlayer mp = null;
    try {
      // MediaPlayer.create returns null on failure, so the next line then throws
      // NullPointerException, which the RuntimeException handler catches and the method returns
      // null.
      mp = MediaPlayer.create(context, 2131492866);
      mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
      created = true;
    } catch (final RuntimeException e) {
      Log.e("TunnelPlayerWorkaround", "createSilentMediaPlayer()", e);
    } finally {
      // Only a player that failed to set up is released; a working one is handed to the caller.
      if (!created && mp != null) {
        try {
          mp.release();
        } catch (final IllegalStateException e) {
        }
      }
    }
    return created ? mp : null;
  }
}
