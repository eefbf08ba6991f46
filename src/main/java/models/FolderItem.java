/*
 * Plain holder for a folder's name, path, file count, size and duration totals, and its own list
 * of items.
 */
package models;

import java.util.ArrayList;

/**
 * A folder of media files. The file that creates a folder is its first, so a new folder counts 1.
 */
public class FolderItem {
    private String name;
    private String path;
    /**
     * Starts at 1 because a folder is created together with its first file.
     */
    private int count = 1;
    private long totalSize;
    /**
     * Summed milliseconds kept as a long; FolderDetailsDialog casts it to int for display.
     */
    private long totalDuration;
    private int position;
    /**
     * Final and created with the object. getItems returns this same list, so items are added to it
     * in place.
     */
    private final ArrayList<MediaItem> items = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }

    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }

    public long getTotalSize() { return totalSize; }
    public void setTotalSize(long totalSize) { this.totalSize = totalSize; }

    public long getTotalDuration() { return totalDuration; }
    public void setTotalDuration(long totalDuration) { this.totalDuration = totalDuration; }

    public void setPosition(int position) { this.position = position; }

    public ArrayList<MediaItem> getItems() { return items; }
}
