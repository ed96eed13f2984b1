/*
 * Shows one row per folder with its display name and a media count, and opens the video list
 * screen for a folder when its row is tapped. The folder list and videoLists are parallel: the row
 * at a given position sends the videos stored at that same index, so both lists must keep the same
 * order and length.
 */
package com.quanenix.vidplayer.ad.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanenix.vidplayer.ad.R;
import com.quanenix.vidplayer.ad.model.FolderItem;
import com.quanenix.vidplayer.ad.model.VideoItem;
import com.quanenix.vidplayer.ad.ui.Class_VideoList;

import java.util.ArrayList;

public class VideoFolderAdapter extends ArrayAdapter<FolderItem> {
    Activity context;

    String mediaLabel;

    /**
     * Replaced by the constructor argument; entry i holds the videos of folder i.
     */
    ArrayList<ArrayList<VideoItem>> videoLists=new ArrayList<>();

    public VideoFolderAdapter(Activity context, int layout_ID, ArrayList<FolderItem> folders, String label, ArrayList<ArrayList<VideoItem>> videoLists) {
        super(context, layout_ID, folders);
        this.mediaLabel = label;
        this.context = context;
        this.videoLists=videoLists;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // The passed-in view is never reused: each call inflates a new row and holder, so the
        // holder is not stored as a tag.
        view = LayoutInflater.from(context).inflate(R.layout.folder_list_item_ui, parent, false);
        FolderViewHolder viewHolder = new FolderViewHolder(view);

        final FolderItem folder = this.getItem(position);

        viewHolder.folderName.setText(folder.getDisplayName());

        // Pluralised by appending "s" only when the count is above 1. With the label "Video", 3
        // gives "3 Videos", while 1 and 0 stay singular.
        String str = " " + mediaLabel;

        if (folder.getNumberOfMediaFiles() > 1)
            str = str + "s";

        viewHolder.videoCount.setText(folder.getNumberOfMediaFiles() + str);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent openVideoList = new Intent(context, Class_VideoList.class);
                openVideoList.putExtra("FOLDER_NAME", folder.getDisplayName());
                openVideoList.putExtra("FOLDER_PATH", folder.getPath());
                // Uses the position captured when the row was built, so videoLists must have an
                // entry for every folder index.
                openVideoList.putExtra("FOLDER_VIDEOS", videoLists.get(position));
                // The result comes back to the activity's onActivityResult with request code 1002.
                context.startActivityForResult(openVideoList, 1002);
            }
        });

        return view;
    }


    static class FolderViewHolder {

        TextView folderName, videoCount;

        public FolderViewHolder(View view) {
            folderName = view.findViewById(R.id.folder_name);
            videoCount = view.findViewById(R.id.no_of_videos);
        }

    }
}
