package com.quanenix.vidplayer.ad.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bumptech.glide.Glide;
import com.quanenix.vidplayer.ad.R;
import com.quanenix.vidplayer.ad.format.FormatUtils;
import com.quanenix.vidplayer.ad.model.VideoItem;

import java.util.ArrayList;

/**
 * Rows are recycled: a holder is created once per inflated view and kept in its tag.
 */
public class VideoListAdapter extends ArrayAdapter<VideoItem> {
    Activity context;
    LayoutInflater inflater;

    public VideoListAdapter(Activity context, int layout_ID, ArrayList<VideoItem> objects) {
        super(context, layout_ID, objects);
        this.context = context;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // If holder not exist then locate all view from UI file.
        if (view == null) {
            // inflate UI from XML file
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.video_list_item, parent, false);
            // get all UI view
            VideoViewHolder holder = new VideoViewHolder(view, position);
            // set tag for holder
            view.setTag(holder);
        } else {
            // if holder created, get tag from view
            VideoViewHolder holder = (VideoViewHolder) view.getTag();
            // A recycled row now shows another item, so its holder's position is updated.
            holder.position = position;
        }
        final VideoViewHolder holder = (VideoViewHolder) view.getTag();
        VideoItem video = this.getItem(position);
        // The thumbnail is fetched by file path only when the item carries no bitmap; otherwise the
        // recycled row's pending load is cleared and the item's bitmap is shown.
        if (video.getThumbnailBitmap() == null) {
            Glide.with(context).load(video.getPath()).into(holder.thumbnailView);
        } else {
            Glide.clear(holder.thumbnailView);
            holder.thumbnailView.setImageBitmap(video.getThumbnailBitmap());
        }
        holder.titleView.setText(video.getFileName());
        // Selection is what lets a marquee-ellipsized title scroll.
        holder.titleView.setSelected(true);
        holder.sizeView.setText(" Size: " + FormatUtils.getFileSize(video.getSize()));
        // Duration is taken as milliseconds.
        holder.durationView.setText(FormatUtils.getFileDurationFormated(video.getDuration()));
        return view;
    }


}
