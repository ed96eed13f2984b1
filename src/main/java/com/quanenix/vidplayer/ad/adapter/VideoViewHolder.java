/*
 * Holds the title, size, duration and thumbnail views of one video row, looked up once when the
 * row is inflated, plus the position that row currently shows.
 */
package com.quanenix.vidplayer.ad.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanenix.vidplayer.ad.R;

public class VideoViewHolder {
    TextView titleView;
    TextView sizeView;
    TextView durationView;
    ImageView thumbnailView;
    int position;

    VideoViewHolder(View view, int position) {
        titleView = view.findViewById(R.id.txtTitle);
        sizeView = view.findViewById(R.id.txtSize);
        durationView = view.findViewById(R.id.txtduration);
        thumbnailView = view.findViewById(R.id.imgIcon);
        this.position = position;
    }
}
