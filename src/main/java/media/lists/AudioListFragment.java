/*
 * Lists the device's audio files from the MediaStore external audio table in a RecyclerView and
 * handles tap and long-press actions on them. onViewCreated runs setupList, which opens the
 * cursor, and loadAudioFiles then turns each row into a MediaItem in items, the list handed to
 * MusicAdapter. A tap opens MusicPlayerActivity with the whole items list and the tapped position.
 * A long press opens a popup whose first three rows show details, rename the file or delete its
 * MediaStore row. Rename and delete first need write-storage permission, and on success they edit
 * items and allItems in place before adapter.refresh() redraws the list.
 */
package media.lists;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.R;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.activities.MusicPlayerActivity;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.view_controllers.ItemActionListener;

import app.adapters.MusicAdapter;
import dialogs.InfoDialog;
import models.MediaDetails;
import models.MediaItem;
import utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Passed as the ItemActionListener to MusicAdapter, so onItemClick and onItemLongClick arrive here
 * with a position in items.
 */
public class AudioListFragment extends Fragment implements ItemActionListener {
    RecyclerView recyclerView;
    MusicAdapter adapter;
    /**
     * Row count of the last query; loadAudioFiles reads no rows when it is 0.
     */
    int count = 0;
    /**
     * items is rebuilt on every load and backs the adapter. allItems is only appended to here, and
     * delete and rename look up the same MediaItem object in it.
     */
    ArrayList<Object> items = new ArrayList<Object>();
    ArrayList<Object> allItems = new ArrayList<Object>();
    /**
     * Set by setupList before loadAudioFiles walks it forward with moveToNext.
     */
    private Cursor cursor;

    /**
     * Builds a fresh items list from every cursor row in query order. Each item's position is its
     * index in items, so it matches the adapter position that the click handlers receive.
     */
    private void loadAudioFiles() {
        items = new ArrayList<Object>();
        if (cursor != null && count > 0) {
            int index = 0;
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                String name = cursor.getString(cursor.getColumnIndex("_display_name"));
                MediaItem media = new MediaItem();
                media.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                media.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)));
                media.setDuration(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                media.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                media.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                media.setPosition(index);
                media.setName(name);
                media.setPath(path);
                // Strips "/name" from the full path to get the folder, e.g.
                // "/storage/music/song.mp3" with name "song.mp3" gives "/storage/music", which
                // rename uses as the parent directory.
                media.setFolderPath(path.replace("/" + name, ""));
                // Takes the text after the last "/", e.g. "song.mp3" from
                // "/storage/music/song.mp3".
                media.setFileName(media.getPath().substring(media.getPath().lastIndexOf("/") + 1));
                items.add(media);
                allItems.add(media);
                index += 1;
            }
        }
    }

    /**
     * The MediaItem is captured when the menu opens, so the actions use the item and index as they
     * were at the long press. Popup row 0 shows details, 1 renames and 2 deletes; any other row
     * only dismisses.
     */
    private void showItemMenu(final View anchor, final int position) {
        final MediaUtils util = new MediaUtils();
        final ListPopupWindow popup = util.createPopup(getActivity(), anchor);
        final MediaItem item = (MediaItem) items.get(position);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View lView, int i, long l) {
                if (i == 0) {
                    showDetails(anchor, item, position);
                } else if (i == 1) {
                    // If permission is missing, checkStoragePermission starts the request and
                    // returns false, so the action is skipped and has to be chosen again after
                    // granting.
                    if (checkStoragePermission()) {
                        showRenameDialog(item, position);
                    }
                } else if (i == 2) {
                    if (checkStoragePermission()) {
                        createDeleteDialog(item, position).show();
                    }
                }
                // Runs for every row, including after a permission request or an error.
                popup.dismiss();
            }
        });
        popup.show();
    }

    /**
     * Queries the external audio table with no selection and default sort order. The adapter and
     * layout manager are attached only when at least one file was read; otherwise a toast is shown
     * and the list keeps whatever it had before.
     */
    private void setupList() {
        System.gc();
        // The Images.Media constants name the shared MediaColumns columns _id, _data and
        // _display_name, which loadAudioFiles reads by those names from this audio table.
        cursor = getActivity().managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]
                        {
                                MediaStore.Images.Media._ID,
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.DISPLAY_NAME,
                                MediaStore.Audio.Media.SIZE,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media.ALBUM
                        },
                null, null, null);
        count = cursor.getCount();
        loadAudioFiles();
        if (items.size() > 0) {
            adapter = new MusicAdapter(getActivity(), items, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        } else {
            Toast.makeText(getActivity(), "No videos found", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // recyclerView must be found before setupList, which attaches the adapter to it.
        recyclerView = view.findViewById(R.id.PhoneVideoList);
        setupList();
    }

    /**
     * Any failure from the retriever, such as an unreadable path, is rethrown unchanged through
     * sneakyThrow to the menu click that called this. The resolution reads "width x height", e.g.
     * "1920 x 1080". The retriever is released either way.
     */
    public void showDetails(View view, MediaItem item, int position) {
        try {
            MediaDetails details = new MediaDetails();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(item.getPath());
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                // Only the pieces that build the resolution string run inside the retriever's try,
                // so release happens before the dialog is built.
                details.setResolution(width + " x " + height);
            } finally {
                retriever.release();
            }
            details.setName(item.getName());
            details.setPath(item.getPath());
            details.setSize(MediaUtils.formatSize(item.getSize()));
            details.setDuration(MediaUtils.formatDuration(item.getDuration()));
            // InfoDialog receives the filled MediaDetails; size and duration are already formatted
            // text from MediaUtils.
            new InfoDialog(getActivity(), details);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used by onItemClick. A RESULT_OK return from the player moves
        // the whole task to the background instead of showing this list again.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            getActivity().moveTaskToBack(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemLongClick(int position, View view) {
        showItemMenu(view, position);
    }

    @Override
    public void onItemClick(int position, View view) {
        // The whole items list goes as FOLDER_ITEMS and the tapped index as ITEM_POSITION; with an
        // ArrayList, putExtra uses its Serializable overload.
        Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
        intent.putExtra("ITEM_POSITION", position);
        intent.putExtra("FOLDER_ITEMS", items);
        startActivityForResult(intent, 100);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout has to contain the PhoneVideoList view that onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_all_videos, container, false);
    }

    /**
     * Builds the confirm dialog without showing it; showItemMenu calls show(). The MediaStore row
     * is deleted first, and the lists change only when at least one row went away.
     */
    public AlertDialog createDeleteDialog(MediaItem item, int position) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Delete")
                .setMessage("Do you want to delete following musicplayer?\n " + item.getName())
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        boolean deleted = deleteFromMediaStore(item);
                        if (deleted) {
                            // allItems loses the item by object match, while items loses it by the
                            // index captured when the menu opened.
                            allItems.remove(item);
                            items.remove(position);
                            adapter.refresh();
                            Toast.makeText(getActivity(), "Deleted: " + item.getName(), Toast.LENGTH_SHORT).show();
                        }
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
    }

    /**
     * Deletes every row of the external audio table whose _data equals the item's path; true when
     * at least one row was removed, false when none matched.
     */
    public boolean deleteFromMediaStore(MediaItem media) {
        return getActivity().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{media.getPath()}) > 0;

    }

    /**
     * Only forwards to super; a grant does not rerun the rename or delete that triggered the
     * request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Below API 23 permissions come with the install, so it returns true at once. On newer systems
     * a missing grant starts a request with code 1 and returns false.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        return true;
    }

    /**
     * The file name must contain a '.'; the title is the part before the last one, e.g. "song"
     * from "song.mp3", and with no '.' the substring call throws StringIndexOutOfBoundsException.
     */
    public void showRenameDialog(final MediaItem item, final int position) {
        final EditText input = new EditText(getActivity());
        final String title = item.getName().substring(0, item.getName().lastIndexOf('.'));
        final AlertDialog dialog = new MediaUtils().createRenameDialog(getActivity(), title, input);
        input.setSelection(input.getText().length());
        dialog.show();
        // The positive button exists only after show(), and replacing its listener here keeps the
        // dialog open on bad input; only close set to true dismisses it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean close = false;
                String newFileName = input.getText().toString().trim();
                File from = new File(item.getFolderPath(), item.getName());
                from.setWritable(true);
                // The new name replaces the title at the start of the full name, so the extension
                // stays: "song.mp3" renamed to "tune" becomes "tune.mp3".
                File to = new File(item.getFolderPath(), newFileName + item.getName().substring(title.length()));
                // Checks run in order: empty input shows an error, an unchanged title just closes,
                // an existing target shows an error, and only then is the file renamed.
                if (newFileName.isEmpty()) {
                    input.setError("Invalid input");
                } else if (newFileName.equals(title)) {
                    close = true;
                } else if (to.exists()) {
                    input.setError("File name already exists");
                } else {
                    // renameTo returns false on failure, leaving the dialog open with an error and
                    // the lists untouched.
                    if (from.renameTo(to)) {
                        ((MediaItem) items.get(position)).setName(to.getName());
                        ((MediaItem) items.get(position)).setPath(to.getPath());
                        // The items entry is updated first, then mirrored into the same MediaItem
                        // in allItems.
                        MediaItem media = (MediaItem) items.get(position);
                        ((MediaItem) allItems.get(allItems.indexOf(media))).setName(media.getName());
                        ((MediaItem) allItems.get(allItems.indexOf(media))).setPath(media.getPath());
                        // Asks the media scanner to rescan both the old and the new path so the
                        // MediaStore can follow the rename.
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(from)));
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(to)));
                        adapter.refresh();
                        close = true;
                        Toast.makeText(getContext(), "Renamed file to: " + newFileName, Toast.LENGTH_SHORT).show();
                    } else {
                        input.setError("Invalid format");
                    }
                }
                if (close) {
                    dialog.dismiss();
                }
            }
        });
    }

    // Rethrows any throwable unchanged, checked ones included.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at run time; the RuntimeException return
        // type is never produced and only lets callers write throw sneakyThrow(th).
        throw (T) thrown;
    }

}
