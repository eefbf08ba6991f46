/*
 * ArrayAdapter that fills each song row of a ListView from a MediaItem, reusing a recycled row
 * when one is given.
 */
package evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.view_controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.R;
import models.MediaItem;
import utils.MediaUtils;

/**
 * Song rows of a ListView: title, "artist | album" and duration.
 */
public class SongListAdapter extends ArrayAdapter<MediaItem> {
    private final int resource;

    public SongListAdapter(Context context, int resource, ArrayList<MediaItem> songs) {
        super(context, resource, songs);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with attachToRoot false lets the ListView add the row itself, using the
        // parent's layout params.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        // The title is the item's name, artist and album are joined with a bar, and the duration
        // shows as mm:ss, or hh:mm:ss from one hour up.
        MediaItem song = getItem(position);
        ((TextView) row.findViewById(R.id.txtTitle)).setText(song.getTitle());
        ((TextView) row.findViewById(R.id.txt_music_info)).setText(song.getArtist() + " | " + song.getAlbum());
        ((TextView) row.findViewById(R.id.txtduration)).setText(MediaUtils.formatDuration(song.getDuration()));
        return row;
    }
}
