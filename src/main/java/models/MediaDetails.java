/*
 * Text-only carrier for the details dialog. Every field is a ready-made string, so size and
 * duration are formatted before they are set.
 */
package models;

/**
 * What the details dialog shows of one file; size and duration come formatted.
 */
public class MediaDetails {
    private String name;
    private String path;
    private String size;
    private String duration;
    /**
     * Width x height, or unknown when the file's metadata cannot be read.
     */
    private String resolution;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }

    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }

    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }

    public String getResolution() { return resolution; }
    public void setResolution(String resolution) { this.resolution = resolution; }
}
