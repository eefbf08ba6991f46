/*
 * Groups the device's video files by parent folder and shows the folders in a RecyclerView, or an
 * empty message when there are none. onResume calls reload, which runs setupList to query the
 * MediaStore video table. loadFolders then builds one FolderItem per folder path, holding its
 * MediaItems, file count, total duration and total size, and attaches a FolderAdapter. A tap opens
 * VideoListActivity with that folder's items, and a RESULT_OK return rebuilds the list. A long
 * press offers details, renaming the folder's directory, or deleting each file's MediaStore row;
 * rename and delete need write-storage permission and edit the FolderItem in place before
 * adapter.refresh().
 */
package media.lists;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.activities.VideoListActivity;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.view_controllers.ItemActionListener;

import app.adapters.FolderAdapter;
import dialogs.FolderDetailsDialog;
import models.FolderItem;
import models.MediaItem;
import utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Passed as the ItemActionListener to FolderAdapter, so taps and long presses arrive here with a
 * position in folders.
 */
public class VideoFolderFragment extends Fragment implements ItemActionListener {
    /**
     * Row count of the last query; loadFolders reads no rows when it is 0.
     */
    int count;
    RecyclerView recyclerView;
    FolderAdapter adapter;
    /**
     * Rebuilt by each loadFolders call; adapter positions index into it, and delete removes from
     * it directly.
     */
    ArrayList<Object> folders;
    /**
     * Set to "Video" in onViewCreated. loadFolders and createDeleteDialog test it with contains,
     * and it appears in the delete texts and is passed to FolderAdapter.
     */
    String mediaType;
    /**
     * Shown in place of the list when no folder was found.
     */
    View emptyView;

    /**
     * Walks the cursor once, folding each row into the folder with the same parent path. The
     * lookup is a linear scan, so n rows over f folders cost about n times f path comparisons.
     */
    private void loadFolders() {
        folders = new ArrayList<Object>();
        if (this.cursor != null && count > 0) {
            int index = 0;
            while (this.cursor.moveToNext()) {
                String path = null;
                String name = null;
                FolderItem folderItem = new FolderItem();
                MediaItem media = new MediaItem();
                // With "Video" the video columns are read; the audio branch also reads artist and
                // album.
                if (mediaType.contains("Video")) {
                    path = this.cursor.getString(this.cursor.getColumnIndex("_data"));
                    name = this.cursor.getString(this.cursor.getColumnIndex("_display_name"));
                    media.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
                    media.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
                    media.setDuration(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                } else {
                    path = this.cursor.getString(this.cursor.getColumnIndex("_data"));
                    name = this.cursor.getString(this.cursor.getColumnIndex("_display_name"));
                    media.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                    media.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)));
                    media.setDuration(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                    media.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                    media.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                }
                media.setName(name);
                media.setPath(path);
                // The folder path is the file path without "/name", e.g.
                // "/storage/Movies/clip.mp4" with name "clip.mp4" gives "/storage/Movies".
                folderItem.setPath(path.replace("/" + name, ""));
                media.setFolderPath(folderItem.getPath());
                // The folder name is the last path segment, e.g. "Movies"; the media item's
                // fileName is set to this folder name, not to the file's own name.
                folderItem.setName(folderItem.getPath().substring(folderItem.getPath().lastIndexOf("/") + 1));
                media.setFileName(folderItem.getName());
                // Group files by parent folder; the first file of a folder creates its entry.
                boolean isExist = false;
                for (int i = 0; i < folders.size(); i++) {
                    FolderItem existingFolder = (FolderItem) folders.get(i);
                    if (existingFolder.getPath().equals(folderItem.getPath())) {
                        isExist = true;
                        // A later file of a known folder raises its count and totals, and the
                        // fresh folderItem built for this row is dropped.
                        existingFolder.setCount(existingFolder.getCount() + 1);
                        existingFolder.setTotalDuration(existingFolder.getTotalDuration() + media.getDuration());
                        existingFolder.setTotalSize(existingFolder.getTotalSize() + media.getSize());
                        // The item's position is taken from the incremented count minus one.
                        media.setPosition(existingFolder.getCount() - 1);
                        existingFolder.getItems().add(media);
                        break;
                    }
                }
                // A new folder gets this file as item 0 with totals seeded from it. Its position
                // is the number of folders added before it, which equals its index in folders.
                if (!isExist) {
                    media.setPosition(0);
                    folderItem.getItems().add(media);
                    folderItem.setTotalDuration(folderItem.getTotalDuration() + media.getDuration());
                    folderItem.setTotalSize(folderItem.getTotalSize() + media.getSize());
                    folderItem.setPosition(index);
                    folders.add(folderItem);
                    index += 1;
                }
            }
        }
        // The list and the empty message swap visibility, so exactly one of them shows after each
        // load.
        if (folders != null && folders.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new FolderAdapter(getActivity(), mediaType, folders, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Set by setupList before loadFolders walks it forward with moveToNext.
     */
    private Cursor cursor;

    /**
     * The FolderItem is captured when the menu opens. Popup row 0 shows details, 1 renames the
     * folder and 2 deletes its files; any other row only dismisses.
     */
    private void showItemMenu(final View anchor, final int position) {
        final MediaUtils util = new MediaUtils();
        final ListPopupWindow popup = util.createPopup(getActivity(), anchor);
        final FolderItem folder = (FolderItem) folders.get(position);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View lView, int i, long l) {
                if (i == 0) {
                    showDetails(anchor, folder, position);
                } else if (i == 1) {
                    // If permission is missing, checkStoragePermission starts the request and
                    // returns false, so the action is skipped.
                    if (checkStoragePermission()) {
                        showRenameDialog(folder, position);
                    }
                } else if (i == 2) {
                    if (checkStoragePermission()) {
                        createDeleteDialog(folder, position).show();
                    }
                }
                popup.dismiss();
            }
        });
        popup.show();
    }

    /**
     * Queries the external video table with no selection and default order, then rebuilds folders
     * and the adapter from the new cursor.
     */
    private void setupList() {
        System.gc();
        // The Images.Media constants name the shared columns _id, _data and _display_name, which
        // loadFolders reads by those names.
        cursor = getActivity().managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]
                        {
                                MediaStore.Images.Media._ID,
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.DISPLAY_NAME,
                                MediaStore.Video.Media.SIZE,
                                MediaStore.Video.Media.DURATION
                        },
                null, null, null);
        count = cursor.getCount();
        loadFolders();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the fields are set here; the list is first built in onResume, which runs after the
        // view exists. mediaType must be set before loadFolders reads it.
        mediaType = "Video";
        recyclerView = view.findViewById(R.id.folderListView);
        emptyView = view.findViewById(R.id.empty_message);
    }

    public void showDetails(View view, FolderItem folder, int position) {
        // FolderDetailsDialog receives the FolderItem with its count and totals.
        new FolderDetailsDialog(getActivity(), folder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code from onItemClick. The list is rebuilt so counts and totals
        // reflect changes made in the opened folder.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            setupList();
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
        // The folder's items go as a parcelable list under FOLDER_ITEMS, so getItems must hold
        // Parcelable MediaItems. 1002 is the request code checked in onActivityResult.
        Intent intent = new Intent(getActivity(), VideoListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("FOLDER_ITEMS", ((FolderItem) folders.get(position)).getItems());
        intent.putExtras(bundle);
        startActivityForResult(intent, 1002);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout has to contain the folderListView and empty_message views looked up in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_all_folders, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Deletes one MediaStore row per file, matched by its "_data" path, and counts every row
     * deleted. A folder with no items makes no delete call, so deleted stays 0 and nothing is
     * removed from the list.
     */
    public AlertDialog createDeleteDialog(FolderItem folder, int position) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Delete")
                .setMessage("Do you want to delete all " + mediaType + " in this folder?\n " + folder.getName())
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        int deleted = 0;
                        for (MediaItem item : folder.getItems()) {
                            // With mediaType "Video" this lowercase check is false, so every row
                            // is deleted from the video table.
                            if (mediaType.contains("audio")) {
                                deleted += getActivity().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{item.getPath()});
                            } else {
                                deleted += getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{item.getPath()});
                            }
                        }
                        if (deleted > 0) {
                            // The folder's items are cleared before the folder leaves the list at
                            // the index captured when the menu opened.
                            folder.getItems().clear();
                            folders.remove(position);
                            adapter.refresh();
                            Toast.makeText(getActivity(), "Deleted All " + mediaType + " in: " + folder.getName(), Toast.LENGTH_SHORT).show();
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
     * Rebuilds the whole list from a new query.
     */
    public void reload() {
        setupList();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment resumes, so the list is rebuilt on first display and on
        // every return to this screen.
        reload();
    }

    /**
     * Below API 23 it returns true at once. On newer systems a missing grant starts a request with
     * code 1 and returns false.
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

    public void showRenameDialog(final FolderItem folder, final int position) {
        final EditText input = new EditText(getActivity());
        // The parent is the folder path up to its last "/", e.g. "/storage" from
        // "/storage/Movies".
        final String parentPath = folder.getPath().substring(0, folder.getPath().lastIndexOf("/"));
        final AlertDialog dialog = new MediaUtils().createRenameDialog(getActivity(), folder.getName(), input);
        dialog.show();
        input.setSelection(input.getText().length());
        // The positive button exists only after show(), and replacing its listener keeps the
        // dialog open on bad input; only close set to true dismisses it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean close = false;
                String newName = input.getText().toString().trim();
                File from = new File(parentPath, folder.getName());
                from.setWritable(true);
                File to = new File(parentPath, newName);
                // Checks run in order: empty input shows an error, an unchanged name just closes,
                // an existing target shows an error, and only then is the directory renamed.
                if (newName.isEmpty()) {
                    input.setError("Invalid input");
                } else if (newName.equals(folder.getName())) {
                    close = true;
                } else if (to.exists()) {
                    input.setError("File name already exists");
                } else {
                    // renameTo moves the whole directory; on failure the dialog stays open and the
                    // FolderItem is unchanged.
                    if (from.renameTo(to)) {
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(from)));
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(to)));
                        // Path and name are updated only after the directory was moved, and before
                        // the items are rebuilt from the new path.
                        folder.setPath(parentPath + "/" + newName);
                        folder.setName(newName);
                        // For each file the old path is scanned, then its path is rebuilt under
                        // the new folder, e.g. "/storage/Films/clip.mp4", and scanned again.
                        for (MediaItem item : folder.getItems()) {
                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(item.getPath()))));
                            item.setPath(folder.getPath() + "/" + item.getName());
                            item.setFolderPath(folder.getPath());
                            // fileName keeps matching the folder name, as loadFolders sets it.
                            item.setFileName(newName);
                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(item.getPath()))));
                        }
                        adapter.refresh();
                        close = true;
                        Toast.makeText(getActivity(), "Renamed folder to: " + newName, Toast.LENGTH_SHORT).show();
                    } else {
                        // Shown when renameTo returns false; the folder keeps its old name.
                        input.setError("Invalid format");
                    }
                }
                if (close) {
                    dialog.dismiss();
                }
            }
        });
    }

}
