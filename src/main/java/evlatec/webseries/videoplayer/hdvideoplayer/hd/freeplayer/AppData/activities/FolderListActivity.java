/*
 * Main screen: it checks the two storage permissions, loads the device's audio files into the
 * shared folder lists, and sets up two tabs over the video-folder and music fragments. onCreate
 * either requests the permissions and stops, or calls onPermissionGranted at once. The tabs are
 * built only in onPermissionGranted, after loadAudioFolders has refilled allFolders. The options
 * menu opens either a search that matches the current tab or the list of all videos.
 */
package evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import app.adapters.TabPagerAdapter;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.R;
import media.lists.AudioListFragment;
import media.lists.VideoFolderFragment;
import models.MediaItem;

/**
 * The start: once the storage permissions are granted, tabs of video folders and of music, and a
 * menu with search and all videos.
 */
public class FolderListActivity extends PrivacyActivity {
    /**
     * The audio files of the media store grouped by parent folder, in the order each folder's first
     * file comes; each item's position is its index in its folder.
     */
    public static ArrayList<ArrayList<MediaItem>> allFolders = new ArrayList<>();
    /**
     * Checked one by one in onCreate, but requested together under request code 1.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_list);
        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
        viewPager = findViewById(R.id.viewpager);
        // The first missing permission sends the whole array to the request and returns. The view
        // pager then has no adapter until onPermissionGranted runs.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
                return;
            }
        }
        onPermissionGranted(1);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // allFolders is refilled before the fragments are created and added.
        loadAudioFolders();
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new VideoFolderFragment(), "Videos");
        adapter.addFragment(new AudioListFragment(), "Music");
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    private void loadAudioFolders() {
        // Each load replaces the static list with a fresh one, so a repeat call does not append
        // duplicates and a null cursor leaves the list empty.
        allFolders = new ArrayList<>();
        ArrayList<String> folderPaths = new ArrayList<>();
        // The column indexes read below follow this projection: 0 id, 1 data path, 2 display name,
        // 3 size, 4 duration, 5 artist, 6 album. No selection or sort order is given, so rows come
        // in the provider's order.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM},
                null, null, null);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            MediaItem song = new MediaItem();
            String path = cursor.getString(1);
            song.setId(cursor.getInt(0));
            song.setPath(path);
            song.setName(cursor.getString(2));
            song.setSize(cursor.getLong(3));
            song.setDuration(cursor.getInt(4));
            song.setArtist(cursor.getString(5));
            song.setAlbum(cursor.getString(6));
            // The folder is the path up to its last slash: /music/rock/a.mp3 gives /music/rock.
            song.setFolderPath(path.substring(0, path.lastIndexOf('/')));
            // folderPaths runs parallel to allFolders, so a folder's index in one is its list in
            // the other. For /a/x, /b/y, /a/z the folders are /a then /b, and the positions are x
            // 0, y 0, z 1.
            int folder = folderPaths.indexOf(song.getFolderPath());
            if (folder < 0) {
                folder = folderPaths.size();
                folderPaths.add(song.getFolderPath());
                allFolders.add(new ArrayList<MediaItem>());
            }
            song.setPosition(allFolders.get(folder).size());
            allFolders.get(folder).add(song);
        }
        cursor.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // The search follows the tab on show: videos on the first, music on the second.
            startActivity(new Intent(this, viewPager.getCurrentItem() == 0
                    ? VideoSearchResultsActivity.class : MusicSearchResultsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_all_videos) {
            startActivity(new Intent(this, AllVideoListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
