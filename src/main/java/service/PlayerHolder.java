package service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Keeps the app's process alive while a video plays, and holds the shared player that continues
 * a video's sound in the background.
 */
public class PlayerHolder extends Service {
    public static MediaPlayer mediaPlayer;
    public static String mediaPath;
    public static boolean backgroundActive;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
