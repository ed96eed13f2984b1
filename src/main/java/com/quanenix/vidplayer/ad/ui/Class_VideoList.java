/*
 * Shows the videos of one folder, which arrive as the serializable FOLDER_VIDEOS extra, in a
 * ListView with the folder name as the toolbar title. Tapping a row starts Class_VideoView with
 * the video's path, name and formatted duration. A long press opens a popup offering Properties,
 * Rename, Delete and Share; the last three act only once write-storage permission is held. Rename
 * and delete change the file on disk, or its MediaStore row, and update the shared videos list
 * that backs the adapter, so every list position refers to that list. A Facebook banner sits at
 * the bottom, and an interstitial is loaded up front and shown on back navigation. A dismissible
 * hint layout stays hidden once a flag is stored in the Player preferences.
 */
package com.quanenix.vidplayer.ad.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.quanenix.vidplayer.ad.R;
import com.quanenix.vidplayer.ad.model.MediaFileInfo;
import com.quanenix.vidplayer.ad.model.VideoItem;
import com.quanenix.vidplayer.ad.adapter.VideoListAdapter;
import com.quanenix.vidplayer.ad.dialog.PropertiesDialog;
import com.quanenix.vidplayer.ad.format.FormatUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Class_VideoList extends AppCompatActivity {

    ImageView cancelButton;
    RelativeLayout infoLayout;
    /**
     * Name of the preferences file holding the "show" flag that hides infoLayout after the cancel
     * button is pressed.
     */
    public static final String MY_PREFS_NAME = "Player";
    Bundle extras;
    public static String app_name = "HD Video Player";
    String folderName = "";
    /**
     * Replaced in onCreate by the list from the intent; the list view, popup menu and dialogs all
     * index into this same list by position.
     */
    ArrayList<VideoItem> videos = new ArrayList<>();
    VideoListAdapter adapter;
    ListView videoListView;
    int videoCount;
    Toolbar toolbar;
    /**
     * Filled on the first popup and reused by later ones; each map's item_title key feeds the
     * SimpleAdapter rows.
     */
    List<HashMap<String, Object>> menuItems = new ArrayList<>();
    ListPopupWindow popupMenu;
    /**
     * First visible row, recorded before a rename or delete; setUpVideoList scrolls to it only
     * when it is above 0 and below videoCount.
     */
    int lastVisiblePosition = 0;
    String folderPath = null;
    int snowDensity;

    /**
     * An interstitial ad instance.
     */
    private InterstitialAd interstitialAd;
    private AdView bannerAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_list_ui);
        infoLayout = findViewById(R.id.info);
        cancelButton = findViewById(R.id.cancel);
        // The editor is captured here so the cancel-button listener below can persist the show
        // flag.
        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();


        RelativeLayout adContainer = findViewById(R.id.adViewContainer);

        // Create a banner's ad view with its placement ID.
        bannerAd = new AdView(this, AppConfig.APP_FB_BANNER_ADS_ID, AdSize.BANNER_HEIGHT_50);

        // Add the ad view to your activity layout.
        adContainer.addView(bannerAd);

        // Request the banner ad.

        bannerAd.loadAd();



        // Instantiate an InterstitialAd object.

        interstitialAd = new InterstitialAd(this, AppConfig.APP_INTR_ADS_ID);


        // Listener setup and the first load are wrapped together, so any exception thrown by the
        // ads library is swallowed and onCreate continues.
        try {
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Dismissing the interstitial ends this activity and then requests a fresh ad
                    // on the same instance.
                    finish();
                    interstitialAd.loadAd();
                }

                @Override
                public void onError(Ad ad, AdError error) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });


            interstitialAd.loadAd();
        } catch (Exception e) {

        }

        // A missing flag reads as false, so the hint appears on first launch and stays visible
        // until cancel stores true.
        if (getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).getBoolean("show", false))

        {
            infoLayout.setVisibility(View.GONE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
        }


        // Must run before toolbar.setTitle below, because it is what assigns the toolbar field.
        setUpActionBar();
        SharedPreferences sharedPref = getSharedPreferences(
                "YOUR_PREF_NAME", Context.MODE_PRIVATE);
        snowDensity = sharedPref.getInt("SNOW_DENSITY", 0);
        // Extras are used without a null check, so the launching intent must carry extras;
        // FOLDER_NAME falls back to "Video(s)".
        extras = getIntent().getExtras();

        folderPath = extras.getString("FOLDER_PATH", null);
        folderName = extras.getString("FOLDER_NAME", "Video(s)");
        toolbar.setTitle(folderName);
        // Precondition: FOLDER_VIDEOS must hold an ArrayList of VideoItem, because setUpVideoList
        // calls size() on this value at once.
        videos = (ArrayList<VideoItem>) getIntent().getSerializableExtra("FOLDER_VIDEOS");
        setUpVideoList();
        // apply() writes the flag asynchronously, so the hint stays hidden on later launches, and
        // the layout is also hidden right away.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                editor.putBoolean("show", true);
                editor.apply();
                infoLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Makes my_toolbar the support action bar and turns on the up arrow, whose clicks reach
     * onOptionsItemSelected as android.R.id.home.
     */
    public void setUpActionBar() {
        toolbar = findViewById(R.id.my_toolbar);
        //This method needs AppCompatActivity Method so make sure you extend it while using Toolbar
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    /**
     * Set up the video list.
     */

    private void setUpVideoList() {
        // An empty list returns RESULT_OK and leaves through onBackPressed, so the interstitial
        // logic there runs as well.
        videoCount = videos.size();
        if (videoCount <= 0) {

            setResult(RESULT_OK);
            onBackPressed();

        } else {
            videoListView = findViewById(R.id.PhoneVideoList);
            adapter = new VideoListAdapter(this, R.layout.video_list_item, videos);

            videoListView.setAdapter(adapter);
            videoListView.setOnItemClickListener(itemClickListener);
            videoListView.setOnItemLongClickListener(longClickListener);
            // Scrolls back only to a position inside the list; for example, a value of 10 with 8
            // videos is skipped, and 0 needs no scroll.
            if (lastVisiblePosition > 0 && lastVisiblePosition < videoCount) {
                videoListView.setSelection(lastVisiblePosition);
            }

        }
    }


    /**
     * Builds a new popup on each long press, anchored to the pressed row; videoItem and position
     * are captured for the item listener below.
     */
    private void showPopupMenu(final View anchor, final int position) {
        popupMenu = new ListPopupWindow(this);
        final VideoItem videoItem = videos.get(position);
        // The guard adds the four entries only once, and their order must match switch cases 0 to
        // 3 in the listener.
        if (menuItems.isEmpty()) {
            menuItems.clear();

            HashMap<String, Object> propertiesItem = new HashMap<>();
            propertiesItem.put("item_title", "Properties");
            menuItems.add(propertiesItem);

            HashMap<String, Object> renameItem = new HashMap<>();
            renameItem.put("item_title", "Rename");
            menuItems.add(renameItem);

            HashMap<String, Object> deleteItem = new HashMap<>();
            deleteItem.put("item_title", "Delete");
            menuItems.add(deleteItem);

            HashMap<String, Object> shareItem = new HashMap<>();
            shareItem.put("item_title", "Share");
            menuItems.add(shareItem);
        }
        SimpleAdapter mAdapter;
        mAdapter = new SimpleAdapter(this, menuItems,
                R.layout.media_menu_item_ui,
                new String[]{"item_title"},
                new int[]{R.id.item_text});

        popupMenu.setAnchorView(anchor);
        popupMenu.setAdapter(mAdapter);
        // Converts 130dp to pixels with rounding; for example, density 2.0 gives (int)(260 + 0.5)
        // = 260 px.
        popupMenu.setWidth((int) (130 * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f));
        popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View aview, int mposition, long id) {
                // Rename, Delete and Share proceed only if permission is already granted;
                // otherwise a request is started and the user has to pick the item again.
                switch (mposition) {
                    case 0:
                        showProperties(anchor, videoItem, position);
                        break;
                    case 1:
                        if (isStoragePermissionGranted()){
                            showRenameDialog(videoItem, position);

                        }

                        break;
                    case 2:
                        if (isStoragePermissionGranted()){
                            AlertDialog alert = createDeleteDialog(videoItem, position);
                            alert.show();

                        }

                        break;
                    case 3:
                        if (isStoragePermissionGranted()){
                            AlertDialog alert = createShareDialog(videoItem, position);
                            alert.show();

                        }
                        break;
                    default:
                        break;
                }
                // The popup closes after every choice, including choices that were skipped for
                // lack of permission.
                popupMenu.dismiss();
            }
        });
        // Anchor width minus popup width lines up the popup's right edge with the row's right
        // edge; for example, 720 - 260 = 460 px.
        popupMenu.setHorizontalOffset((anchor.getWidth() - popupMenu.getWidth()));
        popupMenu.show();
    }


    /**
     * Reads the resolution from the file's metadata, takes the name, path, formatted duration and
     * size from the VideoItem, and passes them in a MediaFileInfo to PropertiesDialog.
     */
    public void showProperties(View anchor, VideoItem videoItem, int position) {
        PropertiesDialog mPropertiesDialog;
        MediaFileInfo mfi = new MediaFileInfo();
        MediaMetadataRetriever mediaMetaData = new MediaMetadataRetriever();
        mediaMetaData.setDataSource(videoItem.getPath());

        //Creating the video resolution
        String width = mediaMetaData.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = mediaMetaData.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        // extractMetadata can return null for either key, in which case the text reads "null x
        // null".
        mfi.setResolution(width + " x " + height);
        // Since API 29 release() declares IOException.
        try {
            mediaMetaData.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //Creating the file name
        mfi.setFileName(videoItem.getFileName());

        //Creating the file location
        mfi.setLocation(videoItem.getPath());

        //Creating the duration
        mfi.setDuration(FormatUtils.getFileDurationFormated(videoItem.getDuration()));

        //Creating the file size
        mfi.setSize(FormatUtils.getFileSize(videoItem.getSize()));
        mPropertiesDialog = new PropertiesDialog(this, mfi);

    }

    /**
     * Below API 23 it returns true at once. From API 23 it returns true only if
     * WRITE_EXTERNAL_STORAGE is already held; otherwise it starts an asynchronous request with
     * code 1 and returns false, so callers never wait for the user's answer.
     */
    public boolean isStoragePermissionGranted() {
        boolean output = false;
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                output = true;
            } else {
                ActivityCompat.requestPermissions(Class_VideoList.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            output = true;
        }

        return output;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        }
    }

    private void showRenameDialog(final VideoItem videoItem, final int position) {
        // Initialize a new AlertDialog Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Title of AlertDialog
        builder.setTitle("Rename file");
        // The EditText for receiving user input
        final EditText input = new EditText(this);
        // The part of the real file name after oldName's length, usually the extension, is carried
        // over to the new name.
        final String oldName = FormatUtils.getFileNameWithoutExtension(videoItem.getFileName());
        input.setText(oldName);
        builder.setView(input);
        // Add the positive/yes button; its click listener is set after show()
        builder.setPositiveButton("Ok", null);
        // Add the negative/no button
        builder.setNegativeButton("Cancel", null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // A listener set through the builder would always dismiss the dialog; setting it on the
        // shown button lets invalid input keep the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean wantToCloseDialog = false;
                String newName = input.getText().toString().trim();
                File oldPath = new File(videoItem.getFolderPath(), videoItem.getFileName());
                oldPath.setWritable(true);
                // For example, if oldName is "clip" for "clip.mp4" and the input is "movie", the
                // target becomes "movie" + ".mp4" in the same folder.
                File newPath = new File(videoItem.getFolderPath(), newName + videoItem.getFileName().substring(oldName.length()));
                // Checks run in order: empty input gets an error, an unchanged name just closes,
                // an existing target gets an error, and only after these is the rename tried.
                if (newName.isEmpty()) {
                    input.setError("Invalid input");
                } else if (newName.equals(oldName)) {
                    wantToCloseDialog = true;
                } else {
                    if (newPath.exists()) {
                        input.setError("File name already exists");
                    } else {
                        // renameTo returns false on failure, which leaves the dialog open with an
                        // error on the input.
                        if (oldPath.renameTo(newPath)) {
                            wantToCloseDialog = true;
                            lastVisiblePosition = videoListView.getFirstVisiblePosition();
                            // Both the old and the new path are sent to the media scanner so that
                            // MediaStore sees the removal and the new file.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(oldPath)));
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newPath)));
                            adapter.notifyDataSetChanged();
                            Toast.makeText(Class_VideoList.this, "Renamed file to: " + newName, Toast.LENGTH_SHORT).show();



                            // The in-memory path and name are those of the renamed file, so dots in
                            // the folder or file name, and a folder named like the file, are kept.
                            try{
                                // Each setter has its own try, so a failure in one still lets the
                                // other run; the name comes from newPath, so it keeps the
                                // extension.
                                videos.get(position).setPath(newPath.getPath());
                            }catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try{
                                videos.get(position).setFileName(newPath.getName());
                            }catch (Exception ex) {
                                ex.printStackTrace();
                            }




                        } else input.setError("Invalid format");
                    }
                }
                // The dialog closes only after a successful rename or an unchanged name; every
                // error path leaves it open for another try.
                if (wantToCloseDialog)
                    dialog.dismiss();
                // else dialog stays open.
            }
        });
    }

    /**
     * Deletes through MediaStore by matching the DATA column to the item's path instead of
     * deleting the file directly.
     */
    private AlertDialog createDeleteDialog(final VideoItem videoItem, final int position) {
        return new AlertDialog.Builder(this)
                .setTitle("Delete")
                .setMessage("Do you want to delete following video?\n " + videoItem.getFileName())
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int entries = 0;
                        lastVisiblePosition = videoListView.getFirstVisiblePosition();
                        entries = getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Video.Media.DATA + "=?", new String[]{videoItem.getPath()});
                        // A count of 0, for example a path with no MediaStore row, leaves the list
                        // unchanged and shows no message.
                        if (entries > 0) {
                            // Removal by index relies on the list not having changed since the
                            // popup captured this position.
                            videos.remove(position);
                            adapter.notifyDataSetChanged();
                            Toast.makeText(Class_VideoList.this, "Deleted: " + videoItem.getFileName(), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }

    /**
     * True when at least one activity resolves the intent; the share flow uses it to show a toast
     * instead of opening an empty chooser.
     */
    public static boolean isCanLaunchIntent(Context context, Intent i) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(i, 0);
        return list.size() > 0;

    }

    private AlertDialog createShareDialog(final VideoItem videoItem, final int position) {
        return new AlertDialog.Builder(this)
                .setTitle("Share")
                .setMessage("Do you want to share following video?\n " + videoItem.getFileName())
                .setPositiveButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        File file = new File(videoItem.getFolderPath(), videoItem.getFileName());
                        final Uri uri = Uri.fromFile(file);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("video/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);


                        intent.putExtra(Intent.EXTRA_TEXT, app_name + " " + "Created By : " + AppConfig.app);

                        if (isCanLaunchIntent(Class_VideoList.this, intent)) {

                            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
                        } else {
                            Toast.makeText(Class_VideoList.this, R.string.cannot_share, Toast.LENGTH_SHORT).show();
                        }


                    }
                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }

    /**
     * Listener for the click event to start the video player
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        // Opens the player with request code 100, which onActivityResult checks for.
        public void onItemClick(AdapterView av, View v, int index, long arg) {
            System.gc();
            VideoItem videoItem = videos.get(index);
            Intent nextActivity = new Intent(Class_VideoList.this, Class_VideoView.class);

            //Sending the video name, path and duration through intent
            nextActivity.putExtra("videofilename", videoItem.getPath());
            nextActivity.putExtra("VideoDisplayName", videoItem.getFileName());
            nextActivity.putExtra("var_stdurations", FormatUtils.getFileDurationFormated(videoItem.getDuration()));
            //Starting the player activity
            startActivityForResult(nextActivity, 100);


        }
    };

    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

        // Returning true consumes the long press, so the normal item click does not also fire.
        public boolean onItemLongClick(AdapterView<?> adapterView, View anchorView, int position, long id) {
            showPopupMenu(anchorView, position);
            return true;
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the player returns RESULT_OK for request 100, the whole task moves to the
        // background instead of showing this list again.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            moveTaskToBack(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow is routed through onBackPressed, so it goes through the same
            // interstitial logic as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the folder name each time the activity comes back to the foreground.
        toolbar.setTitle(folderName);

    }

    @Override
    protected void onPause() {

        super.onPause();
    }


    @Override
    public void onBackPressed() {
        // super runs first and finishes the activity; a loaded interstitial is then shown, and its
        // dismissal calls finish and reloads the ad.
        super.onBackPressed();

        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            finish();
        }


    }






    /**
     * Takes a View, matching the signature of a click handler; it shows a loaded interstitial
     * directly and otherwise falls back to onBackPressed.
     */
    public void _onBackPressed(View view) {

        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            onBackPressed();
        }


    }
}
