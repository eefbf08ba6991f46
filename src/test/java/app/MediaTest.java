/*
 * Base for the screen tests: each test gets a fresh temporary folder, the store provider
 * registered under the media authority, and storage and audio permissions granted. Subclasses add
 * videos with media(), which writes a real file and a matching store row, and then read screens
 * back through rows(), find() and pickMenuEntry(). The reading helpers run the main looper first
 * so that pending loads and dialogs have appeared.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mediastore.MediaStoreProvider;

/** The stand-in media store with real files in a temporary folder, and ways to read the screens. */
public abstract class MediaTest {
    /**
     * JUnit makes a new folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected Application app;

    @Before
    public void setUpStore() {
        app = RuntimeEnvironment.getApplication();
        // Registered under the media authority, the one that MediaStore content URIs use, so
        // queries on those URIs reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Granted up front so screens do not stop to ask; a test can deny a permission again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    protected File media(String folder, String name, int duration, String artist) throws Exception {
        File file = new File(temp.getRoot(), folder + "/" + name);
        file.getParentFile().mkdirs();
        // 2048 zero bytes, so every file shows as 2 KB.
        Files.write(file.toPath(), new byte[2048]);
        // duration is in ms, and an album is recorded only when an artist is given.
        MediaStoreProvider.addFile(app.getContentResolver(), file, duration, artist, artist == null ? null : "Album");
        return file;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each row of a list as its texts, joined by "|". */
    protected static List<String> rows(ViewGroup list) {
        idle();
        List<String> rows = new ArrayList<>();
        if (list instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) list).getAdapter();
            // RecyclerView rows are made by creating and binding a holder for each item with view
            // type 0, without any layout, so every item is read and not just the visible ones.
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
                adapter.bindViewHolder(holder, i);
                rows.add(texts(holder.itemView));
            }
        } else {
            ListView listView = (ListView) list;
            for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
                // ListView rows come straight from the adapter with no recycled view; with no
                // adapter, the result is empty.
                rows.add(texts(listView.getAdapter().getView(i, null, listView)));
            }
        }
        return rows;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            // Empty texts are skipped so that blank views add no extra separators.
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return String.join("|", texts);
    }

    /** The first view of a type in a tree. */
    protected static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, checking root before its children; returns null when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks entry i of the item menu that is showing: 0 details, 1 rename, 2 delete. */
    protected static void pickMenuEntry(int i) {
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(i);
        // Runs the main looper so the dialog or action the entry opens has appeared.
        idle();
    }
}
