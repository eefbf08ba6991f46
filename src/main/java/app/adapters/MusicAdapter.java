/*
 * Backs a RecyclerView list of audio tracks, binding title, artist and album, a formatted duration
 * and an image that Glide loads from the track's file path. Taps go to the ItemActionListener as
 * item clicks and long presses as item long clicks. While the public selectionMode flag is on, a
 * tap is turned into a long press instead. The adapter holds the caller's list by reference,
 * entries must be MediaItem, and refresh redraws all rows after the list changes.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import models.MediaItem;
import utils.MediaUtils;

import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.view_controllers.ItemActionListener;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<Object> items;
    public ItemActionListener listener;
    /**
     * Read at click time, not bind time; this class never sets it, so it stays false until
     * something assigns the field.
     */
    public boolean selectionMode = false;

    public MusicAdapter(Context context, ArrayList<Object> songList, ItemActionListener clickListener) {
        items = songList;
        listener = clickListener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_item, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MusicViewHolder)
            ((MusicViewHolder) holder).bind(position, (MediaItem)items.get(position));
    }

    public class MusicViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleText;
        TextView infoText;
        TextView durationText;
        View itemRow;

        public MusicViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txtTitle);
            infoText = itemView.findViewById(R.id.txt_music_info);
            durationText = itemView.findViewById(R.id.txtduration);
            iconView = itemView.findViewById(R.id.imgIcon);
            itemRow = itemView.findViewById(R.id.music_item_row);
        }

        public void bind(final int pos, final MediaItem song) {
            itemRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode a tap goes through performLongClick, so the long-click
                    // listener below handles it and the listener sees onItemLongClick.
                    if (getOuterAdapter().selectionMode) {
                        itemRow.performLongClick();
                    } else {
                        // Reports the adapter position, which the listener indexes its list with.
                        listener.onItemClick(pos, v);
                    }
                }
            });
            itemRow.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(pos, v);
                    // Returning true consumes the press, so no ordinary click follows it.
                    return true;
                }
            });
            infoText.setText(song.getArtist() + " | " + song.getAlbum());
            // Glide loads from the track's path, showing the placeholder while loading and keeping
            // it on failure.
            Glide.with(iconView.getContext())
                    .load(song.getPath())
                    .centerCrop()
                    .placeholder(R.drawable.ic_music_item_place_holder)
                    .error(R.drawable.ic_music_item_place_holder)
                    .into(iconView);
            titleText.setText(song.getTitle());
            // The selected state lets the title scroll when its layout uses marquee ellipsizing.
            titleText.setSelected(true);
            durationText.setText(MediaUtils.formatDuration(song.getDuration()));
        }

        /**
         * Gives the anonymous listeners the enclosing adapter, so they read selectionMode as it
         * stands when the tap happens.
         */
        final MusicAdapter getOuterAdapter() {
                return MusicAdapter.this;

        }
    }
}
