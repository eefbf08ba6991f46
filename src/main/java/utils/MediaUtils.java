package utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

/**
 * Formatting and the menus and dialogs that the lists share.
 */
public class MediaUtils {

    /**
     * Time as the player shows it: 125000 ms gives "02:05", 3725000 ms gives "01:02:05".
     */
    public static String formatDuration(int millis) {
        int totalSeconds = millis / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Bytes in KB below one MB, else in MB with two decimals: 1572864 gives "1.50 MB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024 * 1024) {
            return (bytes / 1024) + " KB";
        }
        return String.format("%.2f MB", bytes / (1024f * 1024f));
    }

    /**
     * The item menu under anchor; its entries go by index: 0 details, 1 rename, 2 delete.
     */
    public ListPopupWindow createPopup(Context context, View anchor) {
        ListPopupWindow popup = new ListPopupWindow(context);
        popup.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                new String[]{"Details", "Rename", "Delete"}));
        popup.setAnchorView(anchor);
        popup.setWidth(400);
        popup.setModal(true);
        return popup;
    }

    /**
     * A rename dialog whose input starts with title. Its positive button is replaced by the caller
     * after show(), so that rejected input keeps it open.
     */
    public AlertDialog createRenameDialog(Context context, String title, EditText input) {
        input.setText(title);
        input.setSingleLine(true);
        return new AlertDialog.Builder(context)
                .setTitle("Rename")
                .setView(input)
                .setPositiveButton("Rename", null)
                .setNegativeButton("cancel", null)
                .create();
    }
}
