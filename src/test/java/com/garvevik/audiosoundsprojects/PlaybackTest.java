/*
 * Robolectric tests of playback through the SoundPlayerService that Host.launch binds to the
 * activity. They cover taps, the noisy broadcast, audio focus, a downloaded file, the progress
 * texts and seek bar, loop mode, the offline case and the sleep timer. Host gives every sound 5000
 * ms of media, so the expected times follow from SOUND_MS. The player's position moves with the
 * main looper's clock, which idle(seconds) advances.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import shared.DrawableIds;
import shared.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Gives the resource id the view's background was inflated from, which the tests compare with
     * DrawableIds to tell the play icon from the pause icon.
     */
    private static int background(MainActivity activity, int viewId) {
        return shadowOf(activity.findViewById(viewId).getBackground()).getCreatedFromResId();
    }

    private static String text(MainActivity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    @Test
    public void playsPausesAndResumesTheBundledAndTheDownloadedSound() throws Exception {
        MainActivity activity = Host.launch(true).get();
        // a tap on the cover plays
        long time = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap on the cover, and that tap
        // starts playback.
        activity.findViewById(ViewIds.cover_image).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.findViewById(ViewIds.cover_image).dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(activity.mediaService.isPlaying());
        assertEquals(DrawableIds.ic_pause, background(activity, ViewIds.play_button));

        // The broadcast is only queued on the main looper; idle(0) runs it without moving the
        // clock.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(0);
        assertFalse(activity.mediaService.isPlaying());
        // Playback is started again first, because the focus changes below are checked against a
        // sound that is playing. A transient loss pauses it and a gain resumes it.
        activity.findViewById(ViewIds.play_button).performClick();
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(activity.mediaService.isPlaying());
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(activity.mediaService.isPlaying());

        // An empty file with this name in the external Music folder is enough for the next sound
        // to count as downloaded. The player then takes that path as its data source.
        File downloaded = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "pack1s2.mp3");
        assertTrue(downloaded.createNewFile());
        activity.findViewById(ViewIds.next_button).performClick();
        assertTrue(activity.mediaService.isPlaying());
        assertEquals(DataSource.toDataSource(downloaded.getAbsolutePath()),
                shadowOf(activity.mediaService.mediaPlayer).getDataSource());
        activity.findViewById(ViewIds.play_button).performClick();
        assertFalse(activity.mediaService.isPlaying());
        assertEquals(DrawableIds.ic_play, background(activity, ViewIds.play_button));
    }

    @Test
    public void progressTextsAndSeekBarFollowThePlaybackAndTheSeekBarSeeks() throws Exception {
        MainActivity activity = Host.launch(true).get();
        SeekBar seekBar = activity.findViewById(ViewIds.seek_bar);
        // 5000 ms of media is shown as "0:05".
        assertEquals("0:05", text(activity, ViewIds.total_duration));
        activity.findViewById(ViewIds.play_button).performClick();
        idle(2);
        assertEquals("0:02", text(activity, ViewIds.current_position));
        // After 2 s of 5000 ms, the bar reads 2000 * 100 / 5000 = 40.
        assertEquals(40, seekBar.getProgress());

        seekBar.setProgress(60);
        // setProgress alone does not seek, so the listener's stop-tracking call is made by hand,
        // as when a finger lets go. That call seeks to 60% of 5000 = 3000 ms, and one more second
        // gives 4000 ms, shown as "0:04" and 80.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(1);
        assertEquals("0:04", text(activity, ViewIds.current_position));
        assertEquals(80, seekBar.getProgress());
    }

    @Test
    public void loopModeRepeatsTheSoundAndOffLetsItEnd() throws Exception {
        MainActivity activity = Host.launch(true).get();
        assertEquals(DrawableIds.progress_loop, background(activity, ViewIds.modeButton));
        activity.findViewById(ViewIds.play_button).performClick();
        // Waits 5000 / 1000 + 2 = 7 s, past the sound's end. Loop mode is on from the start, so
        // the sound is still playing.
        idle(Host.SOUND_MS / 1000 + 2);
        assertTrue(activity.mediaService.isPlaying());

        activity.findViewById(ViewIds.modeButton).performClick();
        assertEquals(DrawableIds.progress_loop_cancel, background(activity, ViewIds.modeButton));
        // With loop mode off, the same 7 s let the sound end, and playback stops.
        idle(Host.SOUND_MS / 1000 + 2);
        assertFalse(activity.mediaService.isPlaying());
    }

    @Test
    public void soundThatIsNeitherBundledNorDownloadedHasNothingToPlayOffline() throws Exception {
        // false points the connectivity check at a port with nothing listening, so the app sees
        // itself offline. Pack 1, sound 0 is neither bundled nor downloaded here, so it has no
        // duration and nothing plays.
        MainActivity activity = Host.launch(false).get();
        assertEquals(0, activity.mediaService.prepareAndGetDuration(1, 0, false, false));
        activity.mediaService.playPack(1, 0, false);
        assertFalse(activity.mediaService.isPlaying());
    }

    @Test
    public void sleepTimerCountsDownInTheTitleAndCancels() throws Exception {
        MainActivity activity = Host.launch(true).get();
        activity.findViewById(ViewIds.timer_button).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets zero hours and one minute. After 2 s the title counts down from 60 s to 58 s, and
        // the text has to match exactly, spacing included.
        picker.updateTime(0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2);
        assertEquals("Stops in  00:00:58", activity.getTitle().toString());

        // The timer menu item opens the picker again, and its negative button cancels the timer,
        // after which the title goes back to the app's name.
        shadowOf(activity).clickMenuItem(ViewIds.action_timer);
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(2);
        assertEquals("Audio Sounds", activity.getTitle().toString());
    }
}
