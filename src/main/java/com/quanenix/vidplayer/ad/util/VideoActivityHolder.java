package com.quanenix.vidplayer.ad.util;

import com.quanenix.vidplayer.ad.ui.Class_VideoView;

/**
 * Holds the running player, so that the pop-up service can drive it.
 */
public class VideoActivityHolder {
    /** Set by Class_VideoView when it is created. */
    public static Class_VideoView videoviewactivity;
}
