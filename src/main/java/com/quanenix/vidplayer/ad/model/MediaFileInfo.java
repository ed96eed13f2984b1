package com.quanenix.vidplayer.ad.model;

/**
 * The values that the properties dialog shows, each already formatted as text.
 */
public class MediaFileInfo {
    private String fileName;
    private String location;
    private String duration;
    private String size;
    private String resolution;

    public String getFileName() {
        return fileName;
    }

    public void methody_setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocation() {
        return location;
    }

    public void methody_setLocation(String location) {
        this.location = location;
    }

    public String getDuration() {
        return duration;
    }

    public void methody_setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void methody_setSize(String size) {
        this.size = size;
    }

    public String getResolution() {
        return resolution;
    }

    public void methody_setResolution(String resolution) {
        this.resolution = resolution;
    }
}
