/*
 * Builds and shows a details alert for one file from a MediaDetails. Size, duration and resolution
 * arrive as text, so the message only joins them line by line.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;

import models.MediaDetails;

/**
 * Shows a file's details as soon as it is made.
 */
public class InfoDialog {
    public InfoDialog(Context context, MediaDetails details) {
        // The OK button has no listener, so the dialog's default dismiss is what closes it.
        new AlertDialog.Builder(context)
                .setTitle("Details")
                .setMessage("Name: " + details.getName()
                        + "\nPath: " + details.getPath()
                        + "\nSize: " + details.getSize()
                        + "\nDuration: " + details.getDuration()
                        + "\nResolution: " + details.getResolution())
                .setPositiveButton("OK", null)
                .show();
    }
}
