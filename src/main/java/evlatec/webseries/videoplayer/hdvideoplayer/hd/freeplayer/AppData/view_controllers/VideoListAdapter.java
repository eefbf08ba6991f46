/*
 * ArrayAdapter that binds video rows of a ListView: name, formatted duration, formatted size, and
 * a thumbnail that Glide loads from the file path.
 */
package evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.view_controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.R;
import models.MediaItem;
import utils.MediaUtils;

/**
 * Video rows of a ListView: name, duration, size and a thumbnail loaded from the file.
 */
public class VideoListAdapter extends ArrayAdapter<MediaItem> {
    private final int resource;

    public VideoListAdapter(Context context, int resource, ArrayList<MediaItem> videos) {
        super(context, resource, videos);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound as it is; a row is inflated only when none is given.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        MediaItem video = getItem(position);
        ((TextView) row.findViewById(R.id.txtTitle)).setText(video.getName());
        ((TextView) row.findViewById(R.id.txtduration)).setText(MediaUtils.formatDuration(video.getDuration()));
        ((TextView) row.findViewById(R.id.videosiz)).setText(MediaUtils.formatSize(video.getSize()));
        // Loading into the row's ImageView replaces any earlier request for that view, so a
        // recycled row does not keep another video's frame. The placeholder shows while the image
        // loads and again if the load fails.
        Glide.with(getContext())
                .load(video.getPath())
                .centerCrop()
                .placeholder(R.drawable.ic_video_item_place_holder)
                .error(R.drawable.ic_video_item_place_holder)
                .into((ImageView) row.findViewById(R.id.imgIcon));
        return row;
    }
}
