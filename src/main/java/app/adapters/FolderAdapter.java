/*
 * Backs a RecyclerView list of folders, where each row shows a folder name and an item count
 * labelled with a caller-given word, made plural with a trailing "s". The adapter keeps the
 * caller's list by reference and casts each entry to FolderItem when binding. Callers change that
 * list and then call refresh to redraw every row. Taps on a row and on its options icon both go to
 * the single ItemActionListener, tagged with the row's position.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import models.FolderItem;

import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.view_controllers.ItemActionListener;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.R;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   /**
    * Held by reference, not copied; entries are read as FolderItem, so any other type in it fails
    * the cast in onBindViewHolder.
    */
   ArrayList<Object> folders;
    String itemLabel;
    public ItemActionListener listener;

    public FolderAdapter(Context context, String itemLabel, ArrayList<Object> folderList, ItemActionListener clickListener) {
        this.folders = folderList;
        this.itemLabel = itemLabel;
        listener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_list_item, parent, false);
        return new FolderViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FolderViewHolder) {
            ((FolderViewHolder) holder).bind(holder.getAdapterPosition(), (FolderItem)folders.get(position));
        }
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView countText;
        View itemRow;
        ImageView optionsButton;

        public FolderViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.folder_name);
            countText = itemView.findViewById(R.id.no_of_videos);
            itemRow = itemView.findViewById(R.id.folder_item_row);
            optionsButton = itemView.findViewById(R.id.folder_options);
        }

        /**
         * Each bind sets fresh listeners, so a recycled holder reports the position it was last
         * bound to.
         */
        public void bind(final int pos, final FolderItem item) {
            nameText.setText(item.getName());
            String countStr = " " + itemLabel;
            // Only counts above one get the plural: with label "Video", 1 gives "1 Video", 3 gives
            // "3 Videos", and 0 gives "0 Video".
            if (item.getCount() > 1) {
                countStr = countStr + "s";
            }
            countText.setText("" + item.getCount() + countStr);
            itemRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(pos, v);
                }
            });

            // The options icon reports through onItemLongClick, the callback MusicAdapter fires on
            // a long press.
            optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemLongClick(pos, v);
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id names a slot, not a folder, and it moves when the list
        // reorders.
        return position;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (folders == null)
            return 0;
        return folders.size();
    }
}
