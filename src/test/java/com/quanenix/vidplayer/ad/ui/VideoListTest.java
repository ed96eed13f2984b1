/*
 * Robolectric tests for the screen that lists one folder's videos and acts on them. open() makes
 * a.mp4 and c.mp4 in a temporary Movies folder through MediaRows and grants storage writing. It
 * then opens the folder list, clicks its first row and keeps the intent that click starts. start()
 * builds a Class_VideoList from that intent. Helpers read rows straight from the adapter,
 * long-press the first row to pick a popup menu item, count media index rows for a path, and
 * confirm the newest alert dialog.
 */
package com.quanenix.vidplayer.ad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanenix.vidplayer.ad.MediaRows;
import com.quanenix.vidplayer.ad.R;
import com.quanenix.vidplayer.ad.dialog.PropertiesDialog;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File movies, a, c;
    Intent opened;
    /**
     * Screen under test; the helpers all read this field, so an instance made later with start()
     * is not what they act on.
     */
    Class_VideoList list;

    /** Opens the folder list and taps its Movies row, as a user does. */
    @Before
    public void open() throws Exception {
        MediaRows.register();
        movies = tmp.newFolder("Movies");
        // The tests expect 125000 to show as 02:05 and 3725000 as 01:02:05, read as milliseconds:
        // 125 s is 2 min 5 s and 3725 s is 1 h 2 min 5 s.
        a = MediaRows.make(movies, "a.mp4", 125000);
        c = MediaRows.make(movies, "c.mp4", 3725000);
        // Granted up front so rename, delete and share act at once; the permission test denies it
        // again to see the request instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Class_FolderList folders = Robolectric.setupActivity(Class_FolderList.class);
        ListView rows = folders.findViewById(R.id.folder_list);
        // Clicks the built row view itself, so the folder list must handle the tap with a listener
        // on the row rather than the ListView's item listener; the title test expects that row to
        // be Movies.
        rows.getAdapter().getView(0, null, rows).performClick();
        opened = shadowOf(folders).getNextStartedActivity();
        list = start();
    }

    Class_VideoList start() {
        Class_VideoList activity = Robolectric.buildActivity(Class_VideoList.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    View row(int position) {
        // A null convertView inflates a fresh row on each call, so it shows the adapter's current
        // data without any layout pass.
        return list.videoListView.getAdapter().getView(position, null, list.videoListView);
    }

    /** Long-presses the first row and picks an item of its menu. */
    void menu(int item) {
        ListView rows = list.videoListView;
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        // Position 0 is a.mp4 in these tests; the item indexes used are 0 properties, 1 rename, 2
        // delete, 3 share.
        list.popupMenu.performItemClick(item);
    }

    int indexRows(File file) {
        // Matches the DATA column against the exact path: 0 means the index has no row for the
        // file, 1 means exactly one row.
        Cursor rows = list.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.DATA + "=?", new String[]{file.getPath()}, null);
        int count = rows.getCount();
        rows.close();
        return count;
    }

    void confirm() {
        // Idling after the click lets work posted by the confirm action, such as toasts and list
        // refreshes, run before the test checks it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheFolderTitleAndARowPerVideo() {
        assertEquals("Movies", list.toolbar.getTitle());
        assertEquals("a.mp4", text(row(0), R.id.txtTitle));
        assertEquals(" Size: 1.5 KB", text(row(0), R.id.txtSize));
        assertEquals("02:05", text(row(0), R.id.txtduration));
        assertEquals("01:02:05", text(row(1), R.id.txtduration));
    }

    @Test
    public void anEmptyFolderWithoutANameReturnsOkAndCloses() {
        // With no folder name and an empty FOLDER_VIDEOS list, the screen is expected to fall back
        // to the title "Video(s)" and to finish with RESULT_OK during setup.
        Intent empty = new Intent(RuntimeEnvironment.getApplication(), Class_VideoList.class)
                .putExtra("FOLDER_VIDEOS", new ArrayList<VideoItem>());
        Class_VideoList activity = Robolectric.buildActivity(Class_VideoList.class, empty).setup().get();
        assertEquals("Video(s)", activity.toolbar.getTitle());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoPanelStaysHiddenOnceCancelled() {
        assertEquals(View.VISIBLE, list.infoLayout.getVisibility());
        list.cancelButton.performClick();
        assertEquals(View.GONE, list.infoLayout.getVisibility());
        // A fresh instance from the same intent also starts hidden, so the dismissal outlives the
        // instance that received it.
        assertEquals(View.GONE, start().infoLayout.getVisibility());
    }

    @Test
    public void tappingARowPlaysItAndAnOkFromThePlayerMovesTheTaskBack() {
        // Goes through the ListView's item click listener, unlike the folder tap in open().
        list.videoListView.performItemClick(list.videoListView.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult player = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(100, player.requestCode);
        assertEquals(Class_VideoView.class.getName(), player.intent.getComponent().getClassName());
        assertEquals(a.getPath(), player.intent.getStringExtra("videofilename"));
        assertEquals("a.mp4", player.intent.getStringExtra("VideoDisplayName"));
        assertEquals("02:05", player.intent.getStringExtra("var_stdurations"));
        // RESULT_OK from the player is expected to send the task to the back.
        shadowOf(list).receiveResult(player.intent, Activity.RESULT_OK, null);
        assertTrue(shadowOf(list).isTaskMovedToBack());
    }

    @Test
    public void propertiesShowTheFileDetails() {
        // Registered before the menu opens so the dialog reads 1920 and 1080; the dialog title "a"
        // is the file name without its extension.
        ShadowMediaMetadataRetriever.addMetadata(a.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(a.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        menu(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PropertiesDialog);
        View view = dialog.getWindow().getDecorView();
        assertEquals("a", text(view, R.id.dialog_title));
        assertEquals("a.mp4", text(view, R.id.file_name));
        assertEquals(a.getPath(), text(view, R.id.file_location));
        assertEquals("02:05", text(view, R.id.file_duration));
        assertEquals("1.5 KB", text(view, R.id.file_size));
        assertEquals("1920 x 1080", text(view, R.id.file_resolution));
        view.findViewById(R.id.ok_button).performClick();
        assertFalse(dialog.isShowing());
    }

    EditText rename(String name) {
        // The dialog's custom view is expected to be the name field, returned so callers can read
        // its error. Each call takes the newest alert dialog, so calls in a row reuse one dialog
        // while it stays open.
        EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        input.setText(name);
        confirm();
        return input;
    }

    @Test
    public void renameMovesTheFileAndItsRow() {
        menu(1);
        // Only a base name is typed; the expected movie.mp4 shows the old extension is added back,
        // and the index row moves from the old path to the new one.
        rename("movie");
        assertFalse(a.exists());
        assertTrue(new File(movies, "movie.mp4").exists());
        assertEquals("movie.mp4", text(row(0), R.id.txtTitle));
        assertEquals("Renamed file to: movie", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, indexRows(a));
        assertEquals(1, indexRows(new File(movies, "movie.mp4")));
    }

    @Test
    public void renamingANameWithAnExtraDotKeepsItsExtensionAndPlaysTheRenamedFile() {
        menu(1);
        // The second rename starts from a name that holds an extra dot; b.mp4 is expected, so the
        // kept extension is .mp4, and both the row and the played path follow the renamed file.
        rename("a.v1");
        menu(1);
        rename("b");
        File b = new File(movies, "b.mp4");
        assertTrue(b.exists());
        assertEquals("b.mp4", text(row(0), R.id.txtTitle));
        list.videoListView.performItemClick(list.videoListView.getChildAt(0), 0, 0);
        assertEquals(b.getPath(), shadowOf(list).getNextStartedActivityForResult().intent.getStringExtra("videofilename"));
    }

    @Test
    public void renameRefusesAnEmptyNameAndOneThatExists() {
        menu(1);
        // Both tries go to the same open dialog: an empty name gives "Invalid input" and "c"
        // collides with c.mp4, so neither file changes and the dialog stays shown.
        assertEquals("Invalid input", rename("").getError().toString());
        assertEquals("File name already exists", rename("c").getError().toString());
        assertTrue(a.exists() && c.exists());
        assertEquals("a.mp4", text(row(0), R.id.txtTitle));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void deleteRemovesTheMediaRowAndTheListRow() {
        menu(2);
        // Delete asks first; once confirmed, the adapter drops from two rows to one and c.mp4
        // moves up to position 0.
        confirm();
        assertEquals(0, indexRows(a));
        assertEquals(1, list.videoListView.getAdapter().getCount());
        assertEquals("c.mp4", text(row(0), R.id.txtTitle));
        assertEquals("Deleted: a.mp4", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStartsTheChooserOnlyWhenAnAppTakesVideos() {
        menu(3);
        confirm();
        assertEquals(list.getString(R.string.cannot_share), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "other.app";
        player.activityInfo.name = "other.app.Share";
        shadowOf(list.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/*"), player);
        menu(3);
        confirm();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void withoutStorageRenameDeleteAndShareAskForTheCheckedPermission() {
        // For each of rename, delete and share, no dialog is expected; a WRITE_EXTERNAL_STORAGE
        // request is made instead.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int item = 1; item <= 3; item++) {
            menu(item);
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        }
    }

    @Test
    public void backAndTheUpArrowCloseTheScreen() {
        ViewGroup screen = (ViewGroup) list.videoListView.getParent();
        // Clicks the view that follows the list in its parent, relying on layout order; that view
        // is expected to close the screen.
        screen.getChildAt(screen.indexOfChild(list.videoListView) + 1).performClick();
        assertTrue(list.isFinishing());

        // A second instance checks the Up arrow, since the first is already finishing.
        Class_VideoList second = start();
        assertNotNull(second.toolbar.getNavigationIcon());
        shadowOf(second).clickMenuItem(android.R.id.home);
        assertTrue(second.isFinishing());
    }
}
