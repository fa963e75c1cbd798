/*
 * Holds at most one MediaPlayer, built for the last prepared pair of position and pack. Clients
 * bind and reach the instance through LocalBinder. playPack and prepareAndGetDuration go through
 * prepare. prepare reuses the player when the same pair is asked again; otherwise it releases the
 * player and builds a new one. The remaining methods act on whatever player is held, and do
 * nothing or return 0 when there is none. releasePlayer resets the pair to -1, so the next prepare
 * always builds a new player.
 */
package com.garvevik.audiosoundsprojects;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import shared.StringIds;

/**
 * Plays the sounds for the player screen. The sound at (position, pack) is named
 * pack{pack+1}s{position+1}: a raw resource of the app, else a downloaded file in the app's Music
 * folder, else, when online, the download address.
 */
public class SoundPlayerService extends Service {
    /**
     * The same binder is returned for every bind.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Null when nothing is prepared. It is only set once prepare succeeds.
     */
    MediaPlayer mediaPlayer;
    /**
     * -1 matches no index counted from 0, so a reset pair never looks prepared.
     */
    private int preparedPosition = -1;
    private int preparedPack = -1;

    public class LocalBinder extends Binder {
        /**
         * Returns the running instance so a bound client in the same process can call its methods
         * directly.
         */
        SoundPlayerService getService() {
            return SoundPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /** Starts the sound, from the beginning when it is already playing. */
    public void playPack(int position, int pack, boolean online) {
        // A false result means there is nothing to play, and the call then does nothing.
        if (prepare(position, pack, online)) {
            if (mediaPlayer.isPlaying()) {
                // A sound that is already playing restarts from the beginning instead of carrying
                // on.
                mediaPlayer.seekTo(0);
            }
            mediaPlayer.start();
        }
    }

    public void pausePlayback() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        // Release follows stop, so the player and the cached pair are both gone afterwards.
        releasePlayer();
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Clearing the pair here keeps it from outliving the player it described.
        preparedPosition = -1;
        preparedPack = -1;
    }

    /** Prepares the sound if it is not yet and returns its duration in ms, 0 with nothing to play. */
    public int prepareAndGetDuration(int position, int pack, boolean loop, boolean online) {
        if (!prepare(position, pack, online)) {
            return 0;
        }
        // Looping is set on every call, because a reused player keeps whatever setting it had
        // before.
        mediaPlayer.setLooping(loop);
        return mediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public void seekTo(int positionMs) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(positionMs);
        }
    }

    private boolean prepare(int position, int pack, boolean online) {
        // The same pair with a live player is reused without preparing again.
        if (mediaPlayer != null && position == preparedPosition && pack == preparedPack) {
            return true;
        }
        // The old player is dropped first, so if preparing fails below the service holds no player
        // at all.
        releasePlayer();
        // Position 2 in pack 0 gives "pack1s3". The raw lookup uses this bare name; the file and
        // the download address add the extension.
        String name = "pack" + (pack + 1) + "s" + (position + 1);
        String fileName = name + getString(StringIds.sound_file_extension);
        int resId = getResources().getIdentifier(name, "raw", getPackageName());
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), fileName);
        // With no raw resource, no downloaded file and no connection, there is no source, so false
        // is returned before any player is built.
        if (resId == 0 && !file.exists() && !online) {
            return false;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            if (resId != 0) {
                player.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + resId));
            } else if (file.exists()) {
                player.setDataSource(file.getAbsolutePath());
            } else {
                // Base address, path and file name are joined with nothing between them, so any
                // separator must be part of these strings.
                player.setDataSource(getString(StringIds.download_base_url) + getString(StringIds.download_path) + fileName);
            }
            // prepare is synchronous, so with a network source it blocks the calling thread until
            // the stream is ready.
            player.prepare();
        } catch (IOException e) {
            Log.d("ZDNPLX_MEDIA", "cannot prepare " + name, e);
            player.release();
            return false;
        }
        mediaPlayer = player;
        preparedPosition = position;
        preparedPack = pack;
        return true;
    }
}
