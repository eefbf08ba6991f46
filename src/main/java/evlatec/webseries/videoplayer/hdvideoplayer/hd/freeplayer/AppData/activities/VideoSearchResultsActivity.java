/*
 * Loads every external video row from MediaStore once at creation and groups the rows by parent
 * folder into two parallel lists: the static folders list and groupedVideos, where index k of each
 * describes the same folder. As the user types in the toolbar search view, every grouped video is
 * matched by name, and the matches are shown through a lazily built adapter over the shared
 * results list. Tapping a match opens ActivityFullScreen with the result list and releases the
 * shared PlayerHolder player. Collapsing the search view closes the screen. loadVideos must run
 * before any query, since the filter reads only groupedVideos.
 */
package evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.view_controllers.VideoListAdapter;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.R;

import java.util.ArrayList;

import androidx.core.view.MenuItemCompat;
import models.FolderItem;
import models.MediaItem;
import service.PlayerHolder;

public class VideoSearchResultsActivity extends AppCompatActivity {


    ListView videoList;
    int videoCount;
    TextView emptyMessage;
    private Cursor cursor;

    /**
     * The adapter wraps this same list, so it is cleared and refilled in place rather than
     * replaced, letting notifyDataSetChanged show the new contents.
     */
    ArrayList<MediaItem> results = new ArrayList<>();
    /**
     * Static and replaced on every groupVideos call; entry k holds the path, name and totals of
     * the folder whose videos are in groupedVideos entry k.
     */
    public static ArrayList<FolderItem> folders;
    ArrayList<ArrayList<MediaItem>> groupedVideos = new ArrayList<>();

    SearchView searchView;

    /**
     * Created on the first non-empty search, then reused for every later query.
     */
    VideoListAdapter adapter = null;

    private void loadVideos() {
        System.gc();
        String[] proj = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION};
        // No selection, arguments or sort order, so the cursor covers every external video in
        // provider order; as a managed query, the activity handles the cursor's lifecycle.
        cursor = this.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
        videoCount = cursor.getCount();
        // The new cursor sits before its first row, so the moveToNext loop in groupVideos visits
        // every row exactly once.
        groupVideos();
    }

    // Groups the queried videos by their parent folder
    private void groupVideos() {
        groupedVideos = new ArrayList<>();
        folders = new ArrayList<>();

        // Counts folders created so far, which equals groupedVideos.size(), so get(i) at the
        // append step addresses the group just added.
        int i = 0;

        if (cursor != null && videoCount > 0) {
            while (cursor.moveToNext()) {
                FolderItem folder = new FolderItem();
                MediaItem video = new MediaItem();
                boolean isOld = false;

                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));

                video.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
                video.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
                video.setDuration(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                video.setName(name);
                video.setPath(path);

                // Derives the folder by cutting "/" plus the file name out of the full path, e.g.
                // /storage/Movies/a.mp4 with name a.mp4 gives /storage/Movies, and the next steps
                // name that folder Movies.
                folder.setPath(path.replace("/" + name, ""));
                video.setFolderPath(folder.getPath());
                folder.setName(folder.getPath().substring(folder.getPath().lastIndexOf("/") + 1));
                video.setFolderName(folder.getName());

                // j tracks the position in folders, which matches the position in groupedVideos,
                // so a matching folder's videos list is groupedVideos.get(j).
                int j = 0;
                for (FolderItem f : folders) {
                    if (f.getPath().equals(folder.getPath())) {
                        isOld = true;
                        f.setCount(f.getCount() + 1);

                        f.setTotalSize(f.getTotalSize() + video.getSize());
                        f.setTotalDuration(f.getTotalDuration() + video.getDuration());

                        groupedVideos.get(j).add(video);

                        break;
                    }
                    ++j;
                }

                // First video of an unseen folder: a new group holding just this video is
                // appended, and the folder starts its totals from this video's size and duration.
                if (!isOld) {
                    groupedVideos.add(new ArrayList<MediaItem>());
                    groupedVideos.get(i).add(video);
                    ++i;

                    folder.setTotalSize(folder.getTotalSize() + video.getSize());
                    folder.setTotalDuration(folder.getTotalDuration() + video.getDuration());

                    folders.add(folder);
                }

            }
        }
    }


    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        // getSupportActionBar is non-null here only because the toolbar was installed on the
        // previous line.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        videoList = findViewById(R.id.PhoneVideoList);
        emptyMessage = findViewById(R.id.empty_message);
        // Grouping happens before the menu and its search view exist, so the data is ready before
        // the first text change arrives.
        loadVideos();
        setupToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);

        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        // Expanding at once opens the search field as soon as the screen appears, without a tap on
        // the icon.
        myActionMenuItem.expandActionView();
        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
        searchView.setActivated(true);
        searchView.setQueryHint("Search");


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Clearing also empties the adapter's data, so each branch below calls
                // notifyDataSetChanged whenever an adapter exists.
                results.clear();
                String q = query.trim();
                if (!q.isEmpty()) {
                    //iterate array list
                    for (int i = 0; i < groupedVideos.size(); i++) {
                        for (int j = 0; j <groupedVideos.get(i).size(); j++) {

                            // Case-insensitive substring match on the trimmed query, e.g. "cat"
                            // matches "My Cat.mp4".
                            if (groupedVideos.get(i).get(j).getName().toLowerCase().contains(q.toLowerCase())) {
                                // Each match records its folder index and its position inside that
                                // folder on the shared MediaItem object itself.
                                groupedVideos.get(i).get(j).setFolderIndex(i);
                                groupedVideos.get(i).get(j).setItemPosition(j);
                                results.add(groupedVideos.get(i).get(j));
                            }
                        }
                    }
                    if (results.size() > 0) {
                        if (adapter == null) {
                            adapter = new VideoListAdapter(VideoSearchResultsActivity.this, R.layout.video_list_item, results);
                            videoList.setAdapter(adapter);
                            // The click listener is attached only together with the adapter, on
                            // the first non-empty result.
                            videoList.setOnItemClickListener(itemClickListener);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        videoList.setVisibility(View.VISIBLE);
                        emptyMessage.setVisibility(View.GONE);
                    } else {
                        if(adapter != null)
                            adapter.notifyDataSetChanged();

                        videoList.setVisibility(View.GONE);
                        emptyMessage.setVisibility(View.VISIBLE);
                        Toast.makeText(VideoSearchResultsActivity.this, "Nothing", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A blank or whitespace-only query hides the list and shows the empty message
                    // without a toast.
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                    emptyMessage.setVisibility(View.VISIBLE);
                    videoList.setVisibility(View.GONE);
                }

                // Returning false leaves the search view's default text-change handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        MenuItemCompat.setOnActionExpandListener(myActionMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search action ends the whole activity, since this screen exists only
                // for searching.
                finish();
                return true;  // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case R.id.action_search:
                Toast.makeText(getApplicationContext(), "Search", Toast.LENGTH_SHORT).show();
                return true;
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					Intent i = new Intent(VideoSearchResultsActivity.this, ActivityFullScreen.class);
	                // The adapter wraps results, so the clicked position indexes results directly.
	                i.putExtra("position", position);
	                i.putExtra("path", results.get(position).getPath());
                    i.putExtra("name", results.get(position).getName());
                    i.putExtra("FILES_TO_SEND", results);
	                startActivity(i);
                    //Release player memory:
                    if (PlayerHolder.mediaPlayer != null) {
                        PlayerHolder.mediaPlayer.stop();
                        PlayerHolder.mediaPlayer.release();
                        PlayerHolder.mediaPlayer = null;
                    }

			        // startActivity returns before the new activity is created, so this static
			        // value is already set when ActivityFullScreen starts.
			        ActivityFullScreen.openedFrom = 1;
		}
	};
}
