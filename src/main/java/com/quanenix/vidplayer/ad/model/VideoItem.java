package com.quanenix.vidplayer.ad.model;

import android.graphics.Bitmap;

import java.io.File;
import java.io.Serializable;

/**
 * One video of the media index. Serializable, since a folder's list of them travels in an intent.
 */
public class VideoItem implements Serializable {
    private String path;
    private String fileName;
    private long size;
    private int duration;
    private int resumePosition;
    private transient Bitmap thumbnailBitmap;

    public VideoItem(String path, String fileName, long size, int duration) {
        this.path = path;
        this.fileName = fileName;
        this.size = size;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** The folder that holds the file, taken from its path. */
    public String getFolderPath() {
        return new File(path).getParent();
    }

    /** Size in bytes. */
    public long getSize() {
        return size;
    }

    /** Duration in milliseconds. */
    public int getDuration() {
        return duration;
    }

    /** Where playback resumes, in milliseconds. */
    public int getResumePosition() {
        return resumePosition;
    }

    public void setResumePosition(int resumePosition) {
        this.resumePosition = resumePosition;
    }

    public Bitmap getThumbnailBitmap() {
        return thumbnailBitmap;
    }
}
