package com.quanenix.vidplayer.ad;

import android.content.ContentValues;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import mediastore.MediaIndexProvider;

/** Registers the media-index stand-in and fills it, for the tests and the start. */
public class MediaRows {
    public static void register() {
        Robolectric.setupContentProvider(MediaIndexProvider.class, "media");
    }

    /** Adds a row for an existing file. */
    public static void add(File file, int durationMs) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, file.getPath());
        row.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        row.put(MediaStore.Video.Media.SIZE, file.length());
        row.put(MediaStore.Video.Media.DURATION, durationMs);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** Writes a file of 1536 bytes in the folder and adds its row. */
    public static File make(File folder, String name, int durationMs) throws IOException {
        File file = new File(folder, name);
        Files.write(file.toPath(), new byte[1536]);
        add(file, durationMs);
        return file;
    }
}
