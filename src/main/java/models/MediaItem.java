/*
 * Data object for one media file, filled from media store columns by the list screens and carried
 * between activities. Its Parcel form writes the fields in a fixed order, and the Parcel
 * constructor reads them back in that same order. It is also Serializable, which every field
 * supports because each is a primitive or a String.
 */
package models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One audio or video file of the media store. Lists pass it as a Parcelable in bundles and as a
 * Serializable in intent extras.
 */
public class MediaItem implements Parcelable, Serializable {
    private int id;
    private String name;
    private String path;
    private String folderPath;
    private String folderName;
    private String fileName;
    private String artist;
    private String album;
    /**
     * Bytes, kept as a long so files over 2 GB fit.
     */
    private long size;
    /**
     * Milliseconds, as the media store gives them and formatDuration takes them.
     */
    private int duration;
    /**
     * The item's index within its folder's list, set when FolderListActivity groups the audio
     * files.
     */
    private int position;
    private int folderIndex;
    private int itemPosition;
    private boolean selected;

    /**
     * Empty constructor, so an item can be built field by field from a cursor row.
     */
    public MediaItem() {
    }

    /**
     * The reads must match writeToParcel field for field. A new field has to go at the same place
     * in both, or every later value shifts.
     */
    protected MediaItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        path = in.readString();
        folderPath = in.readString();
        folderName = in.readString();
        fileName = in.readString();
        artist = in.readString();
        album = in.readString();
        size = in.readLong();
        duration = in.readInt();
        position = in.readInt();
        folderIndex = in.readInt();
        itemPosition = in.readInt();
        // A boolean travels as an int: 1 for true, 0 for false.
        selected = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(folderPath);
        dest.writeString(folderName);
        dest.writeString(fileName);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeLong(size);
        dest.writeInt(duration);
        dest.writeInt(position);
        dest.writeInt(folderIndex);
        dest.writeInt(itemPosition);
        dest.writeInt(selected ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Parcelable readers look up this static field to rebuild items and arrays of items, for
     * example the list read by getParcelableArrayListExtra.
     */
    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /** The title that the lists and the player show is the name the lists set. */
    public String getTitle() { return name; }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }

    public String getFolderPath() { return folderPath; }
    public void setFolderPath(String folderPath) { this.folderPath = folderPath; }

    public void setFolderName(String folderName) { this.folderName = folderName; }

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }

    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }

    public String getAlbum() { return album; }
    public void setAlbum(String album) { this.album = album; }

    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }

    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }

    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }

    public int getFolderIndex() { return folderIndex; }
    public void setFolderIndex(int folderIndex) { this.folderIndex = folderIndex; }

    public int getItemPosition() { return itemPosition; }
    public void setItemPosition(int itemPosition) { this.itemPosition = itemPosition; }

    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }

    /** No thumbnail is kept: the adapters load one from the path. */
    public Bitmap getThumbnail() { return null; }
}
