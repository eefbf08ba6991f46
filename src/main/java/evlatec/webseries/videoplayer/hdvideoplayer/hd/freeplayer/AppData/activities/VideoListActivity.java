/*
 * Lists the videos of one folder passed in the FOLDER_ITEMS extra, with the folder's name as the
 * title. The activity is the adapter's listener. A tap arrives with a video id, which is looked up
 * in items to start the full-screen player with that index and the whole list. A long press
 * arrives with a list index and opens a details dialog.
 */
package evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.activities;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import app.adapters.VideoAdapter;
import dialogs.InfoDialog;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.view_controllers.ItemActionListener;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.R;
import models.MediaDetails;
import models.MediaItem;
import utils.MediaUtils;

/**
 * One folder's videos, sent as FOLDER_ITEMS. A row tap reports the video's id and plays it with
 * the folder as the playlist; the options button shows its details.
 */
public class VideoListActivity extends AppCompatActivity implements ItemActionListener {
    ArrayList<MediaItem> items;
    VideoAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_videos);
        items = getIntent().getParcelableArrayListExtra("FOLDER_ITEMS");
        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title reads the first item, so the extra must hold at least one video. Only the last
        // segment of its folder path is shown.
        getSupportActionBar().setTitle(new File(items.get(0).getFolderPath()).getName());
        RecyclerView list = findViewById(R.id.folderVideoList);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets a new list, typed as Object, that holds the same items, with this
        // activity as its ItemActionListener.
        adapter = new VideoAdapter(this, new ArrayList<Object>(items), this);
        list.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the watch progress that the player saved.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int id, View view) {
        // The argument is matched against item ids rather than used as an index. The first match
        // wins, and an unknown id starts nothing.
        for (int position = 0; position < items.size(); position++) {
            if (items.get(position).getId() == id) {
                Intent intent = new Intent(this, ActivityFullScreen.class);
                intent.putExtra("path", items.get(position).getPath());
                intent.putExtra("name", items.get(position).getName());
                intent.putExtra("position", position);
                // The list goes as a Serializable extra, because putExtra has no ArrayList
                // overload. The index goes with it so the player can move through the folder.
                intent.putExtra("FILES_TO_SEND", items);
                startActivity(intent);
                return;
            }
        }
    }

    @Override
    public void onItemLongClick(int position, View view) {
        // Here the argument is an index into items, unlike onItemClick's id.
        MediaItem video = items.get(position);
        MediaDetails details = new MediaDetails();
        details.setName(video.getName());
        details.setPath(video.getPath());
        details.setSize(MediaUtils.formatSize(video.getSize()));
        details.setDuration(MediaUtils.formatDuration(video.getDuration()));
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(video.getPath());
            // Resolution reads as width x height, for example 1920 x 1080. Any exception while
            // opening or reading the file sets it to unknown instead.
            details.setResolution(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    + " x " + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            retriever.release();
        } catch (Exception e) {
            details.setResolution("unknown");
        }
        new InfoDialog(this, details);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
