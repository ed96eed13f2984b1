/*
 * Shows a centred, untitled popup listing a media file's name, location, duration, size and
 * resolution, closed by its OK button or by cancelling. The constructor shows the dialog itself,
 * and the first show runs onCreate. onCreate inflates the layout, fills the text fields from the
 * stored file info, then widens the window.
 */
package com.quanenix.vidplayer.ad.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quanenix.vidplayer.ad.R;
import com.quanenix.vidplayer.ad.format.FormatUtils;
import com.quanenix.vidplayer.ad.model.MediaFileInfo;

public class PropertiesDialog extends Dialog implements View.OnClickListener {

    public Activity app_ctx;
    MediaFileInfo mediaFile;

    public PropertiesDialog(Activity activity, MediaFileInfo mediaFile) {
        super(activity);
        app_ctx = activity;
        this.mediaFile = mediaFile;
        // mediaFile must be assigned before this call, because show() triggers onCreate, which
        // reads it.
        show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.media_file_properties_popups_ui);
        findViewById(R.id.ok_button).setOnClickListener(this);
        // Runs after setContentView so findViewById finds the inflated fields.
        setView(mediaFile);
        setDialogPosition();
        setCancelable(true);
    }

    public void setView(MediaFileInfo mediaFile) {
        // title is the file name without its extension, or the whole name if it has none
        ((TextView) findViewById(R.id.dialog_title)).setText(FormatUtils.getFileNameWithoutExtension(mediaFile.getFileName()));
        ((TextView) findViewById(R.id.file_name)).setText(mediaFile.getFileName());
        ((TextView) findViewById(R.id.file_location)).setText(mediaFile.getLocation());
        ((TextView) findViewById(R.id.file_duration)).setText(mediaFile.getDuration());
        ((TextView) findViewById(R.id.file_size)).setText(mediaFile.getSize());
        ((TextView) findViewById(R.id.file_resolution)).setText(mediaFile.getResolution());
    }

    public void setDialogPosition() {
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The width is 92% of the screen in integer math: 1080 px gives 1080 - 8640/100 = 1080 -
        // 86 = 994.
        wlp.width = app_ctx.getResources().getDisplayMetrics().widthPixels - (app_ctx.getResources().getDisplayMetrics().widthPixels * 8) / 100;
        window.setAttributes(wlp);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Only the OK button has this listener registered, and the default branch also
            // dismisses.
            case R.id.ok_button:
            default:
                dismiss();
                break;

        }
    }

}
