/*
 * Builds the start screen's folder list from the device media index once storage access is
 * granted, loading at once or after the permission callback. Loading queries every video row and
 * groups the rows by parent directory in first-seen order. It then gives the adapter one
 * FolderItem per group together with the matching per-folder video lists. The list is rebuilt each
 * time the video list it opened returns with request code 1002.
 */
package com.quanenix.vidplayer.ad.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.quanenix.vidplayer.ad.R;
import com.quanenix.vidplayer.ad.adapter.VideoFolderAdapter;
import com.quanenix.vidplayer.ad.model.FolderItem;
import com.quanenix.vidplayer.ad.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The start: lists the folders that hold videos, with their counts. Tapping a row opens
 * Class_VideoList with that folder's videos.
 */
public class Class_FolderList extends AppCompatActivity {

    /**
     * Set in onCreate before any load, since loadFolders puts the adapter into it.
     */
    ListView folderListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_list_ui);
        folderListView = findViewById(R.id.folder_list);
        // With the permission already held the list fills at once; otherwise it stays without an
        // adapter until the grant arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadFolders();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read; a denial, or an empty result array from a cancelled
        // request, leaves the list without an adapter.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadFolders();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Class_VideoList may have renamed or deleted videos.
        if (requestCode == 1002) {
            loadFolders();
        }
    }

    /**
     * Reads the media index and groups its videos by folder, the folders in the order they first
     * appear. The adapter indexes both lists by row, so they are built in the same order.
     */
    void loadFolders() {
        // A LinkedHashMap keeps keys in insertion order, so the folder of the first row becomes
        // row 0; rows a in Movies, b in Clips, c in Movies give Movies (2), then Clips (1).
        LinkedHashMap<String, ArrayList<VideoItem>> videosByFolder = new LinkedHashMap<>();
        // With no selection, arguments or sort order, every video row comes back in the provider's
        // own order; columns 0 to 3 are path, display name, size in bytes and duration in ms.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION}, null, null, null);
        while (cursor.moveToNext()) {
            VideoItem video = new VideoItem(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getInt(3));
            // The parent directory of the path, so /x/Movies/a.mp4 gives /x/Movies.
            String folderPath = video.getFolderPath();
            // The first video of a folder creates its list, and later ones append to it, which
            // keeps index order within each folder.
            if (!videosByFolder.containsKey(folderPath)) {
                videosByFolder.put(folderPath, new ArrayList<VideoItem>());
            }
            videosByFolder.get(folderPath).add(video);
        }
        cursor.close();
        ArrayList<FolderItem> folders = new ArrayList<>();
        for (Map.Entry<String, ArrayList<VideoItem>> folder : videosByFolder.entrySet()) {
            // The display name is the folder's last segment (/x/Movies gives Movies), and the
            // count is the size of the group.
            folders.add(new FolderItem(new File(folder.getKey()).getName(), folder.getKey(), folder.getValue().size()));
        }
        // values() iterates in the same order as entrySet, so folders.get(i) and the i-th video
        // list describe the same folder, which the adapter relies on when it indexes both by row.
        folderListView.setAdapter(new VideoFolderAdapter(this, R.layout.folder_list_item_ui, folders, "Video",
                new ArrayList<>(videosByFolder.values())));
    }
}
