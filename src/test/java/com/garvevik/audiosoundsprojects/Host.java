package com.garvevik.audiosoundsprojects;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import prefs.PrefsHelper;

/**
 * The host's part of a start, which a device would do: it binds the real SoundPlayerService, gives
 * Robolectric's media player the media info of every sound, points the connectivity check at this
 * machine, mounts the external storage and starts the app from its launcher intent.
 */
final class Host {
    /**
     * Every sound reports this duration, so the tests' "0:05", percentages and loop waits are all
     * worked from 5000 ms.
     */
    static final int SOUND_MS = 5000;
    // a local listener that stands for the internet
    private static ServerSocket internet;

    static ActivityController<? extends MainActivity> launch(boolean online) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        int port;
        if (online) {
            // One listening socket serves every online launch in this run. Connections complete
            // into its backlog of 50 even though none is ever accepted.
            if (internet == null) {
                internet = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            }
            port = internet.getLocalPort();
        } else {
            // The port of a socket that is closed at once, so nothing listens there when the app
            // checks.
            try (ServerSocket closed = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
                port = closed.getLocalPort();
            }
        }
        // commit, not apply, so the values are stored before the activity starts.
        PrefsHelper.getPreferences(app).edit()
                .putString(SoundPlayerActivity.connectivityHostKey, "127.0.0.1")
                .putInt(SoundPlayerActivity.connectivityPortKey, port).commit();
        // the connectivity check runs at once, so that its answer is known when the screen shows
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Any data source gets SOUND_MS as its duration and no preparation delay, so an empty file
        // plays as well as a real one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
        // Robolectric does not connect bindService by itself; the real service's binder is
        // registered so the activity's bind gets it.
        SoundPlayerService service = Robolectric.setupService(SoundPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SoundPlayerService.class), service.onBind(null));

        // The activity is the manifest's launcher. asSubclass throws if that is not MainActivity
        // or a subclass, and with no launcher intent getComponent fails on null.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends MainActivity> launcherActivity;
        try {
            launcherActivity = Class.forName(launcher.getComponent().getClassName()).asSubclass(MainActivity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends MainActivity> controller = Robolectric.buildActivity(launcherActivity, launcher).setup();
        // the first second shows the time texts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }
}
