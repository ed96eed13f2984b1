/*
 * Immutable value for one row of the folder list: the folder's last path segment as its name, its
 * full path, and how many videos were grouped under it, all fixed at construction.
 */
package com.quanenix.vidplayer.ad.model;

/**
 * A folder that holds videos, as the folder list shows it.
 */
public class FolderItem {
    private final String displayName;
    private final String path;
    /**
     * Class_FolderList sets this to the size of the folder's video list, so it is at least 1
     * there.
     */
    private final int numberOfMediaFiles;

    public FolderItem(String displayName, String path, int numberOfMediaFiles) {
        this.displayName = displayName;
        this.path = path;
        this.numberOfMediaFiles = numberOfMediaFiles;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPath() {
        return path;
    }

    public int getNumberOfMediaFiles() {
        return numberOfMediaFiles;
    }
}
