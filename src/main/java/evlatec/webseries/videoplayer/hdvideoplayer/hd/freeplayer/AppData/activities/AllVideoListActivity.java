/*
 * Lists the videos the MediaStore reports on external storage and lets the user play, inspect,
 * rename or delete one. onCreate sets up the toolbar, then loadVideos queries the store and
 * buildVideoList turns each cursor row into a MediaItem in videos, whose indexes match ListView
 * positions. A tap hands the list and position to ActivityFullScreen. A long press opens a popup
 * whose choices lead to showFileInfo, showRenameDialog or showDeleteDialog. Rename and delete
 * change videos in place, keep the scroll offset in savedPosition and refresh the adapter, and a
 * query with no rows finishes the activity with RESULT_OK.
 */
package evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.view_controllers.VideoListAdapter;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.R;

import java.io.File;
import java.util.ArrayList;

import dialogs.InfoDialog;
import models.MediaDetails;
import models.MediaItem;
import service.PlayerHolder;
import utils.MediaUtils;

public class AllVideoListActivity extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Static and set elsewhere; copied into ActivityFullScreen.lastPath whenever a video is
     * opened.
     */
    public static String selectedFolder;
    ListView videoListView;
    /**
     * Comes from managedQuery, so the activity manages the cursor's lifecycle.
     */
    private Cursor cursor;
    VideoListAdapter adapter;
    /**
     * Row count of the last query; buildVideoList reads rows only when it is above zero.
     */
    int videoCount = 0;

    /**
     * Must run after videoListView is bound, since it sets the adapter and listeners on it. No
     * selection, arguments or sort order is passed, so every row of the external video table comes
     * back in the provider's default order.
     */
    private void loadVideos()
    { System.gc();
        cursor =  managedQuery( MediaStore.Video.Media.EXTERNAL_CONTENT_URI,new String[] {                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION,
        }, null, null,          null);
        videoCount = cursor.getCount();
        buildVideoList();
        if (videos.size() > 0) {
            adapter = new VideoListAdapter(this, R.layout.video_list_item,  videos);
            videoListView.setAdapter(adapter);
            videoListView.setOnItemClickListener(itemClickListener);
            videoListView.setOnItemLongClickListener(itemLongClickListener);

            // Restores a saved scroll offset; 0 or an out-of-range value leaves the list at the
            // top, e.g. savedPosition 12 with 10 videos is ignored.
            if(savedPosition> 0 && savedPosition < videos.size()){
                videoListView.setSelection(savedPosition);
            }

        }
        else{
            // With nothing to show, RESULT_OK goes to any caller and onBackPressed finishes the
            // activity.
            setResult(RESULT_OK);
            this.onBackPressed();
        }
    }

    /**
     * commit() writes synchronously, so the value is stored before the call returns; its boolean
     * result is not checked.
     */
    public static void saveStringPreference(String key, String string, Context context) {
        SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = shp.edit();
        editor.putString(key,string);
        editor.commit();
    }
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

            // Returning true consumes the long press so no click event follows it.
            showItemMenu(v,position);
            return true;

        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position,
                                long id) {
            // Position, path, name and the whole list travel as extras, so the player gets the
            // same list this screen shows.
            Intent i = new Intent(AllVideoListActivity.this, ActivityFullScreen.class);
            i.putExtra("position", position);
            i.putExtra("path", videos.get(position).getPath());
            i.putExtra("name", videos.get(position).getFileName());
            i.putExtra("FILES_TO_SEND", videos);

            startActivity(i);
            // The shared player in PlayerHolder is stopped, released and set to null after the new
            // activity starts, so earlier playback does not keep running beside it.
            if (PlayerHolder.mediaPlayer != null) {

                PlayerHolder.mediaPlayer.stop();
                PlayerHolder.mediaPlayer.release();
                PlayerHolder.mediaPlayer = null;
            }
            // Static fields on ActivityFullScreen record where it was opened from; 2 is the value
            // this screen sets.
            ActivityFullScreen.openedFrom = 2;
            ActivityFullScreen.lastPath = selectedFolder;
            // Remembers the last opened file under the key videoPath in the default shared
            // preferences.
            saveStringPreference("videoPath", videos.get(position).getPath(),  getApplicationContext());
        }
    };



    public void setupToolbar() {
        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The up arrow reaches onOptionsItemSelected, which routes it to onBackPressed.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    /**
     * Takes a View so its signature fits an android:onClick handler.
     */
    public void _onBackPressed(View _view) {
        onBackPressed();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult( requestCode,  resultCode,  data);
        // Request code 100 with RESULT_OK sends the whole task to the background instead of
        // returning to this list.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {

                moveTaskToBack(true);

            }
        }

    }

    @Override
    public void onBackPressed() {
        // finish() marks the activity done before the default back handling runs.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        setupToolbar();
        toolbar.setTitle("All Videos");
        videoListView = findViewById(R.id.PhoneVideoList);
        loadVideos();
        onListReady();
    }

    /**
     * Empty hook called once the list has been loaded.
     */
    public void onListReady() {}


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Popup rows are matched by index: 0 shows details, 1 renames, 2 deletes.
     */
    public void showItemMenu(final View anchor, final int position) {
        MediaUtils menuUtils = new MediaUtils();
        final ListPopupWindow popup = menuUtils.createPopup(this, anchor);

      final MediaItem item = videos.get(position);


        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itempos, long id) {

                // When checkStoragePermission has to ask, it returns false and the entry does
                // nothing, but the popup still closes; the user must pick the entry again after
                // granting.
                if (itempos == 0)
                {
                    showFileInfo(anchor,item,position);
                }
                else if (itempos == 1 && checkStoragePermission())
                {
                    showRenameDialog(item,position);}

                else if (itempos == 2 && checkStoragePermission())
                {
                    showDeleteDialog(item, position).show();
                }

                popup.dismiss();

            }
        });

        popup.show();

    }


    public void showFileInfo(View view, MediaItem media, int position)
    {

        // Any Throwable, checked ones included, is rethrown unchanged through sneakyThrow; the
        // retriever is released either way.
        try{
            MediaDetails details = new MediaDetails();
            MediaMetadataRetriever retriever= new MediaMetadataRetriever();
            try {
                retriever.setDataSource(media.getPath());

                // extractMetadata yields null for a missing key, and string concatenation then
                // gives a resolution of "null x null".
                final String height = retriever
                        .extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                final String width = retriever
                        .extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                details.setResolution(width + " x " + height);
            } finally {
                // Released in finally so the retriever's resources are freed even when
                // setDataSource throws on an unreadable path.
                retriever.release();
            }
            details.setName(media.getFileName());
            details.setPath(media.getPath());
            details.setDuration(MediaUtils.formatDuration(media.getDuration()));
            details.setSize(MediaUtils.formatSize(media.getSize()));
            new InfoDialog(this, details);
        } catch(Throwable t){
            throw sneakyThrow(t);
        }



    }

    // Rethrows any throwable without wrapping it or declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is unchecked and erased, and T is inferred as
        // RuntimeException at the call site, so checked exceptions pass without a throws clause.
        // The return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    /**
     * First visible row, captured before a rename or delete; loadVideos scrolls back to it when it
     * is above 0 and inside the list.
     */
    int savedPosition = 0;


    public AlertDialog showDeleteDialog(final MediaItem item,final int pos)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete");
        builder.setMessage("Do you want to delete following musicplayer?\n "+ item.getFileName());

        builder.setPositiveButton("Delete",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        savedPosition= videoListView.getFirstVisiblePosition();
                        // Removes MediaStore rows whose DATA column equals this item's path; count
                        // is how many rows went.
                        int count = getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI ,    MediaStore.Video.Media.DATA + "=?",new String[] {
                                item.getPath()} );
                        // videos and the adapter change only when at least one row was deleted.
                        if(count >0)
                        {
                            videos.remove(pos);
                            adapter.notifyDataSetChanged();
                            Toast.makeText(AllVideoListActivity.this,"Deleted: " + item.getFileName(),Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();

                    }
                });
        builder.setNegativeButton( "cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // The dialog is returned unshown; the caller must call show().
        return builder.create();
    }


    /**
     * Below API 23 permissions are granted at install time, so true comes back at once.
     */
    public boolean checkStoragePermission()
    {if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

       if ( checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {

                // Asks with request code 1 and returns false. onRequestPermissionsResult only
                // forwards to super, so the pending action is not resumed.
                ActivityCompat.requestPermissions(AllVideoListActivity.this,
                        new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        return true;
    }



    public void showRenameDialog(final MediaItem item, final int position) {
        final EditText input = new EditText(this);
        String str = item.getFileName();


        // Expects a '.' in the file name: "clip.mp4" gives titleText "clip". Without one,
        // lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        final String titleText = str.substring(0, str.lastIndexOf('.'));
        final MediaUtils dialogUtils = new MediaUtils();

        final AlertDialog dialog =dialogUtils.createRenameDialog(this, titleText, input);
        // Moves the cursor to the end of whatever text createRenameDialog put in input.
        input.setSelection(input.getText().length());
        dialog.show();


        // The positive button exists only after show(). Giving it its own listener keeps the
        // dialog open until wantToCloseDialog is set.
        Button renameButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean wantToCloseDialog = false;
                String inputString = input.getText().toString().trim();

                File from = new File(item.getFolderPath(), item.getFileName());
                from.setWritable(true);
                // Keeps the old extension: input "trip" on "clip.mp4" gives "trip.mp4" in the same
                // folder.
                File to = new File(item.getFolderPath(), inputString + item.getFileName().substring(titleText.length()));



                // Checks run in order: an empty name is an error, an unchanged name just closes,
                // an existing target is refused, and only then is renameTo tried.
                if (inputString.isEmpty())
                {
                   input.setError( "Invalid input");
                }
                else
                {
                    if (inputString.equals(titleText))
                    {
                        wantToCloseDialog = true;
                    }
                    else{
                        if (to.exists()) {
                            input.setError( "File name already exists");
                        }
                        else {
                            boolean success = from.renameTo(to);
                            if (success) {
                                wantToCloseDialog = true;
                                // The item is updated in place, with file name, display name and
                                // path all taking the new name.
                                videos.get(position).setFileName(to.getName());
                                videos.get(position).setName(videos.get(position).getFileName());
                                videos.get(position).setPath(to.getPath());
                                savedPosition= videoListView.getFirstVisiblePosition();
                                // Both the old and the new path go to the media scanner so the
                                // media store can update its entries for each.
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(from)));
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(to)));
                                adapter.notifyDataSetChanged();
                                Toast.makeText(AllVideoListActivity.this,"Renamed file to: " + inputString ,Toast.LENGTH_SHORT).show();

                            } else {
                                // renameTo reports failure only as false, which is shown here as
                                // an input error.
                                input.setError(  "Invalid format");
                            }
                        }
                    }
                }
                if(wantToCloseDialog)
                    dialog.dismiss();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    /**
     * Replaced by buildVideoList. Its indexes equal ListView positions, which the click,
     * long-click, rename and delete code use directly.
     */
    ArrayList<MediaItem> videos = new ArrayList<>();


    private void buildVideoList() {
        // Each build starts a new list rather than appending to the old one.
        videos = new ArrayList<MediaItem>();

        if (cursor != null)
        {
            if (videoCount > 0)
            {
                // moveToNext starts before the first row and walks every row, and each row becomes
                // one MediaItem.
                while (cursor.moveToNext()) {
                    MediaItem m = new MediaItem();


                    String pathVideo = cursor
                            .getString(cursor
                                    .getColumnIndex(MediaStore.Video.Media.DATA));

                    String fileName = cursor
                            .getString(cursor
                                    .getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                    m.setId(cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Video.Media._ID)));


                    m.setSize(cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Video.Media.SIZE)));

                    m.setDuration(cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Video.Media.DURATION)));


                    m.setFileName(fileName);
                    m.setName(fileName);


                    m.setPath(pathVideo);
                    // Strips "/"+fileName from the full path:
                    // "/storage/emulated/0/Movies/clip.mp4" with "clip.mp4" gives
                    // "/storage/emulated/0/Movies". The folder name "Movies" is the part after the
                    // last '/'.
                    m.setFolderPath(pathVideo.replace("/"+fileName,""));
                   m.setFolderName(m.getFolderPath().substring(m.getFolderPath().lastIndexOf("/")+1));
                   videos.add(m);
                }
            }
        }
    }
}
