/*
 * Robolectric tests of downloading with ShadowDownloadManager. Sound files go to the app's Music
 * folder and the similar-apps list goes to its Downloads folder. The first test does the download
 * manager's work itself: it creates the file, sets the request's status and broadcasts the
 * completion. The others check the offline case, and that failed or removed downloads leave no
 * thread still running pollDownloadProgress.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import prefs.PrefsHelper;
import shared.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Test
    public void downloadsASoundShowsThePlayControlsAndRemovesItFromThePhone() throws Exception {
        // An empty list file in the place the app keeps it, so the test can watch it being
        // deleted.
        File json = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "similarapps.json");
        assertTrue(json.createNewFile());
        // Marks the list as updated eight days ago, which makes the launch fetch it again.
        PrefsHelper.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong(SoundPlayerActivity.similarAppsUpdatedKey, System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000).commit();
        MainActivity activity = Host.launch(true).get();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // a similar-apps list of eight days is downloaded again
        assertFalse(json.exists());
        // getDownloadId gives the id of the list request. The tests take the sound request to be
        // the next id.
        long jsonId = MainActivity.getDownloadId(activity);
        assertEquals("https://sounds.example.com/similarapps.json", shadowOf(downloads.getRequest(jsonId)).getUri().toString());

        // The second sound of the first pack, pack1s2, is neither in the app nor on the phone, so
        // the download prompt replaces the play controls.
        activity.findViewById(ViewIds.next_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.download_prompt_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.play_controls_layout).getVisibility());
        activity.findViewById(ViewIds.downloadButton).performClick();
        DownloadManager.Request request = downloads.getRequest(jsonId + 1);
        assertEquals("https://sounds.example.com/packs/pack1s2.mp3", shadowOf(request).getUri().toString());
        File sound = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "pack1s2.mp3");
        // The destination is the Music folder where SoundPlayerService looks for downloaded files.
        assertEquals(sound.getAbsolutePath(), shadowOf(request).getDestination().getPath());

        // the download manager's part: the file arrives and the download completes
        assertTrue(sound.createNewFile());
        // The status has to be set before the completion broadcast is sent. Idling the main looper
        // then runs the receiver.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, jsonId + 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download completed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.play_controls_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.download_prompt_layout).getVisibility());

        // Removing the file brings the prompt back.
        activity.findViewById(ViewIds.removeButton).performClick();
        assertFalse(sound.exists());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.download_prompt_layout).getVisibility());
    }

    @Test
    public void offlineSoundThatIsNotOnThePhoneShowsNoInternet() throws Exception {
        // Launched offline, a sound that is not on the phone gives the "No Internet" dialog
        // instead of the download prompt.
        MainActivity activity = Host.launch(false).get();
        activity.findViewById(ViewIds.next_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Internet", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void failedAndCancelledDownloadsAreNoLongerPolled() throws Exception {
        // Collects uncaught exceptions from any thread, so a crash in a polling thread fails this
        // test. The previous handler is restored in finally.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            MainActivity activity = Host.launch(true).get();
            DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // The list request takes the first id, so the first sound request is the one after it.
            long soundId = MainActivity.getDownloadId(activity) + 1;
            activity.findViewById(ViewIds.next_button).performClick();
            activity.findViewById(ViewIds.downloadButton).performClick();
            shadowOf(shadowOf(downloads).getRequest(soundId)).setStatus(DownloadManager.STATUS_FAILED);
            awaitNoPolling();
            // the user cancels the next download in the system's list
            activity.findViewById(ViewIds.next_button).performClick();
            activity.findViewById(ViewIds.downloadButton).performClick();
            // Removing the request from the download manager stands for the user cancelling it.
            downloads.remove(soundId + 1);
            awaitNoPolling();
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    /**
     * Checks every thread's stack for a pollDownloadProgress frame every 10 ms, and fails if one
     * is still there after 5000 ms.
     */
    private static void awaitNoPolling() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getMethodName().equals("pollDownloadProgress")))) {
            assertTrue("a download is still polled", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
