package com.quanenix.vidplayer.ad;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanenix.vidplayer.ad.ui.Class_FolderList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * The start, not a test (the plain test run leaves it out): runs the launcher under Robolectric, the
 * host on these machines, with the media index filled from the video files under the folder that
 * -Dvideos names, and prints the rows of the first screen. README tells how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        MediaRows.register();
        try (Stream<Path> files = Files.walk(new File(System.getProperty("videos")).toPath())) {
            files.filter(path -> path.toString().toLowerCase().matches(".*\\.(mp4|mkv|avi|3gp|webm|mov|m4v)"))
                    .sorted().forEach(path -> MediaRows.add(path.toFile(), 0));
        }
        // The user has granted the storage permission that the folder list asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Class_FolderList activity = Robolectric.setupActivity(Class_FolderList.class);
        ListView list = activity.findViewById(R.id.folder_list);
        System.out.println("Folders (" + list.getCount() + "):");
        for (int row = 0; row < list.getCount(); row++) {
            View view = list.getAdapter().getView(row, null, list);
            System.out.println("  " + ((TextView) view.findViewById(R.id.folder_name)).getText()
                    + "  -  " + ((TextView) view.findViewById(R.id.no_of_videos)).getText());
        }
    }
}
