/*
 * Abstract base activity for a sound player screen: it sets up the toolbar, navigation drawer,
 * transport buttons and seek bar, and keeps the current pack index and position in that pack. It
 * drives a SoundPlayerService through mediaService, and most calls to it are guarded by
 * isServiceBound. While the activity is resumed, a one-second loop on handler polls the service to
 * update the time labels and seek bar. Navigation calls nextSound or previousSound, which change
 * the indices and then call changeSound to refresh the UI and restart or release playback. A
 * CountDownTimer sleep timer, a socket-based online check, launch counting, rating and remove-ads
 * prompts share the SharedPreferences loaded in onCreate.
 */
package com.garvevik.audiosoundsprojects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import shared.MenuIds;
import shared.StringIds;
import shared.StyleIds;
import shared.TimeUtils;
import shared.ArrayIds;
import shared.BoolIds;
import shared.DialogIds;
import shared.DrawableIds;
import shared.ViewIds;
import shared.IntegerIds;

import prefs.PrefsHelper;
import rating.DialogBuilder;
import store.BillingUtils;
import store.StoreUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class SoundPlayerActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    public static String wallpaperPositionExtra = "WALLPAPER_POSITION";
    public static String wallpaperPackExtra = "WALLPAPER_PACK";
    public static String positionKey = "SOUND_POSITION";
    public static String packKey = "SOUND_PACK";
    protected static String launchNumberKey = "LAUNCH_NUMBER";
    protected static String controlLaunchNumberKey = "CONTROL_LAUNCH_NUMBER";
    public static String similarAppsUpdatedKey = "JSON_FILE_DOWNLOADED";
    public static String firstLaunchDateKey = "FIRST_LAUNCH_DATE";
    public static String lastSuggestionRemoveAdsDateKey = "LAST_SUGGESTION_REMOVE_ADS_DATE";
    public static String timerMinuteKey = "TIMER_MINUTE";
    public static String timerHourKey = "TIMER_HOUR";
    public static String connectivityHostKey = "CONNECTIVITY_HOST";
    public static String connectivityPortKey = "CONNECTIVITY_PORT";
    protected Handler handler = new Handler();
    protected ImageButton playButton;
    protected ImageButton shareButton;
    protected ImageButton timerButton;
    protected ImageButton favoriteButton;
    protected ImageButton modeButton;
    protected ImageButton nextButton;
    protected ImageButton previousButton;
    protected ImageButton volumeButton;
    protected TextView positionText;
    protected TextView durationText;
    protected TextView soundNameView;
    protected TextView descriptionText;
    protected ImageView coverImage;
    private SeekBar progressBar;
    protected boolean isServiceBound;
    protected SoundPlayerService mediaService;
    protected SharedPreferences preferences;
    protected int launchCount = 1; // used for the suggestion to remove ads
    protected int launchCountLimit = 3; // used for the suggestion to remove ads
    protected int positionInList = 0;
    protected int packNumber = 0;
    /**
     * Resource id of the current pack's string array, resolved from the name "sounds_array" +
     * (packNumber + 1), so pack 0 maps to "sounds_array1"; it is refreshed in updateSoundTitle and
     * previousSound.
     */
    protected int soundArrayId = 0;
    protected HashMap<String, String> similarAppsById = new HashMap<>();
    /**
     * Passed to the service with every prepareAndGetDuration call, both from the progress loop and
     * from the seek bar.
     */
    protected boolean modeOn = true;
    /**
     * Holds keys shaped as "pack" + packNumber + "s" + positionInList; it is reloaded from
     * preferences on every onResume.
     */
    protected Set favorites;
    protected TimePickerDialog timePickerDialog;
    protected int selectedHour;
    protected int selectedMinute;
    /**
     * Only read in this class, so unless something sets it, the seconds part of the timer title
     * stays at 00.
     */
    protected int selectedSecond;
    protected SleepTimer sleepTimer;
    /**
     * Written by ConnectivityCheckTask on its background thread and read by the playback calls on
     * the UI thread; it starts as true before any check has run.
     */
    protected boolean isOnline = true;
    /**
     * Counts sound changes made through changeSound and sets how often an interstitial ad is
     * shown.
     */
    private int clickCount = 0;
    protected boolean isPurchased = false;
    protected boolean isPremiumTrial = false;
    protected String logTag = "ZDNPLX_MAIN";

    @Override
    public boolean isRemoveAdsPurchased() {
        // Ads count as removed if any one of the three sources says so: the in-memory purchase
        // flag, the premium trial flag, or a stored purchase under the purchase_key string.
        return isPurchased || isPremiumTrial || BillingUtils.hasPurchase(getString(StringIds.purchase_key));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        preferences = PrefsHelper.getPreferences(this);

        // Defaults apply on the first run; onDestroy writes all four values back, so later
        // launches restore the last timer selection.
        launchCount = preferences.getInt(launchNumberKey, 1);
        launchCountLimit = preferences.getInt(controlLaunchNumberKey, 3);

        selectedMinute = preferences.getInt(timerMinuteKey, 15);
        selectedHour = preferences.getInt(timerHourKey, 0);

        // save only the first launch date in order to count from that date to ask to remove ads
        long firstLaunchDateNumber = preferences.getLong(firstLaunchDateKey, -1);
        // -1 marks "never stored", so only the very first launch writes the date, and later
        // launches keep it.
        if (firstLaunchDateNumber == -1) {
            preferences.edit().putLong(firstLaunchDateKey, Calendar.getInstance().getTimeInMillis()).apply();
        }

        // Code for Navigation Menu
        DrawerLayout drawer = findViewById(ViewIds.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, StringIds.navigation_drawer_open, StringIds.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(ViewIds.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        MenuItem myMenuItem = navigationView.getMenu().findItem(ViewIds.nav_content);
        // With exactly one sound pack, the content item and the pack buttons below are hidden,
        // because there is no other pack to switch to.
        myMenuItem.setVisible(getResources().getStringArray(ArrayIds.sound_packs).length != 1);

        ImageButton buttonNext = this.findViewById(ViewIds.next_pack_button);
        buttonNext.setVisibility(getResources().getStringArray(ArrayIds.sound_packs).length != 1 ? View.VISIBLE : View.GONE);

        ImageButton buttonPrevious = this.findViewById(ViewIds.previous_pack_button);
        buttonPrevious.setVisibility(getResources().getStringArray(ArrayIds.sound_packs).length != 1 ? View.VISIBLE : View.GONE);

        soundNameView = findViewById(ViewIds.sound_name);
        positionText = findViewById(ViewIds.current_position);
        durationText = findViewById(ViewIds.total_duration);

        favoriteButton = this.findViewById(ViewIds.favorite_button);
        // INVISIBLE keeps the favorite button's space in the layout, while the volume button below
        // uses GONE and gives up its space.
        favoriteButton.setVisibility(getResources().getBoolean(BoolIds.show_favorite_button) ? View.VISIBLE : View.INVISIBLE);
        playButton = this.findViewById(ViewIds.play_button);
        playButton.setOnClickListener(playClickListener);

        nextButton = this.findViewById(ViewIds.next_button);
        nextButton.setOnClickListener(nextClickListener);
        previousButton = this.findViewById(ViewIds.previous_button);
        previousButton.setOnClickListener(previousClickListener);
        timerButton = this.findViewById(ViewIds.timer_button);
        volumeButton = this.findViewById(ViewIds.volume_button);
        volumeButton.setVisibility(getResources().getBoolean(BoolIds.show_volume_button) ? View.VISIBLE : View.GONE);

        progressBar = findViewById(ViewIds.seek_bar);
        progressBar.setProgress(0);
        // A maximum of 100 lets the bar take the progress value computed in updateProgress and
        // converted back in onStopTrackingTouch.
        progressBar.setMax(100);
        progressBar.setOnSeekBarChangeListener(seekBarListener);

        setNavMenuVisibility();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 0 builds a dialog, and any other id gets null. With the showDialog API the
        // dialog is created once per id and then reused, so its starting time comes from
        // selectedHour and selectedMinute when it is first shown.
        switch (id) {
            case 0:
                timePickerDialog = new TimePickerDialogCustom(this, timeSetListener, selectedHour, selectedMinute, true);
                timePickerDialog.setTitle(StringIds.timer_title);
                // The dialog itself is the positive listener; a TimePickerDialog handles its own
                // positive click by reporting the picked time to timeSetListener.
                timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(StringIds.timer_set), timePickerDialog);
                timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(StringIds.timer_cancel), timerCancelListener);
                timePickerDialog.setCanceledOnTouchOutside(true);
                return timePickerDialog;
        }
        return null;
    }

    private DialogInterface.OnClickListener timerCancelListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Cancelling stops a running timer and restores the app title, but selectedHour and
            // selectedMinute stay as they were and are still saved in onDestroy.
            if (sleepTimer != null){
                sleepTimer.cancel();
                setTitle(getString(StringIds.app_name));
            }
        }
    };

    protected TimePickerDialog.OnTimeSetListener timeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                // Any running timer is replaced. Choosing 00:00 only cancels it, because no new
                // timer starts when millis is 0; the title then shows the chosen time until the
                // new timer's next tick overwrites it with the remaining time.
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    selectedHour = hour;
                    selectedMinute = minute;
                    timePickerDialog.setTitle(StringIds.timer_title);
                    long millis = toMillis(selectedHour, selectedMinute);
                    if (sleepTimer != null)
                        sleepTimer.cancel();
                    if (millis != 0) {
                        sleepTimer = new SleepTimer(millis, 1000);
                        sleepTimer.start();
                    }
                    updateTitleClock();
                }
            };

    private long toMillis(int hour, int minute){
        // Example: 1 hour 30 minutes gives (60 + 30) * 60000 = 5,400,000 ms; with picker hours up
        // to 23 the product stays within int range before it is widened to long.
        return ((hour * 60 + minute) * 60000);
    }

    /**
     * Ticks at the given interval to show the remaining time in the title; when it finishes it
     * releases the player and ends the app.
     */
    public class SleepTimer extends CountDownTimer {
        public SleepTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mediaService.releasePlayer();
            // finishAffinity closes this task's activities, and System.exit then ends the process,
            // so nothing after the timer's end runs in this app.
            finishAffinity();
            System.exit(0);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            setTitle(getString(StringIds.timer_remaining) + "  " + formatTime(millisUntilFinished));
        }
    }

    private String formatTime(long millis) {
        // Example: 3,725,000 ms gives 3725 s, which is 1 hour with 125 s left, which is 2 minutes
        // with 5 s left, so the result is "01:02:05"; hours are not limited to two digits.
        int seconds = (int) (millis / 1000);
        int hours = seconds / 3600;
        seconds = seconds - (hours * 3600);
        int minutes = seconds / 60;
        seconds = seconds - (minutes * 60);
        return twoDigits(hours) + ":" + twoDigits(minutes) + ":" + twoDigits(seconds);
    }

    private static String twoDigits(int n) {
        // Pads 0 to 9 with a leading zero, so 7 gives "07" and 12 stays "12".
        return (n >= 10) ? String.valueOf(n) : "0" + String.valueOf(n);
    }

    // show the selected timer time in the title
    private void updateTitleClock() {
        setTitle(twoDigits(selectedHour) + ":" + twoDigits(selectedMinute) + ":" + twoDigits(selectedSecond));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.main, menu);
        MenuItem item = menu.findItem(ViewIds.action_remove_ads);
        // The item stays in the inflated menu but is not shown in the action bar.
        item.setVisible(false); // hide this item in the action bar
        return true;
    }

    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayback();
        }
    };

    /**
     * The next and previous listeners are protected fields, so subclasses can attach the same
     * actions to other views.
     */
    protected View.OnClickListener nextClickListener = v -> onNextClicked(v);

    protected View.OnClickListener previousClickListener = v -> onPreviousClicked(v);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling loop and the sleep timer before saving, so no tick or poll reaches a
        // destroyed activity. The launch count is increased here, on destroy, rather than in
        // onCreate.
        handler.removeCallbacks(progressUpdater);
        if (sleepTimer != null)
            sleepTimer.cancel();
        launchCount += 1;
        preferences.edit()
                .putInt(launchNumberKey, launchCount)
                .putInt(controlLaunchNumberKey, launchCountLimit)
                .putInt(timerMinuteKey, selectedMinute)
                .putInt(timerHourKey, selectedHour)
                .apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("ZDNPLX", "onPause");
        // Removing the pending poll stops the progress loop while paused; onResume starts it again
        // through updateProgress.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If no favorites are stored, the empty set is returned and used instead. The stored set
        // is copied, as the preferences' own set must not be changed.
        favorites = new HashSet(100);
        favorites = new HashSet(preferences.getStringSet("favorites", favorites));
        // A new Handler is used here rather than handler, so removeCallbacks(progressUpdater) does
        // not cancel this delayed play button refresh.
        new Handler().postDelayed(() -> refreshPlayButtonDelayed(), 1000);
        refreshUi();
        // Starts the one-second progress loop again after onPause stopped it.
        updateProgress();
    }

    /**
     * Each run calls updateProgress, which posts this Runnable again, forming the loop that
     * onPause and the seek bar interrupt with removeCallbacks.
     */
    Runnable progressUpdater = new Runnable() {
        public void run() {
            updateProgress();
        }
    };

    /**
     * Each call posts one more run of progressUpdater. Callers therefore remove any pending post
     * first, as onPause before onResume and the seek bar listener do, so that only one loop runs.
     */
    public void updateProgress() {
        if (isServiceBound) {
            // Asking for the duration also prepares the current sound in the service, using the
            // current indices, loop flag and online flag.
            long durationMs = mediaService.prepareAndGetDuration(positionInList, packNumber, modeOn, isOnline);
            long currentMs = mediaService.getCurrentPosition();

            positionText.setText(TimeUtils.millisToTimer(currentMs));
            durationText.setText(TimeUtils.millisToTimer(durationMs));

            // The percentage is set on a bar whose maximum is 100, so for example 30 s played of a
            // 120 s sound places the thumb about a quarter of the way.
            int progressValue = TimeUtils.getProgressPercentage(currentMs, durationMs);
            progressBar.setProgress(progressValue);
        }
        // Reposted even when the service is not bound, so the labels start updating as soon as
        // binding happens.
        handler.postDelayed(progressUpdater, 1000);
    }

    private void onNextClicked(View view) {
        nextSound();
    }

    private void onPreviousClicked(View view) {
        previousSound();
    }

    protected void nextSound() {
        // end of the pack
        if (positionInList + 1 >= getResources().getStringArray(soundArrayId).length) {
            positionInList = 0; // first sound of the next pack
            packNumber = packNumber + 1;
            if (packNumber >= getResources().getStringArray(ArrayIds.sound_packs).length) {
                packNumber = 0;
            }
        } else {
            positionInList += 1;
        }
        changeSound();
    }

    private void refreshPlayButtonDelayed() {
        updatePlayButton();
    }

    /**
     * The connectivity check runs in the background, so isOnline is updated only after it
     * finishes, and the playPack call below uses the value from before this change. Playback
     * continues on the new sound only if the old one was playing; otherwise the player is released
     * and the play icon shown.
     */
    protected void changeSound() {
        ConnectivityCheckTask task = new ConnectivityCheckTask();
        task.execute();
        refreshUi();
        if (isServiceBound) {
            if (mediaService.isPlaying()) {
                mediaService.releasePlayer();
                playButton.setBackgroundResource(DrawableIds.ic_pause);
                mediaService.playPack(positionInList, packNumber, isOnline);
            } else {
                mediaService.releasePlayer();
                playButton.setBackgroundResource(DrawableIds.ic_play);
            }
        }
        clickCount++;
        // An ad shows on the first change and then on every multiple of ad_frequency; with a
        // frequency of 5, that is changes 1, 5, 10, 15 and so on.
        if (clickCount == 1 || clickCount % getResources().getInteger(IntegerIds.ad_frequency) == 0) {
            showInterstitialAd();
        }
    }

    /**
     * The icon is set before the service call, so it shows the state the user asked for; when the
     * service is not bound nothing changes.
     */
    protected void togglePlayback() {
        if (isServiceBound) {
            if (mediaService.isPlaying()) {
                playButton.setBackgroundResource(DrawableIds.ic_play);
                mediaService.pausePlayback();
            } else {
                playButton.setBackgroundResource(DrawableIds.ic_pause);
                mediaService.playPack(positionInList, packNumber, isOnline);
            }
        }
    }

    protected void previousSound() {

        // When moving back from the first sound, the previous pack's array id must be resolved
        // here, because positionInList is set to that array's last index. Example: from pack 0,
        // position 0, with 3 packs, the result is pack 2 at the last sound of "sounds_array3".
        if (positionInList - 1 < 0) {
            packNumber = packNumber - 1;
            if (packNumber < 0) {
                packNumber = getResources().getStringArray(ArrayIds.sound_packs).length - 1;
            }
            soundArrayId = getResources().getIdentifier("sounds_array" + (packNumber + 1), "array", getPackageName());
            positionInList = getResources().getStringArray(soundArrayId).length - 1; // last sound of the pack
        } else {
            positionInList -= 1;
        }
        Log.d("ZDNPLX", "previousSound = " + positionInList);
        changeSound();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Keys come in the HashMap's iteration order; the four similar items use the first four
        // keys only when at least four exist, and otherwise each falls back to its own built-in
        // name.
        List<String> packName = new ArrayList<>(similarAppsById.keySet());
        Log.d(logTag, "onNavigationItemSelected = " + similarAppsById.keySet());

        if (id == ViewIds.nav_similar_1) {
            String firstName;
            if (packName.size() >= 4) {
                firstName = packName.get(0);
            } else {
                firstName = getString(StringIds.pack_name_1);
            }
            // The store link is built as pack_url_prefix + name + pack_url_suffix and opened with
            // ACTION_VIEW.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(StringIds.pack_url_prefix) + firstName + getString(StringIds.pack_url_suffix)));
            startActivity(browserIntent);

        } else if (id == ViewIds.nav_similar_2) {
            String secondName;
            if (packName.size() >= 4) {
                secondName = packName.get(1);
            } else {
                secondName = getString(StringIds.pack_name_2);
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(StringIds.pack_url_prefix) + secondName + getString(StringIds.pack_url_suffix)));
            startActivity(browserIntent);

        } else if (id == ViewIds.nav_similar_3) {
            String thirdName;
            if (packName.size() >= 4) {
                thirdName = packName.get(2);
            } else {
                thirdName = getString(StringIds.pack_name_3);
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(StringIds.pack_url_prefix) + thirdName + getString(StringIds.pack_url_suffix)));
            startActivity(browserIntent);

        } else if (id == ViewIds.nav_similar_4) {
            String fourthName;
            if (packName.size() >= 4) {
                fourthName = packName.get(3);
            } else {
                fourthName = getString(StringIds.pack_name_4);
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(StringIds.pack_url_prefix) + fourthName + getString(StringIds.pack_url_suffix)));
            startActivity(browserIntent);

        } else if (id == ViewIds.nav_remove_ads) {
            showRemoveAdsPurchase();
        } else if (id == ViewIds.nav_favorites) {
            // The player is released before the favorites screen opens; mediaService is checked
            // for null here instead of isServiceBound.
            if (mediaService != null) {
                mediaService.releasePlayer();
            }
            Intent intent = new Intent(this, FavoritesActivity.class);
            startActivity(intent);
        } else if (id == ViewIds.nav_content) {
            showContent(null);
        } else if (id == ViewIds.nav_rate) {
            StoreUtils.rateApp(this, getString(StringIds.store_name), getPackageName());
        } else if (id == ViewIds.nav_more_apps) {
            StoreUtils.moreApps(this, getString(StringIds.store_name), getPackageName());
        } else if (id == ViewIds.nav_link) {
            StoreUtils.openUrl(this, getString(StringIds.link_url));
        }

        DrawerLayout drawer = findViewById(ViewIds.drawer_layout);
        // The drawer closes after any item, including unknown ids, and true marks the item as
        // handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    protected void savePremiumStatus(String premiumKey, Boolean value) {
        Log.d(logTag, "savePremiumStatus");
        // The rating dialog appears only when the new value differs from the stored one, where a
        // missing key counts as false; session 0 gives it a plain cancel button.
        if (value != preferences.getBoolean(premiumKey, false)) {
            showRatingDialog(0);
        }
        preferences.edit()
                .putBoolean(premiumKey, value)
                .apply();
    }

    // seek bar listener
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops the polling loop during the drag so it does not move the thumb away from the
            // user's finger.
            handler.removeCallbacks(progressUpdater);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            handler.removeCallbacks(progressUpdater);
            if (isServiceBound) {
                // The duration is fetched again, which also prepares the current sound, so that
                // the 0 to 100 progress converts into a millisecond position in that sound.
                int durationMs = mediaService.prepareAndGetDuration(positionInList, packNumber, modeOn, isOnline);
                int progressValue = seekBar.getProgress();

                int positionMs = TimeUtils.progressToTimer(progressValue, durationMs);

                mediaService.seekTo(positionMs);
            }
            // Restarts the polling loop, which the drag stopped.
            updateProgress();
        }
    };

    /**
     * Tries a TCP connection to the host and port stored in preferences, or the built-in defaults,
     * with a 1500 ms timeout. The task overrides no onPostExecute, so its result reaches the
     * activity only through isOnline.
     */
    class ConnectivityCheckTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            return checkInternetConnection();
        }

        private boolean checkInternetConnection() {
            // try-with-resources closes the socket whether or not the connection succeeds; any
            // IOException, including a timeout, counts as offline.
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(preferences.getString(connectivityHostKey, "8.8.8.8"),
                        preferences.getInt(connectivityPortKey, 53)), 1500);
                isOnline = true;
                return true; // Connected to the internet
            } catch (IOException e) {
                isOnline = false;
                return false;
            }
        }
    }

    /**
     * Touch listener that turns gestures into callbacks. Subclasses must supply left and right
     * swipes, while tap, long press, top and bottom swipes are optional and do nothing by default.
     */
    public abstract class OnSwipeTouchListener implements View.OnTouchListener {
        /**
         * The detector is created with the application context when the listener is constructed,
         * and it gets all touch events through onTouch.
         */
        private final GestureDetector gestureDetector = new GestureDetector(getApplicationContext(), new GestureListener());

        public void onLongClick() {
        }

        public void onClick() {
        }

        public void onSwipeBottom() {
        }

        public abstract void onSwipeLeft();

        public abstract void onSwipeRight();

        public void onSwipeTop() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDown(MotionEvent event) {
                // Returning true from onDown is needed for GestureDetector to go on and report
                // fling, tap and long-press events for the gesture.
                return true;
            }

            // a fling counts as a swipe when both its distance and its speed exceed 100
            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                try {
                    float diffY = end.getY() - start.getY();
                    float diffX = end.getX() - start.getX();
                    // The larger axis decides the direction. Example: diffX -150, diffY 40 and
                    // velocityX -300 form a horizontal gesture past both limits, so onSwipeLeft
                    // runs.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > 100.0f && Math.abs(velocityX) > 100.0f) {
                            if (diffX > 0.0f) {
                                OnSwipeTouchListener.this.onSwipeRight();
                            } else {
                                OnSwipeTouchListener.this.onSwipeLeft();
                            }
                        }
                    } else if (Math.abs(diffY) > 100.0f && Math.abs(velocityY) > 100.0f) {
                        if (diffY > 0.0f) {
                            OnSwipeTouchListener.this.onSwipeBottom();
                        } else {
                            OnSwipeTouchListener.this.onSwipeTop();
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                OnSwipeTouchListener.this.onLongClick();
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // Reports every single tap to onClick and returns false, so the tap is not marked
                // as consumed.
                OnSwipeTouchListener.this.onClick();
                return false;
            }
        }
    }

    /**
     * Each subclass decides how the purchase flow is shown; the drawer item and the suggestion
     * dialog both call it.
     */
    public abstract void showRemoveAdsPurchase();

    public void showNoInternetDialog() {
        // The positive button has an empty handler, so pressing it only dismisses the dialog, as
        // does a tap outside it, since the dialog is cancelable.
        new AlertDialog.Builder(this)
                .setTitle("No Internet")
                .setMessage("There is no downloaded audio file on your device and no internet connection to listen audio online.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(true)
                .create().show();
    }

    protected void showRatingDialog(int session) {
        // build dialog
        DialogBuilder.Builder builder = new DialogBuilder.Builder(this)
                .setThreshold(4.0f)
                .setTitle(getString(StringIds.rating_title))
                .setPositiveText(getString(StringIds.rating_positive))
                .setFormTitle(getString(StringIds.rating_form_title))
                .setFormCancelText(getString(android.R.string.cancel))
                .setFormSubmitText(getString(android.R.string.ok))
                .setFormHint(getString(StringIds.rating_form_hint))
                .setRatingColor(DialogIds.rating_color)
                .setRatingBackgroundColor(DialogIds.rating_background_color)
                .setFeedbackListener(message -> sendFeedbackEmail(message));

        // A positive session count is handed on and offers "later" as the negative choice;
        // otherwise the negative choice is a plain cancel.
        if (session > 0) {
            builder
                    .setSession(session)
                    .setNegativeText(getString(StringIds.rating_later));
        } else {
            builder
                    .setNegativeText(getString(android.R.string.cancel));
        }
        Dialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Has the shape of a layout onClick handler; the drawer calls it with a null view, which it
     * does not use.
     */
    public void showContent(View view) {
        Intent intent = new Intent(this, ContentActivity.class);
        startActivity(intent);
    }

    // send the user's feedback on how to improve the app by e-mail
    private void sendFeedbackEmail(String message) {
        // ACTION_SENDTO with a mailto URI limits the choice to mail apps, and the chooser lets the
        // user pick one.
        Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO);
        feedbackIntent.setData(Uri.parse("mailto:" + getString(StringIds.feedback_email)));
        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getString(StringIds.feedback_subject) + " - " + getString(StringIds.app_name));
        feedbackIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(feedbackIntent, getString(StringIds.feedback_chooser_title)));
    }

    public void showRemoveAdsSuggestion() {

        // Nothing happens once ads are removed by any of the sources checked in
        // isRemoveAdsPurchased.
        if (!isRemoveAdsPurchased()) {
            Log.d(logTag, "showSuggestionToRemoveAdsDialog isRemoveAds = false");
            long currentDateNumber = Calendar.getInstance().getTimeInMillis();
            // If no first launch date was stored, the current time is used, which gives 0 days.
            long firstDateNumber = preferences.getLong(firstLaunchDateKey, currentDateNumber);
            long lastDateNumber = preferences.getLong(lastSuggestionRemoveAdsDateKey, -1);
            long timePassedDays;
            // if lastDateNumber has a value count from the lastDateNumber until now
            if (lastDateNumber != -1) {
                Log.d(logTag, "showSuggestionToRemoveAdsDialog lastSuggestionDate" + lastDateNumber);
                // Integer division rounds down to whole days, so 31.5 days counts as 31 and passes
                // the check below, while exactly 30 days does not.
                timePassedDays = ((currentDateNumber - lastDateNumber) / 1000 / 60 / 60 / 24);
            } else {
                // if lastDateNumber has no value count from firstDateNumber to now
                Log.d(logTag, "showSuggestionToRemoveAdsDialog firstLaunchDate" + firstDateNumber);
                timePassedDays = ((currentDateNumber - firstDateNumber) / 1000 / 60 / 60 / 24);
            }
            if (timePassedDays > 30 && launchCount != launchCountLimit) {
                Log.d("ZDNPLX", "showSuggestionToRemoveAdsDialog days = " + timePassedDays);
                Toast.makeText(this, "Would you like to remove ads for additional money?", Toast.LENGTH_SHORT).show();
                // The suggestion date is stored before the dialog shows, so the next suggestion
                // counts from now whatever the user answers.
                preferences.edit()
                        .putLong(lastSuggestionRemoveAdsDateKey, currentDateNumber)
                        .apply();
                new android.app.AlertDialog.Builder(this, StyleIds.DialogTheme)
                        .setTitle(StringIds.remove_ads_title)
                        .setMessage(StringIds.remove_ads_message)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                showRemoveAdsPurchase();
                            }
                        }).create().show();
            }
        }
    }

    protected void updateFavoriteButton() {
        // Example: pack 1, position 3 looks up "pack1s3" in the set loaded in onResume.
        if (favorites.contains("pack" + packNumber + "s" + positionInList)) {
            favoriteButton.setBackgroundResource(DrawableIds.ic_favorite);
        } else {
            favoriteButton.setBackgroundResource(DrawableIds.ic_favorite_border);
        }
    }

    protected void updatePlayButton() {
        Log.d("ZDNPLX_MEDIA", "Abstract updatePlayButton isBound=" + isServiceBound);
        if (isServiceBound) {
            if (mediaService.isPlaying()) {
                Log.d("ZDNPLX_MEDIA", "Abstract updatePlayButton isMediaPlayerPlaying=true");
                playButton.setBackgroundResource(DrawableIds.ic_pause);
            } else {
                Log.d("ZDNPLX_MEDIA", "Abstract updatePlayButton isMediaPlayerPlaying=false");
                playButton.setBackgroundResource(DrawableIds.ic_play);
            }
        }
    }

    private void setNavMenuVisibility() {
        final NavigationView navigationView = findViewById(ViewIds.nav_view);
        // The remove-ads item is hidden in all cases; the link item stays visible only when
        // store_name equals StoreUtils.DEFAULT_STORE.
        navigationView.getMenu().findItem(ViewIds.nav_remove_ads).setVisible(false);

        if (!getString(StringIds.store_name).equals(StoreUtils.DEFAULT_STORE)) {
            navigationView.getMenu().findItem(ViewIds.nav_link).setVisible(false);
            navigationView.getMenu().findItem(ViewIds.nav_remove_ads).setVisible(false);
        }
    }

    protected void refreshUi() {
        // The title runs first because it refreshes soundArrayId, which nextSound later uses to
        // find the end of the pack.
        updateSoundTitle();
        updateFavoriteButton();
        updatePlayButton();
    }

    protected void updateSoundTitle() {
        soundArrayId = getResources().getIdentifier("sounds_array" + (packNumber + 1), "array", this.getPackageName());

        // A position outside the pack's array shows the app name instead of a sound name.
        if (positionInList < 0 || positionInList >= getResources().getStringArray(soundArrayId).length) {
            setTitle(getString(StringIds.app_name));
            soundNameView.setText(getString(StringIds.app_name));
        } else {
            setTitle(getResources().getStringArray(soundArrayId)[positionInList]);
            soundNameView.setText(getResources().getStringArray(soundArrayId)[positionInList]);
        }
    }
}
