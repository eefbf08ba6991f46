/*
 * Checks the main screen's first setup. With storage permissions it shows the Videos and Music
 * tabs, the video folders and the songs. Without them it asks for both permissions and builds
 * nothing until both are granted.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.activities.FolderListActivity;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends MediaTest {

    @Test
    public void mainScreenShowsTabsFoldersAndSongs() throws Exception {
        // Two video folders with one video each, and one song by Band; only the song has an
        // artist, and only it appears in the song list, with 200000 ms shown as 03:20.
        media("Movies", "a.mp4", 60000, null);
        media("Camera", "b.mp4", 125000, null);
        media("Music", "song.mp3", 200000, "Band");

        FolderListActivity activity = Robolectric.buildActivity(FolderListActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Videos", tabs.getTabAt(0).getText());
        assertEquals("Music", tabs.getTabAt(1).getText());
        assertEquals(Arrays.asList("Movies|1 Video", "Camera|1 Video"), rows(activity.findViewById(R.id.folderListView)));
        assertEquals(Arrays.asList("song.mp3|Band | Album|03:20"), rows(activity.findViewById(R.id.PhoneVideoList)));
        // There are three folders on disk but only one holds songs, and allFolders has size 1.
        assertEquals(1, FolderListActivity.allFolders.size());
    }

    @Test
    public void theScreenIsSetUpOnlyOnceBothPermissionsAreGranted() throws Exception {
        media("Movies", "a.mp4", 60000, null);
        // Both permissions are denied up front, so setup requests them together.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FolderListActivity activity = Robolectric.buildActivity(FolderListActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));

        // A result with WRITE denied leaves no tabs. The screen is set up only when both come back
        // granted, and then it shows two tabs and the Movies folder.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        assertEquals(Arrays.asList("Movies|1 Video"), rows(activity.findViewById(R.id.folderListView)));
    }
}
