/*
 * Robolectric tests of how the player screen moves between sounds: swipes across packs, the sound
 * kept over a restart, the long-press list, the description toggle and the wallpaper broadcast.
 * swipe sends a down, a move to the midpoint and an up, 10 ms apart at y = 100. Going from 400 to
 * 50 moves to the next sound, and from 50 to 400 to the one before. Every test starts through
 * Host.launch, and the two starts in the first test share the app's stored preferences.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import shared.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    private static void swipe(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    private static String soundName(MainActivity activity) {
        return ((TextView) activity.findViewById(ViewIds.sound_name)).getText().toString();
    }

    @Test
    public void opensOnTheSavedSoundAndSwipesBetweenSoundsAcrossPacks() throws Exception {
        // The controller is kept so the first activity can be closed through its full lifecycle,
        // and closing it stores the current sound.
        ActivityController<? extends MainActivity> controller = Host.launch(true);
        MainActivity first = controller.get();
        assertEquals("Rain", first.getTitle().toString());
        swipe(first.findViewById(ViewIds.cover_image), 400, 50);
        assertEquals("Forest", soundName(first));
        controller.pause().stop().destroy();

        // the next start opens on the sound saved at the close
        MainActivity activity = Host.launch(true).get();
        assertEquals("Forest", activity.getTitle().toString());
        // These swipes go to touch_layout rather than the cover, so both areas are shown to react.
        // From Forest, the first swipe back gives Rain and the second wraps to Train.
        swipe(activity.findViewById(ViewIds.touch_layout), 50, 400);
        swipe(activity.findViewById(ViewIds.touch_layout), 50, 400);
        // back from the first sound of the first pack wraps to the last sound of the last pack
        assertEquals("Train", soundName(activity));
        // Next from the last sound of the last pack wraps forward to the first sound, Rain.
        activity.findViewById(ViewIds.next_button).performClick();
        assertEquals("Rain", soundName(activity));
    }

    @Test
    public void longPressOnTheCoverPicksASoundFromTheList() throws Exception {
        MainActivity activity = Host.launch(true).get();
        long time = SystemClock.uptimeMillis();
        // A down with no up, followed by a second of idle time, runs past the long-press timeout
        // and opens the list of the current pack's sounds.
        activity.findViewById(ViewIds.cover_image)
                .dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        androidx.appcompat.app.AlertDialog list = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, list.getListView().getCount());
        // Position 2 is the third sound of the first pack, Sea.
        list.getListView().performItemClick(null, 2, 2);
        assertEquals("Sea", soundName(activity));
    }

    @Test
    public void descriptionButtonSwapsCoverAndDescription() throws Exception {
        MainActivity activity = Host.launch(true).get();
        View cover = activity.findViewById(ViewIds.cover_image);
        TextView description = activity.findViewById(ViewIds.descriptionText);
        // Each click swaps the two views: the first hides the cover and shows the sound's text,
        // the second brings the cover back.
        activity.findViewById(ViewIds.descriptionButton).performClick();
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals("Soft rain on leaves.", description.getText().toString());
        activity.findViewById(ViewIds.descriptionButton).performClick();
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals(View.GONE, description.getVisibility());
    }

    @Test
    public void wallpaperUpdateBroadcastSwitchesTheSound() throws Exception {
        MainActivity activity = Host.launch(true).get();
        // Pack 1, position 1 selects the second sound of the second pack. The broadcast only
        // arrives once the main looper is idled.
        Intent update = new Intent("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT")
                .putExtra(SoundPlayerActivity.wallpaperPositionExtra, 1)
                .putExtra(SoundPlayerActivity.wallpaperPackExtra, 1);
        activity.sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cafe", soundName(activity));
    }
}
