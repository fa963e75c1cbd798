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

import prefs.PrefsHelper;
import shared.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Test
    public void downloadsASoundShowsThePlayControlsAndRemovesItFromThePhone() throws Exception {
        File json = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "similarapps.json");
        assertTrue(json.createNewFile());
        PrefsHelper.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong(SoundPlayerActivity.similarAppsUpdatedKey, System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000).commit();
        MainActivity activity = Host.launch(true).get();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // a similar-apps list of eight days is downloaded again
        assertFalse(json.exists());
        long jsonId = MainActivity.getDownloadId(activity);
        assertEquals("https://sounds.example.com/similarapps.json", shadowOf(downloads.getRequest(jsonId)).getUri().toString());

        activity.findViewById(ViewIds.next_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.download_prompt_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.play_controls_layout).getVisibility());
        activity.findViewById(ViewIds.downloadButton).performClick();
        DownloadManager.Request request = downloads.getRequest(jsonId + 1);
        assertEquals("https://sounds.example.com/packs/pack1s2.mp3", shadowOf(request).getUri().toString());
        File sound = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "pack1s2.mp3");
        assertEquals(sound.getAbsolutePath(), shadowOf(request).getDestination().getPath());

        // the download manager's part: the file arrives and the download completes
        assertTrue(sound.createNewFile());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, jsonId + 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download completed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.play_controls_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.download_prompt_layout).getVisibility());

        activity.findViewById(ViewIds.removeButton).performClick();
        assertFalse(sound.exists());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.download_prompt_layout).getVisibility());
    }

    @Test
    public void offlineSoundThatIsNotOnThePhoneShowsNoInternet() throws Exception {
        MainActivity activity = Host.launch(false).get();
        activity.findViewById(ViewIds.next_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Internet", shadowOf(dialog).getTitle().toString());
    }
}
