/*
 * Backs a RecyclerView list of videos, showing a thumbnail, title, duration, containing folder
 * name, file size and a watch-progress bar built from saved playback positions. Selection lives on
 * each MediaItem: a long press toggles the item's flag, shades its row and switches the adapter
 * into selection mode. After that, plain taps act as long presses. Outside selection mode, a tap
 * reports the video's id and the options icon reports the row position to the ItemActionListener.
 * clearSelection unflags every item and redraws.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import models.MediaItem;
import app.progress.WatchProgress;
import utils.MediaUtils;

import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.view_controllers.ItemActionListener;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set by any long press and read by row taps at click time.
     */
    public boolean selectionMode = false;
    ArrayList<Object> items;
    public ItemActionListener listener;

    public VideoAdapter(Context context, ArrayList<Object> videoList, ItemActionListener clickListener) {
        this.items = videoList;
        listener = clickListener;
    }

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false);
        return new VideoViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoViewHolder)
            ((VideoViewHolder) holder).bind(position, (MediaItem)items.get(position));
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView titleText;
        TextView durationText;
        TextView sizeText;
        View itemRow;
        TextView progressText;
        TextView albumText;
        SeekBar progressBar;
        ImageView optionsButton;

        public VideoViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txtTitle);
            durationText = itemView.findViewById(R.id.txtduration);
            thumbnail = itemView.findViewById(R.id.imgIcon);
            itemRow = itemView.findViewById(R.id.video_item_row);
            sizeText = itemView.findViewById(R.id.videosiz);
            optionsButton = itemView.findViewById(R.id.video_options);
            albumText = itemView.findViewById(R.id.songAlbum);
            progressText = itemView.findViewById(R.id.progressText);
            progressBar = itemView.findViewById(R.id.progressBar);
            // Clipping to the outline lets a shaped background trim the thumbnail's corners; the
            // call exists from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                thumbnail.setClipToOutline(true);
            }
        }

        public void bind(final int position, final MediaItem video) {
            // Glide draws a frame from the file path only when the item carries no thumbnail.
            if (video.getThumbnail() == null) {
                Glide.with(thumbnail.getContext())
                        .load(video.getPath())
                        .centerCrop()
                        .placeholder(R.drawable.ic_video_item_place_holder)
                        .error(R.drawable.ic_video_item_place_holder)
                        .into(thumbnail);
            }
            // The background is recomputed from the item's flag on every bind, so a recycled row
            // never keeps another item's shading.
            itemRow.setBackgroundColor((video.isSelected()) ? Color.LTGRAY : Color.WHITE);
            itemRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getOuterAdapter().selectionMode) {
                        itemRow.performLongClick();
                    } else {
                        // This reports the video's id, not the row position that the options
                        // button reports.
                        listener.onItemClick(video.getId(), v);
                    }
                }
            });
            itemRow.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The flag lives on the MediaItem, so the shading survives scrolling and
                    // clearSelection can find it.
                    video.setSelected(!video.isSelected());
                    itemRow.setBackgroundColor((video.isSelected()) ? Color.LTGRAY : Color.WHITE);
                    selectionMode = true;
                    return true;
                }
            });
            optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemLongClick(position, v);
                }
            });
            titleText.setText(video.getTitle());
            titleText.setSelected(true);
            // The saved position and getDuration share a unit, since the bar uses the duration as
            // its max and the position as its progress; for example, 30000 of 120000 shows "25%".
            int lastSeen = WatchProgress.getSavedProgress(thumbnail.getContext(), video.getPath());
            if (lastSeen > 0) {
                progressText.setText("" + (Math.round(((float) lastSeen / video.getDuration()) * 100)) + "%");
                progressBar.setMax(video.getDuration());
                progressBar.setProgress(lastSeen);
            } else {
                // Rows are recycled, so an unwatched video clears what the row showed before.
                progressText.setText("");
                progressBar.setProgress(0);
            }
            durationText.setText(MediaUtils.formatDuration(video.getDuration()));
            // The last path segment names the folder: "/storage/Movies" gives "Movies", and
            // because String.split drops trailing empty strings, "/storage/Movies/" gives the
            // same.
            String[] splitedPath = video.getFolderPath().split("/");
            String albumName = splitedPath[splitedPath.length - 1];
            albumText.setText(albumName);
            File file = new File(video.getPath());
            // Integer division truncates at each step, and only sizes above one whole megabyte use
            // MB. For example, 3,500,000 bytes gives 3417 KB and "3 MB", while 1,500,000 bytes
            // gives 1464 KB and 1 MB, so it shows "1464 KB".
            long lengthKb = file.length() / 1024;
            long lengthMb = lengthKb / 1024;
            if (lengthMb > 1) {
                sizeText.setText(lengthMb + " MB");
            } else {
                sizeText.setText(lengthKb + " KB");
            }
        }
        final VideoAdapter getOuterAdapter() {
            return VideoAdapter.this;
        }
    }

    /**
     * Unflags every MediaItem in the list, skipping other entries, then rebinds all rows so their
     * shading returns to white; selectionMode is left unchanged.
     */
    public void clearSelection() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof MediaItem) {
                if (((MediaItem) items.get(i)).isSelected()) {
                    ((MediaItem) items.get(i)).setSelected(false);
                }
            }
        }
        notifyDataSetChanged();
    }
}
