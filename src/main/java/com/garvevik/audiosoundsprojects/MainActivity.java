/*
 * Main player screen: it picks a sound by pack number and list position, then shows the sound's
 * cover image and description, plus either play controls or a download prompt. Which one depends
 * on whether the sound is bundled as a raw resource or already downloaded to the app's music
 * folder. Missing sounds are fetched with DownloadManager, a background thread polls their
 * progress, and the completion broadcast refreshes the UI. Playback runs through a bound
 * SoundPlayerService, with audio focus, becoming-noisy and wallpaper broadcasts driving pause,
 * resume and selection changes. A similar-apps JSON, refetched when missing or older than seven
 * days, fills four navigation drawer entries. onCreate registers four receivers, requests focus
 * and binds the service, and onDestroy undoes each of these, so the two must stay paired.
 */
package com.garvevik.audiosoundsprojects;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import shared.ArrayIds;
import shared.BoolIds;
import shared.DrawableIds;
import shared.LayoutIds;
import i4.SimilarAppsParser;
import shared.StringIds;
import shared.StyleIds;
import shared.ViewIds;
import store.BillingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * This {@link MainActivity} allow to select and listen sounds
 */
public class MainActivity extends SoundPlayerActivity implements AudioManager.OnAudioFocusChangeListener {
    private static String logTag = "ZDNPLX_MAIN";
    /**
     * True while the cover image is shown and the description hidden; descriptionToggleListener
     * flips it together with both views' visibility.
     */
    private boolean descriptionVisible = true;
    /**
     * Resolved in onCreate from the drawable named "d00"; it is the last fallback in
     * updateCoverImage and is 0 if no such drawable exists.
     */
    private int defaultImageResId;

    /**
     * Holds only the id of the latest similar-apps JSON download; downloadCompleteReceiver
     * compares against it to tell that download apart from sound downloads.
     */
    private long downloadId = 0;
    /**
     * Filled by startDownload before polling starts, so pollDownloadProgress can find which list
     * position a download belongs to and move the bar only while that sound is selected.
     */
    private HashMap<Long, Integer> downloadIdToPosition = new HashMap<>();
    private LinearLayout playControlsLayout;
    private LinearLayout downloadPromptLayout;
    private ProgressBar downloadProgress;
    private RelativeLayout touchLayout;

    private DownloadManager downloadManager = null;
    private AudioManager audioManager;
    private BroadcastReceiver noisyReceiver;
    /**
     * Set only when a focus loss paused playback, so a later focus gain resumes playback the user
     * had running, not playback the user paused.
     */
    private boolean pausedByFocusLoss = false;
    protected ImageButton downloadButton;
    protected ImageButton removeButton;
    protected ImageButton soundListButton;
    protected ImageButton descriptionButton;


    /**
     * Every completed download arrives here and is split by id: a match with downloadId is the
     * JSON, and any other id is handled as a sound download.
     */
    BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long currentId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == currentId) {
                Log.d(logTag, "Download Manager onCompleteJson, intent = " + intent.getAction());
                File jsonDirectory = MainActivity.this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (jsonDirectory != null) {
                    // The timestamp is written before the file check; isJsonFileNew measures the
                    // file's age from it.
                    preferences.edit().putLong(similarAppsUpdatedKey,
                            Calendar.getInstance().getTimeInMillis()).apply();
                    File jsonFile = new File(jsonDirectory.getAbsolutePath(), "similarapps.json");
                    if (jsonFile.exists()) {
                        setupNavigationView(jsonFile);
                    }
                }
            } else {
                Log.d(logTag, "Download Manager onComplete, intent = " + intent.getAction());
                // Resetting the bar and then calling refreshUi re-runs updateDownloadState, which
                // now finds the file and swaps the download prompt for the play controls.
                downloadProgress.setProgress(0);
                refreshUi();
                updateProgress();
                Toast.makeText(context, getString(StringIds.download_completed), Toast.LENGTH_SHORT).show();
            }
        }
    };

    BroadcastReceiver notificationClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(logTag, "onNotificationClick");
        }
    };

    /**
     * Replaces the current pack and position with the values carried in the broadcast extras, then
     * redraws the screen for the new selection; an intent without extras is ignored.
     */
    private BroadcastReceiver wallpaperUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    positionInList = bundle.getInt(SoundPlayerActivity.wallpaperPositionExtra);
                    packNumber = bundle.getInt(SoundPlayerActivity.wallpaperPackExtra);
                    refreshUi();

                }
            }
        }
    };

    private View.OnClickListener contextMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openContextMenu(v);
        }
    };

    /**
     * Flips loop mode and the button background. If the bound service is playing, it passes the
     * current position, pack and online flag to playPack again so playback goes on under the new
     * mode value.
     */
    private void toggleMode(View v) {
        if (modeOn) {
            modeOn = false;
            modeButton.setBackgroundResource(DrawableIds.progress_loop_cancel);
            Toast.makeText(getApplicationContext(),
                    getResources().getString(StringIds.loop_mode_off), Toast.LENGTH_LONG).show();
        } else {
            modeOn = true;
            modeButton.setBackgroundResource(DrawableIds.progress_loop);
            Toast.makeText(getApplicationContext(),
                    getResources().getString(StringIds.loop_mode_on), Toast.LENGTH_LONG).show();
        }
        // mediaService is only dereferenced when the service is bound; before onServiceConnected
        // runs it may still be null.
        if (isServiceBound && mediaService.isPlaying()) {
            mediaService.playPack(positionInList, packNumber, isOnline);
        }
    }

    static long getDownloadId(MainActivity mainActivity) {
        return mainActivity.downloadId;
    }


    private View.OnClickListener modeToggleListener = v -> {
        toggleMode(v);
    };

    /**
     * Runs only when external storage is mounted. Any old similarapps.json is deleted first so the
     * new download can take the fixed name that loadSimilarApps and the completion receiver look
     * for.
     */
    private void downloadSimilarAppsJson(String jsonFileUrl) {
        Log.d(logTag, "downloadJSONFile");
        Uri uri = Uri.parse(jsonFileUrl);
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // make sure the directory exists
            Environment.getExternalStorageDirectory().mkdirs();
            File jsonDirectory = MainActivity.this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (jsonDirectory != null) {
                File jsonFile = new File(jsonDirectory.getAbsolutePath(), "similarapps.json");
                if (jsonFile.exists()) {
                    jsonFile.delete();
                }
                DownloadManager.Request request =
                        new DownloadManager.Request(uri).setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                                | DownloadManager.Request.NETWORK_MOBILE)
                                .setAllowedOverRoaming(false)
                                .setDestinationInExternalFilesDir(getApplicationContext(),
                                        Environment.DIRECTORY_DOWNLOADS,
                                        "similarapps.json"
                                );

                // Keeping the id is what lets downloadCompleteReceiver recognise this download;
                // enqueuing again overwrites it, so only the latest JSON request is matched.
                downloadId = downloadManager.enqueue(request);
            }
        }
    }

    /**
     * Decides whether the cached JSON is recent enough. If no timestamp was stored, updated
     * defaults to today and the age is 0 days, so the file counts as new. Days come from integer
     * division, so 7 days 23 hours gives 7 and still counts as new. A gap of 691,200,000 ms gives
     * 8 days and returns false.
     */
    private boolean isJsonFileNew(){
        boolean isNew = true;
        long today =   Calendar.getInstance().getTimeInMillis();
        Log.d(logTag, "jsonFileIsNew today= " + today);
        long updated = preferences.getLong(similarAppsUpdatedKey, today);
        long days = (today - updated) / 1000 / 60 / 60 / 24;
        Log.d(logTag, "jsonFileIsNew days= " + days);
        if (days > 7){ isNew = false; }
        return isNew;
    }


    /**
     * which is the index of the tapped item in the same string array the dialog was built from, so
     * it maps straight to positionInList.
     */
    private void onSoundSelected(DialogInterface dialog, int which){
        dialog.dismiss();
        positionInList = which;
        changeSound();
    }


    /**
     * Builds a single-choice list from the current pack's sound names with the current position
     * checked; picking any item goes through onSoundSelected.
     */
    private void showSoundListDialog(View v) {
        String[] soundsArray = getResources().getStringArray(soundArrayId);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setSingleChoiceItems(soundsArray, positionInList, (dialog, which) -> {
            onSoundSelected(dialog, which);
        });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Confirming the favorites-limit dialog leads to the remove-ads purchase check, since buying
     * it lifts the three-favorite limit in addRemoveFavorites.
     */
    private void onLimitDialogConfirmed(DialogInterface dialog, int which){
        showRemoveAdsPurchase();
    }

    private View.OnClickListener soundListListener = v -> {
        showSoundListDialog(v);
    };

    /**
     * This runs on a background thread and loops, querying with no pause, until the status is
     * STATUS_SUCCESSFUL or STATUS_FAILED, or the download is removed.
     */
    private void pollDownloadProgress(long downloadId){
        boolean downloading = true;
        while (downloading) {
            DownloadManager.Query downloadQuery = new DownloadManager.Query();
            downloadQuery.setFilterById(downloadId);
            if (downloadManager != null) {
                Cursor cursor = downloadManager.query(downloadQuery);
                if (cursor != null) {
                    // An empty cursor means the download has been cancelled or removed.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        break;
                    }
                    // Both counts fall back to defaults, 0 downloaded and 1 total, so a missing
                    // column gives 0% instead of a division by zero.
                    int downloaded = 0;
                    int downloadedColumnIndex = -1;
                    try {
                        downloadedColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.d("ZDNPLX", "ArrayIndexOutOfBoundsException cursor.getColumnIndex");
                    }

                    if (downloadedColumnIndex != -1) {
                        downloaded = cursor.getInt(downloadedColumnIndex);
                    }

                    int total = 1;
                    int totalColumnIndex = -1;
                    try {
                        totalColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.d("ZDNPLX", "ArrayIndexOutOfBoundsException cursor.getColumnIndex");
                    }

                    if (totalColumnIndex != -1) {
                        total = cursor.getInt(totalColumnIndex);
                    }

                    // The loop flag is cleared but this pass still finishes, so the final progress
                    // value, 100 on success, is still pushed to the bar.
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                        downloading = false;
                    }

                    // Multiplying by 100L promotes the math to long so large byte counts don't
                    // overflow int. For example, 2,500,000 of 10,000,000 bytes gives 250,000,000 /
                    // 10,000,000 = 25.
                    final int dl_progress = total != 0 ? (int) ((downloaded * 100L) / total) : 0;
                    // Compares against the position the download was started for, so switching to
                    // another sound stops this download from moving the shared bar.
                    int posInt = downloadIdToPosition.get(downloadId);
                    if (posInt == positionInList){
                        downloadProgress.setProgress(dl_progress);
                    }


                    cursor.close();
                }
            }
        }
    }

    /**
     * Fills the drawer from the downloaded JSON. The rating item is retitled after more than three
     * launches, and one random icon, ic_similar1 to ic_similar4, is shared by all four entries.
     * The parser picks up to four apps into similarAppsById, keyed by id with titles as values.
     * The entries are set in key-set order only when four apps come back; with fewer, the menu is
     * left unchanged.
     */
    private void setupNavigationView(File jsonFile) {
        Log.d(logTag, "setupNavigationView");
        NavigationView navigationView = findViewById(ViewIds.nav_view);
        Menu m = navigationView.getMenu();
        if (launchCount > 3) {
            MenuItem ratingItem = m.findItem(ViewIds.nav_rate);
            ratingItem.setTitle(getString(StringIds.rate_title));
        }
        int iconIndex = new Random().nextInt(4) + 1;
        int similarIconId = getResources().getIdentifier("ic_similar" + iconIndex,
                "drawable", getPackageName());

        SimilarAppsParser mySimilarAppsParser = new SimilarAppsParser();
        int itemsNum = 4;
        similarAppsById = mySimilarAppsParser.pickApps(
                mySimilarAppsParser.parseApps(mySimilarAppsParser.readJson(jsonFile)), itemsNum);
        List<String> similarAppIds = new ArrayList<>(similarAppsById.keySet());


        if (similarAppsById.size() >= itemsNum) {
            m.findItem(ViewIds.nav_similar_1).setTitle(similarAppsById.get(similarAppIds.get(0)));
            m.findItem(ViewIds.nav_similar_1).setIcon(similarIconId);

            m.findItem(ViewIds.nav_similar_2).setTitle(similarAppsById.get(similarAppIds.get(1)));
            m.findItem(ViewIds.nav_similar_2).setIcon(similarIconId);

            m.findItem(ViewIds.nav_similar_3).setTitle(similarAppsById.get(similarAppIds.get(2)));
            m.findItem(ViewIds.nav_similar_3).setIcon(similarIconId);

            m.findItem(ViewIds.nav_similar_4).setTitle(similarAppsById.get(similarAppIds.get(3)));
            m.findItem(ViewIds.nav_similar_4).setIcon(similarIconId);
        }
    }

    /**
     * Uses the cached JSON when it exists and isJsonFileNew says it is fresh; otherwise it starts
     * a download, and downloadCompleteReceiver calls setupNavigationView once the file arrives.
     * Nothing happens if the external files directory is unavailable.
     */
    private void loadSimilarApps(){
        File jsonDirectory = MainActivity.this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if(jsonDirectory != null) {
            File jsonFile = new File(jsonDirectory.getAbsolutePath(), "similarapps.json");
            Log.d(logTag, "jsonFile = " + jsonFile.getAbsolutePath());
            if (jsonFile.exists() && isJsonFileNew()) {
                setupNavigationView(jsonFile);
            } else {
                downloadSimilarAppsJson(getString(StringIds.similar_apps_url));
            }
        }
    }

    /**
     * Sets mediaService and isServiceBound once binding completes; the rest of the class checks
     * isServiceBound or mediaService before calling into the service.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            SoundPlayerService.LocalBinder binder = (SoundPlayerService.LocalBinder) service;
            mediaService = binder.getService();
            isServiceBound = true;
        }

        public void onServiceDisconnected(ComponentName arg0) {
            isServiceBound = false;
        }
    };



    @Override
    public void onAudioFocusChange(int focusChange) {
        // AudioManager focus-loss codes, including transient and can-duck losses, are negative and
        // gain codes are positive, so every kind of loss pauses.
        if (focusChange <= 0) {
            // Focus lost: pause playback
            if (mediaService != null && mediaService.isPlaying() && !pausedByFocusLoss) {
                Log.d(logTag, "onAudioFocusChange LOSS -> PAUSE");
                pausedByFocusLoss = true;
                // Pausing and resuming both go through the play button's own click handler, so
                // icon and playback state change exactly as on a user tap.
                playButton.performClick();
            }
        } else { // focusChange > 0
            // Focus regained: resume playback paused by the loss
            if (mediaService != null && !mediaService.isPlaying() && pausedByFocusLoss) {
                Log.d(logTag, "onAudioFocusChange GAIN -> PLAY");
                pausedByFocusLoss = false;
                playButton.performClick();
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(ViewIds.drawer_layout);
        // Back closes an open navigation drawer first and only leaves the activity when the drawer
        // is already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeAds();

        // Position and pack are restored from the keys onDestroy writes, and they must be set
        // before soundArrayId is derived from packNumber.
        positionInList = preferences.getInt(SoundPlayerActivity.positionKey, 0);
        packNumber = preferences.getInt(SoundPlayerActivity.packKey, 0);
        defaultImageResId = getResources().getIdentifier("d00",
                "drawable", getPackageName());

        Log.d("ZDNPLX", "onCreate packNumber=" + packNumber + " positionInList=" + positionInList);

        // Pack numbers are 0-based but array names are 1-based: packNumber 0 resolves
        // "sounds_array1"; getIdentifier returns 0 if the array is missing.
        soundArrayId = getResources().getIdentifier("sounds_array" + (packNumber + 1),
                "array", getPackageName());

        ConnectivityCheckTask connectionCheckTask = new  ConnectivityCheckTask();
        connectionCheckTask.execute();

        HashSet<String> set = new HashSet<>(100);
        // The set from getStringSet is copied because SharedPreferences forbids modifying the
        // returned instance, and favorites is changed in place later.
        favorites = new HashSet<>(preferences.getStringSet("favorites", set));
        downloadButton = findViewById(ViewIds.downloadButton);
        removeButton = findViewById(ViewIds.removeButton);
        removeButton.setOnClickListener(v -> removeDownloadedPack());
        soundListButton = findViewById(ViewIds.soundListButton);
        descriptionButton = findViewById(ViewIds.descriptionButton);
        downloadProgress = findViewById(ViewIds.downloadProgress);
        modeButton = findViewById(ViewIds.modeButton);
        modeButton.setOnClickListener(modeToggleListener);

        if (modeOn) {
            modeButton.setBackgroundResource(DrawableIds.progress_loop);
        } else {
            modeButton.setBackgroundResource(DrawableIds.progress_loop_cancel);
        }

        soundListButton.setOnClickListener(soundListListener);
        descriptionButton.setOnClickListener(descriptionToggleListener);
        playControlsLayout = findViewById(ViewIds.play_controls_layout);
        downloadPromptLayout = findViewById(ViewIds.download_prompt_layout);

        touchLayout = findViewById(ViewIds.touch_layout);
        touchLayout.setOnTouchListener(new PreviousSwipeListener(this));

        coverImage = findViewById(ViewIds.cover_image);
        coverImage.setOnTouchListener(new ImageSwipeListener(this));

        descriptionText = findViewById(ViewIds.descriptionText);
        descriptionText.setMovementMethod(new ScrollingMovementMethod());

        // Draws the restored selection once all views above are looked up, since refreshUi touches
        // the cover, description, buttons and layouts.
        refreshUi();

        // get the Download Manager
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        // Broadcast receiver for DownlaodManager
        registerReceiver(downloadCompleteReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        registerReceiver(notificationClickReceiver,
                new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));

        loadSimilarApps();

        IntentFilter localIntentFilter = new IntentFilter("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT");
        // Each receiver registered here is unregistered in onDestroy; adding one without a
        // matching unregister would leak it.
        localIntentFilter.setPriority(5);
        registerReceiver(wallpaperUpdateReceiver, localIntentFilter);

        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        actionFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Phone-state broadcasts are also delivered to NoisyAudioReceiver, but it acts only on
        // ACTION_AUDIO_BECOMING_NOISY.
        noisyReceiver = new NoisyAudioReceiver();
        registerReceiver(noisyReceiver, actionFilter);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Registers this activity as the focus listener, so onAudioFocusChange handles later
        // losses and gains until onDestroy abandons focus.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Binding completes asynchronously, so isServiceBound is still false on the next line during
        // a fresh create.
        bindService(new Intent(this, SoundPlayerService.class), playerConnection, Context.BIND_AUTO_CREATE);
        if (isServiceBound && mediaService.isPlaying()) {
            playButton.setBackgroundResource(DrawableIds.ic_pause);
        }
        updateProgress();
        showRatingDialog(4);
        showRemoveAdsSuggestion();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the selection under the keys onCreate reads, so the next launch reopens the same
        // pack and sound.
        preferences.edit().putInt(SoundPlayerActivity.positionKey, positionInList)
                .putInt(SoundPlayerActivity.packKey, packNumber).apply();
        // The service is stopped and unbound only when it was bound; isServiceBound is cleared
        // right away because onServiceDisconnected is not called for a normal unbind.
        if (isServiceBound) {
            mediaService.stopPlayback();
            unbindService(playerConnection);
            isServiceBound = false;
        }

        if (touchLayout.getBackground() != null){
            // Detaching the background drawable's callback and removing child views drops their
            // references back to this activity's views.
            touchLayout.getBackground().setCallback(null);}
        touchLayout.removeAllViews();

        audioManager.abandonAudioFocus(this);

        unregisterReceiver(wallpaperUpdateReceiver);
        unregisterReceiver(noisyReceiver);
        unregisterReceiver(downloadCompleteReceiver);
        unregisterReceiver(notificationClickReceiver);
    }

    /**
     * Swaps the cover image and the description text, so exactly one of them is visible at any
     * time.
     */
    private View.OnClickListener descriptionToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (descriptionVisible) {
                coverImage.setVisibility(View.GONE);
                descriptionText.setVisibility(View.VISIBLE);
                descriptionVisible = false;
            } else {
                coverImage.setVisibility(View.VISIBLE);
                descriptionText.setVisibility(View.GONE);
                descriptionVisible = true;
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("ZDNPLX", "onNewIntent intent = " + intent.getExtras());
        setIntent(intent);
        ConnectivityCheckTask connectionCheckTask = new  ConnectivityCheckTask();
        connectionCheckTask.execute();
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String activity = extras.getString("activity");
            // Only intents tagged as coming from ContentActivity switch pack: position goes back
            // to 0, and if the service is bound the old player is released and the new pack starts
            // with the pause icon shown.
            if (activity != null && activity.equals("ContentActivity")) {
                packNumber = extras.getInt(ContentActivity.packNumberExtra, 0);
                positionInList = 0;
                if (isServiceBound) {
                    mediaService.releasePlayer();
                    playButton.setBackgroundResource(DrawableIds.ic_pause);
                    mediaService.playPack(positionInList, packNumber, isOnline);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each handled item returns true to consume the event; other ids go to the superclass.
        if(id == ViewIds.action_timer){
            showTimerDialog(null);
            return true;
        }

        if (id == ViewIds.action_remove_ads){
            showRemoveAdsPurchase();
            return true;
        }

        if (id == ViewIds.action_phone_remove){
            removeDownloadedPack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the remove item only when the current sound's file exists in the music directory; if
     * that directory is unavailable, the item's visibility is left unchanged.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        File musicDirectory = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (musicDirectory != null) {
            String DIR_SDCARD = musicDirectory.toString();
            // File names are 1-based: pack 0 at position 2 becomes "pack1s3" followed by the sound
            // file extension.
            File file = new File(DIR_SDCARD + "/pack" + (packNumber + 1) + "s" + (positionInList + 1) + getString(StringIds.sound_file_extension));
            Log.d("ZDNPLX", "File " + file.toString() + " exist: " + file.exists());
            if (file.exists()) {
                menu.findItem(ViewIds.action_phone_remove).setVisible(true);
            } else {
                menu.findItem(ViewIds.action_phone_remove).setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void setupContentView(){
        // The flag is set before the layout is inflated and is left for the superclass to read.
        customLayoutEnabled = true;
        setContentView(LayoutIds.activity_player_main);
    }

    @Override
    public void showContent(View v){
        Intent intent = new Intent(this, ContentActivity.class);
        intent.putExtra(ContentActivity.packNumberExtra, packNumber);
        startActivity(intent);
        Random random = new Random();
        // The condition holds for 0, 6, and so on up to 996, which is 167 of the 1000 possible
        // values, so about one in six opens shows an interstitial.
        if (random.nextInt(1000) % 6 == 0){
            showInterstitialAd();
        }
    }

    /**
     * No purchase screen is opened here: the billing result for the purchase key is stored through
     * savePremiumStatus.
     */
    @Override
    public void showRemoveAdsPurchase() {
        // The store's billing answers whether the remove-ads purchase is made.
        savePremiumStatus(getString(StringIds.purchase_key), BillingUtils.hasPurchase(getString(StringIds.purchase_key)));
    }

    public void showTimerDialog(View v) {
        // Uses Activity's managed-dialog API, which builds the dialog in onCreateDialog for id 0.
        showDialog(0);
    }

    public void startDownload(View v) {
        File musicDirectory = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (musicDirectory != null) {
            String DIR_SDCARD = musicDirectory.toString();
            // Progress updates are stopped before a download begins.
            handler.removeCallbacks(progressUpdater);
            File file = new File(DIR_SDCARD + "/pack" + (packNumber + 1) + "s" + (positionInList + 1) + getString(StringIds.sound_file_extension));
            String sound = getString(StringIds.download_description);
            // The notification title falls back to the generic description when soundArrayId is 0
            // or the position is outside the array.
            if (soundArrayId > 0 && positionInList >= 0 && positionInList < getResources().getStringArray(soundArrayId).length) {
                sound = getResources().getStringArray(soundArrayId)[positionInList];
            }

            // An existing file means the sound is already downloaded, so nothing is enqueued.
            if (!file.exists()) {
                Uri uri = Uri.parse(getString(StringIds.download_base_url) +
                        getString(StringIds.download_path) + "pack" + (packNumber + 1) + "s" + (positionInList + 1) + getString(StringIds.sound_file_extension));
                Environment.getExternalStorageDirectory().mkdirs();
                Log.d("ZDNPLX", "uri = " + uri);
                // enqueue file with the download service

                DownloadManager.Request request =
                        new DownloadManager.Request(uri).setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                                | DownloadManager.Request.NETWORK_MOBILE)
                                .setAllowedOverRoaming(false).setTitle(sound)
                                .setDescription(getString(StringIds.download_description))
                                .setDestinationInExternalFilesDir(getApplicationContext(),
                                        Environment.DIRECTORY_MUSIC,
                                        "pack" + (packNumber + 1) + "s" + (positionInList + 1) + getString(StringIds.sound_file_extension));


                long thisDownloadId = downloadManager.enqueue(request);
                // The id-to-position entry must exist before the polling thread starts, because
                // pollDownloadProgress looks it up on every pass.
                downloadIdToPosition.put(thisDownloadId, positionInList);
                downloadButton.setVisibility(View.INVISIBLE);
                downloadProgress.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(),
                        "Start download file " + getResources().getStringArray(soundArrayId)[positionInList],
                        Toast.LENGTH_SHORT).show();
                startProgressPolling(thisDownloadId);
            }
        }
    }

    public void showFavoritesLimitDialog(Context context, String message) {
        new AlertDialog.Builder(context, StyleIds.DialogTheme)
                .setTitle(StringIds.favorites_limit_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    onLimitDialogConfirmed(dialog, which);
                })
                .create()
                .show();
    }

    /**
     * Favorite keys are 0-based, unlike file names: pack 0 at position 2 is "pack0s2". Removing is
     * always allowed. Adding is allowed while fewer than three are stored or remove-ads is
     * purchased, so a fourth attempt without the purchase shows the limit dialog. The set is saved
     * after every call, even when unchanged.
     */
    public void addRemoveFavorites(View v) {
        if (favorites.contains("pack" + packNumber + "s" + positionInList)) {
            favorites.remove("pack" + packNumber + "s" + positionInList);
            v.setBackgroundResource(DrawableIds.ic_favorite_border);
            Toast.makeText(getApplicationContext(),
                    getString(StringIds.favorite_removed),
                    Toast.LENGTH_SHORT).show();
        } else {
            if (favorites.size() < 3 || isRemoveAdsPurchased()) {
                favorites.add("pack" + packNumber + "s" + positionInList);
                v.setBackgroundResource(DrawableIds.ic_favorite);
                Toast.makeText(getApplicationContext(),
                        getString(StringIds.favorite_added),
                        Toast.LENGTH_SHORT).show();
            } else {
                showFavoritesLimitDialog(this,getString(StringIds.favorites_limit_message));
            }
        }
        preferences.edit().putStringSet("favorites", favorites).apply();
    }

    /**
     * Deletes only the current sound's downloaded file and drops its favorite entry too. The
     * refresh then shows the download prompt unless the sound is bundled as a raw resource.
     */
    public void removeDownloadedPack() {
        File musicDirectory = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (musicDirectory != null) {
            String DIR_SDCARD = musicDirectory.toString();
            File file = new File(DIR_SDCARD + "/pack" + (packNumber + 1) + "s" + (positionInList + 1) + getString(StringIds.sound_file_extension));
            if (file.exists()) {
                if (favorites.contains("pack" + packNumber + "s" + positionInList)) {
                    favorites.remove("pack" + packNumber + "s" + positionInList);
                    preferences.edit().putStringSet("favorites", favorites).apply();
                }
                file.delete();
                Toast.makeText(getApplicationContext(),
                        getResources().getStringArray(soundArrayId)[positionInList] + " removed from phone",
                        Toast.LENGTH_LONG).show();
                refreshUi();
            }
        }
    }

    /**
     * Starts from the idle state, download button shown and bar hidden. A bundled raw resource
     * such as "pack1s3" always counts as playable; otherwise the downloaded file decides between
     * play controls and the download prompt. The no-internet dialog appears only when neither
     * exists and the device is offline.
     */
    private void updateDownloadState() {
        downloadButton.setVisibility(View.VISIBLE);
        downloadProgress.setVisibility(View.INVISIBLE);
        File musicDirectory = this.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (musicDirectory != null) {
            String dirSd = musicDirectory.toString();
            int resId = getResources().getIdentifier("pack" + (packNumber + 1) + "s" + (positionInList + 1),
                    "raw", getPackageName());
            File file = new File(dirSd + "/pack" + (packNumber + 1) + "s" + (positionInList + 1)
                    + getString(StringIds.sound_file_extension));
            if (resId == 0) {
                if (file.exists()) {
                    downloadPromptLayout.setVisibility(View.GONE);
                    playControlsLayout.setVisibility(View.VISIBLE);
                    removeButton.setVisibility(View.VISIBLE);
                } else {
                    downloadPromptLayout.setVisibility(View.VISIBLE);
                    playControlsLayout.setVisibility(View.GONE);
                    removeButton.setVisibility(View.INVISIBLE);

                }
            } else {
                downloadPromptLayout.setVisibility(View.GONE);
                playControlsLayout.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.VISIBLE);
            }
            if (resId == 0 && !file.exists() && !isOnline) {
                showNoInternetDialog();
            }
        }
    }

    /**
     * Tries the sound's own cover, for example "pack1d3", then the pack cover "pack1d00", then the
     * global default from onCreate.
     */
    private void updateCoverImage(){
        int imageResId = getResources().getIdentifier("pack" + (packNumber + 1) + "d" + (positionInList + 1),
                "drawable", getPackageName());
        if (imageResId == 0){
            imageResId = getResources().getIdentifier("pack" + (packNumber + 1) + "d00",
                    "drawable", getPackageName());
        }
        if (imageResId == 0) { imageResId = defaultImageResId; }
        coverImage.setImageResource(imageResId);
    }

    private void updateDescriptionText() {
        // Descriptions are indexed by position only, not by pack; the text is updated only when
        // the has_descriptions flag is true and the position is within the array.
        if (getResources().getBoolean(BoolIds.has_descriptions)
                && positionInList >= 0 && positionInList < getResources().getStringArray(ArrayIds.descriptions).length) {
            descriptionText.setText(getResources().getStringArray(ArrayIds.descriptions)[positionInList]);
            // Resets the scroll set by ScrollingMovementMethod so a new description starts at its
            // top.
            descriptionText.scrollTo(0,0);
        }
    }

    @Override
    protected void refreshUi() {
        // The superclass part runs first, then this class's cover, description and download views.
        super.refreshUi();
        updateCoverImage();
        updateDescriptionText();
        updateDownloadState();
    }

    public void startProgressPolling(long downloadId){
        // One thread per download, each looping on its own id until that download finishes or
        // disappears.
        new Thread(() -> {
            pollDownloadProgress(downloadId);
        }).start();
    }

    public class NoisyAudioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pause playback if Bluetooth, unplugged from headphones etc
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                // Pauses the service directly rather than through the play button, so
                // pausedByFocusLoss is left untouched.
                playButton.setBackgroundResource(DrawableIds.ic_play);
                // This assumes the service connection has already set mediaService.
                mediaService.pausePlayback();
            }
        }
    }
}
