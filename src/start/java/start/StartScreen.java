/*
 * Robolectric run that registers MediaStoreProvider under the media authority and fills it from
 * the listing file. It then grants the storage permissions, builds FolderListActivity, and prints
 * each tab title and every row of the Videos and Music lists. The permissions are granted before
 * the activity is built, so its onCreate goes straight to onPermissionGranted.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.activities.FolderListActivity;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.R;
import mediastore.MediaStoreProvider;

/**
 * The start command: fills the stand-in media store from the listing file named by -Dlisting
 * (a line a file: "path | duration in ms", and for audio "| artist | album"), starts
 * FolderListActivity with the storage permissions granted and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void show() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("listing")))) {
            String[] fields = line.split("\\|");
            // Blank lines and lines starting with # are skipped. They are still split first, which
            // costs nothing.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            // For "/m/a.mp3 | 180000 | X | Y" all four parts are used, while a two-part line
            // passes null for artist and album. A non-numeric duration throws and ends the run.
            MediaStoreProvider.addFile(application.getContentResolver(), new File(fields[0].trim()),
                    Integer.parseInt(fields[1].trim()),
                    fields.length > 2 ? fields[2].trim() : null, fields.length > 3 ? fields[3].trim() : null);
        }
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FolderListActivity activity = Robolectric.buildActivity(FolderListActivity.class).setup().get();
        // Idling the main looper runs the work posted during setup before any view is read.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        // The list views belong to the tab fragments but are found through the activity's view
        // tree.
        printRows("Videos", activity.findViewById(R.id.folderListView));
        if (activity.findViewById(R.id.empty_message).getVisibility() == View.VISIBLE) {
            System.out.println("Videos: " + ((TextView) activity.findViewById(R.id.empty_message)).getText());
        }
        printRows("Music", activity.findViewById(R.id.PhoneVideoList));
    }

    /**
     * Creates and binds a fresh holder for each position instead of reading laid-out children, so
     * rows off screen are printed too. A list with no adapter prints nothing.
     */
    private static void printRows(String tab, RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            System.out.println(tab + ": " + texts(holder.itemView).trim());
        }
    }

    /**
     * Walks the views depth-first, adding each TextView's text followed by two spaces; other views
     * add nothing of their own.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "  ";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
