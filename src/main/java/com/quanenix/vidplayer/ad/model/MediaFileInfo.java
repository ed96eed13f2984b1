/*
 * Mutable holder for five display strings: file name, location, duration, size and resolution,
 * with a getter and setter for each. Nothing here formats or checks them, and each stays null
 * until its setter runs.
 */
package com.quanenix.vidplayer.ad.model;

/**
 * The values that the properties dialog shows, each already formatted as text.
 */
public class MediaFileInfo {
    /**
     * Values are stored as given, so a caller must pass text that is already formatted, not raw
     * bytes or milliseconds.
     */
    private String fileName;
    private String location;
    private String duration;
    private String size;
    private String resolution;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
