/*
 * Runs the folder list activity on three media rows in two temporary folders and checks grouping,
 * counts, row order and what a tapped row sends to the video list. The second test covers the
 * permission path: start without the storage grant, grant it, then reload when the video list
 * returns after a row was removed from the index.
 */
package com.quanenix.vidplayer.ad.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.quanenix.vidplayer.ad.MediaRows;
import com.quanenix.vidplayer.ad.R;
import com.quanenix.vidplayer.ad.model.VideoItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FolderListTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File movies;

    @Before
    public void fill() throws Exception {
        // Registered first so rows can be inserted.
        MediaRows.register();
        movies = tmp.newFolder("Movies");
        File clips = tmp.newFolder("Clips");
        // The insert order a (Movies), b (Clips), c (Movies) makes Movies the first folder seen,
        // so it is row 0 with 2 videos and Clips is row 1 with 1.
        MediaRows.make(movies, "a.mp4", 125000);
        MediaRows.make(clips, "b.mp4", 0);
        MediaRows.make(movies, "c.mp4", 0);
    }

    static String rowText(ListView list, int row, int id) {
        // Asks the adapter for a fresh row view, so the text is what getView binds for that row.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsFoldersWithCountsAndOpensTheTappedOne() {
        // Granted before setup so onCreate loads at once instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Class_FolderList activity = Robolectric.setupActivity(Class_FolderList.class);
        ListView list = activity.findViewById(R.id.folder_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Movies", rowText(list, 0, R.id.folder_name));
        // The text differs in singular and plural: 2 Videos, but 1 Video.
        assertEquals("2 Videos", rowText(list, 0, R.id.no_of_videos));
        assertEquals("Clips", rowText(list, 1, R.id.folder_name));
        assertEquals("1 Video", rowText(list, 1, R.id.no_of_videos));

        // Clicking the row view opens the video list for a result with request code 1002, the code
        // Class_FolderList's onActivityResult reloads on.
        list.getAdapter().getView(0, null, list).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1002, opened.requestCode);
        assertEquals(Class_VideoList.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("Movies", opened.intent.getStringExtra("FOLDER_NAME"));
        assertEquals(movies.getPath(), opened.intent.getStringExtra("FOLDER_PATH"));
        // The videos arrive serialized in the folder's index order, a before c.
        ArrayList<VideoItem> videos = (ArrayList<VideoItem>) opened.intent.getSerializableExtra("FOLDER_VIDEOS");
        assertEquals("a.mp4", videos.get(0).getFileName());
        assertEquals("c.mp4", videos.get(1).getFileName());
    }

    @Test
    public void asksForStorageAndLoadsOnceGrantedAndAgainWhenTheVideoListReturns() {
        // There is no grant here, so onCreate asks instead of loading and the list has no adapter.
        Class_FolderList activity = Robolectric.setupActivity(Class_FolderList.class);
        ListView list = activity.findViewById(R.id.folder_list);
        assertEquals(null, list.getAdapter());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Calls the grant callback directly, as the system would after the dialog.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("2 Videos", rowText(list, 0, R.id.no_of_videos));

        list.getAdapter().getView(0, null, list).performClick();
        // Deleting c.mp4 from the index while the video list is open leaves Movies with one video
        // after the reload.
        activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DISPLAY_NAME + "=?", new String[]{"c.mp4"});
        // Returns a result for the started activity, carrying its 1002 request code, which makes
        // the list reload.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals("1 Video", rowText(list, 0, R.id.no_of_videos));
    }
}
