package app.progress;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The position, in ms, at which each video was last left, kept by path.
 */
public class WatchProgress {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("watch_progress", Context.MODE_PRIVATE);
    }

    public static void saveProgress(Context context, String path, int position) {
        preferences(context).edit().putInt(path, position).apply();
    }

    public static int getSavedProgress(Context context, String path) {
        return preferences(context).getInt(path, 0);
    }
}
