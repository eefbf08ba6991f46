/*
 * Builds and shows a details alert for one folder inside its constructor, so creating the object
 * is the whole call. Name, path, file count, formatted total size and formatted total duration are
 * joined into one message.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;

import models.FolderItem;
import utils.MediaUtils;

/**
 * Shows a folder's details as soon as it is made.
 */
public class FolderDetailsDialog {
    public FolderDetailsDialog(Context context, FolderItem folder) {
        // The long total duration is cast to int for formatDuration, so it keeps its value only up
        // to Integer.MAX_VALUE milliseconds.
        new AlertDialog.Builder(context)
                .setTitle("Details")
                .setMessage("Name: " + folder.getName()
                        + "\nPath: " + folder.getPath()
                        + "\nFiles: " + folder.getCount()
                        + "\nTotal size: " + MediaUtils.formatSize(folder.getTotalSize())
                        + "\nTotal duration: " + MediaUtils.formatDuration((int) folder.getTotalDuration()))
                .setPositiveButton("OK", null)
                .show();
    }
}
