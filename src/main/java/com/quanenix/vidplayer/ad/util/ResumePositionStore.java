/*
 * Saves and reads playback positions in a private SharedPreferences file, with one int per path
 * key; a path never stored reads as 0, the same as a video that finished.
 */
package com.quanenix.vidplayer.ad.util;

import android.content.Context;

import com.quanenix.vidplayer.ad.model.VideoItem;

/**
 * Keeps where each video was left, in milliseconds, keyed by its path.
 */
public class ResumePositionStore {
    private static final String PREFS_NAME = "ResumePositions";

    public static int getResumePositionByPath(Context context, String path) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(path, 0);
    }

    public static void setResumePositionByPath(Context context, VideoItem item) {
        // apply() writes to disk in the background, but reads in this process see the new value at
        // once.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(item.getPath(), item.getResumePosition()).apply();
    }
}
