/*
 * Plays a queue shared through ApiConstants. Callers fill playQueue, set playPosition and
 * isOnline, then send an action Intent, and onStartCommand routes it to play, skip, a play/pause
 * toggle or release. One static SimpleExoPlayer is built on the first play and reused for every
 * later song, and its listener moves on to the next song when one ends. Every visible change ends
 * in postChange, which is how screens learn to refresh. The database helper is created in
 * onCreate, so it exists before any command arrives.
 */
package com.SolriTor.Music.FreeAll.MusicCountry;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import app.ui.model.EqualizerEvent;
import app.ui.model.Song;
import app.ui.util.ApiConstants;
import app.ui.util.AppBus;
import app.ui.util.PlaylistRepository;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;

/**
 * The player service: plays ApiConstants.playQueue from playPosition (a
 * stream when the queue is online, else the local file), records each played song as recent and
 * posts a sticky EqualizerEvent on every change of song or play state.
 */
public class PlayerService extends Service {

    public static SimpleExoPlayer exoPlayer;
    PlaylistRepository dbHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = new PlaylistRepository(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is used without a null check; with START_NOT_STICKY the system does not
        // restart a killed service with a null intent.
        String action = intent.getAction();
        if ("action.ACTION_PLAY".equals(action)) {
            play();
        } else if ("action.ACTION_TOGGLE".equals(action)) {
            // Nothing prepared, or an error or the queue's end stopped it: start the current song.
            if (exoPlayer == null || exoPlayer.getPlaybackState() == Player.STATE_IDLE
                    || exoPlayer.getPlaybackState() == Player.STATE_ENDED) {
                play();
            } else {
                // Flips between play and pause on the prepared song without reloading it, so its
                // position is kept.
                exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());
                postChange();
            }
        } else if ("action.ACTION_NEXT".equals(action)) {
            skip(1);
        } else if ("action.ACTION_PREVIOUS".equals(action)) {
            skip(-1);
        } else if ("action.ACTION_STOP".equals(action)) {
            // The player is released first, so the change posted inside release already sees
            // exoPlayer as null.
            release();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void play() {
        // An empty queue, or a position past its end, plays nothing and posts nothing.
        if (ApiConstants.playPosition >= ApiConstants.playQueue.size()) {
            return;
        }
        Song song = ApiConstants.playQueue.get(ApiConstants.playPosition);
        if (exoPlayer == null) {
            exoPlayer = new SimpleExoPlayer.Builder(this).build();
            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    // After the queue's last song the player stops.
                    if (state == Player.STATE_ENDED) {
                        if (ApiConstants.playPosition < ApiConstants.playQueue.size() - 1) {
                            skip(1);
                        } else {
                            // The player is paused rather than released, so a later toggle sees
                            // STATE_ENDED and play restarts the last song.
                            exoPlayer.setPlayWhenReady(false);
                            postChange();
                        }
                    }
                }
            });
        }
        // An online song's url is a stream address; an offline song's url is a file path, turned
        // into a file Uri.
        Uri uri = ApiConstants.isOnline ? Uri.parse(song.getUrl()) : Uri.fromFile(new File(song.getUrl()));
        exoPlayer.setMediaItem(MediaItem.fromUri(uri));
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
        dbHelper.addToRecent(song, ApiConstants.isOnline);
        postChange();
    }

    // Next and previous wrap around the ends of the queue.
    private void skip(int step) {
        int size = ApiConstants.playQueue.size();
        if (size > 0) {
            // Adding size before the modulo keeps the result non-negative. With 5 songs, position
            // 0 and step -1 give (0 - 1 + 5) % 5 = 4, and position 4 with step 1 gives 0.
            ApiConstants.playPosition = (ApiConstants.playPosition + step + size) % size;
            play();
        }
    }

    private void release() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
            postChange();
        }
    }

    // The subscribers read the song and state from ApiConstants and exoPlayer.
    private void postChange() {
        AppBus.getInstance().postSticky(new EqualizerEvent("", "", "", "", ""));
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
