/*
 * Searches media titles across every folder list in FolderListActivity.allFolders and shows the
 * matches in a list that opens the player. handleIntent copies that shared reference on create and
 * on each new intent. onCreateOptionsMenu opens a SearchView whose text changes rebuild
 * searchResults in place. Each match is stamped with its folder index and its position in that
 * folder, and the click listener uses both to send the whole folder and the start position to
 * MusicPlayerActivity. Collapsing the search action closes the screen.
 */
package evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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

import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.view_controllers.SongListAdapter;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.R;

import java.util.ArrayList;

import androidx.core.view.MenuItemCompat;
import models.MediaItem;

public class MusicSearchResultsActivity extends AppCompatActivity {


    ListView  listView ;
    TextView emptyMessageView ;
    SearchView searchView;
    /**
     * A single list that the adapter wraps. It is cleared and refilled rather than replaced, so
     * notifyDataSetChanged is enough to refresh the view.
     */
    ArrayList<MediaItem> searchResults = new ArrayList<MediaItem>();
    ArrayList<ArrayList<MediaItem>> allFolders = new ArrayList<>();
    /**
     * Created only when the first non-empty result set appears. Until then, the branches that call
     * notifyDataSetChanged skip it.
     */
    SongListAdapter adapter = null;

    private void handleIntent(Intent intent) {

        // Assigns the static list itself, so the search reads and stamps the same MediaItem
        // objects that FolderListActivity holds.
        allFolders =FolderListActivity.allFolders;
    }
    public  void  setupToolbar()
    {
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        // Hides the title so the search field takes the toolbar.
        actionbar.setDisplayShowTitleEnabled(false);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_results);

        listView = findViewById(R.id.PhoneVideoList);
        emptyMessageView = findViewById(R.id.empty_message);

        Intent intent = getIntent();
        handleIntent(intent);
        setupToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.search_menu, menu);

        MenuItem m= menu.findItem(R.id.action_search);
        // Expands the search action at once, so the screen opens ready for typing.
        m.expandActionView();

        searchView=(SearchView) m.getActionView();

        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
        searchView.setActivated(true);

        searchView.setQueryHint("Search");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {

                // Cleared on every keystroke, so the results only ever reflect the current text.
                searchResults.clear();
                String query = s.trim() ;

                // The query is trimmed and both sides are lowercased. For example, " Rain "
                // becomes "rain" and matches the title "Purple Rain".
                if (query.isEmpty() == false) {
                    // loop through folders
                    for(int folderIndex=0; folderIndex < allFolders.size(); folderIndex++) {
                        //  loop through media items in this folder
                        for (int itemIndex = 0; itemIndex < allFolders.get(folderIndex).size(); itemIndex++) {
                            // check if the search term is in the title
                            if (allFolders.get(folderIndex).get(itemIndex).getTitle().toLowerCase()
                                    .contains(query.toLowerCase())) {

                                // Records where the match lives, so a click can rebuild the folder
                                // list and the start index without searching again.
                                allFolders.get(folderIndex).get(itemIndex).setFolderIndex(folderIndex);
                                allFolders.get(folderIndex).get(itemIndex).setItemPosition(itemIndex);

                                searchResults.add(allFolders.get(folderIndex).get(itemIndex));
                            }
                        }
                    }

                    if (searchResults.size() > 0) {
                        // The first non-empty result creates the adapter and the click listener;
                        // later results only notify the existing adapter.
                        if (adapter == null) {
                            adapter = new SongListAdapter(MusicSearchResultsActivity.this,
                                    R.layout.music_list_item, searchResults);
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(itemClickListener);
                        } else {
                            adapter.notifyDataSetChanged();

                        }
                        listView.setVisibility(View.VISIBLE);
                        emptyMessageView.setVisibility(View.GONE);
                    }
                    else {
                        if (adapter != null)
                            adapter.notifyDataSetChanged();

                        listView.setVisibility(View.GONE);
                        emptyMessageView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    // A blank query hides both the list and the no-results message, instead of
                    // showing the message.
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    emptyMessageView.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);


                }

                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
        });

        // Collapsing the search action is treated as leaving, so the screen closes instead of
        // showing an empty toolbar.
        MenuItemCompat.setOnActionExpandListener(m, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Close the screen when the SearchView collapses
                finish();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });


        return true;
    }
    @SuppressLint("MissingSuperCall")
    @Override
    public void onNewIntent(Intent intent) {
        // Only refreshes the folder reference; an existing query is not re-run.
        handleIntent(intent);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_search:
                // Shows a "Search" toast and reports the selection as handled.
                Toast.makeText(getApplicationContext(), "Search", Toast.LENGTH_SHORT).show();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    public AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapter, View v,
                                        int position, long id) {


                    Intent playerActivity=new Intent(MusicSearchResultsActivity.this, MusicPlayerActivity.class);
                    // A match stamped with folder 2 and position 7 sends folder 2's whole list and
                    // index 7, so next and previous in the player move within that folder.
                    playerActivity.putExtra("ITEM_POSITION",  searchResults.get(position).getItemPosition());
                    playerActivity.putExtra("FOLDER_ITEMS", allFolders.get(searchResults.get(position).getFolderIndex()));
                    MusicSearchResultsActivity.this.startActivityForResult(playerActivity,100);
                }
            };

}
