/*
 * Song rows on FilterAdapter. Searches match the title, a row shows a mark when isPlaying finds
 * its song current in the player, and a tap becomes a position in the screen's full list. Shared
 * player state is read only when a row is bound, so the marks change only when the screen rebinds
 * rows after playback changes.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.SolriTor.Music.FreeAll.MusicCountry.PlayerService;
import com.SolriTor.Music.FreeAll.MusicCountry.R;

import java.util.ArrayList;

import app.ui.callback.AdapterCallback;
import app.ui.model.Song;
import app.ui.util.ApiConstants;

/**
 * Rows of songs: title, artist and image, with a mark on the song that is playing. The type names
 * the list ("online", "fav", a playlist, "" for local songs); all lists show alike.
 */
public class SongAdapter extends FilterAdapter<Song> {

    AdapterCallback callback;

    public SongAdapter(Context context, ArrayList<Song> songs, AdapterCallback callback, String type) {
        super(context, songs);
        this.callback = callback;
    }

    @Override
    int rowLayout() {
        return R.layout.row_song;
    }

    @Override
    String textOf(Song song) {
        return song.getTitle();
    }

    @Override
    void bind(Row row, final Song song) {
        row.title.setText(song.getTitle());
        row.subtitle.setText(song.getArtist());
        loadImage(row.image, song.getImage());
        // Set on every bind, since a recycled row may still show the mark of the song it held
        // before.
        row.mark.setVisibility(isPlaying(song) ? View.VISIBLE : View.GONE);
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position in the screen's list, which the screen copies into the play queue,
                // so a tap on a filtered row still plays that song.
                callback.onItemClick(list.indexOf(song));
            }
        });
    }

    // True for the queue's current song while the player plays it. The URL tells a local song
    // from a server song that has the same id.
    static boolean isPlaying(Song song) {
        // Returns false when there is no player, when playWhenReady is false, or when playPosition
        // is past the end of the queue; that last check keeps the get below in range.
        if (PlayerService.exoPlayer == null || !PlayerService.exoPlayer.getPlayWhenReady()
                || ApiConstants.playPosition >= ApiConstants.playQueue.size()) {
            return false;
        }
        Song current = ApiConstants.playQueue.get(ApiConstants.playPosition);
        // Example: a local and a server song both with id "7" differ by url, so only the one whose
        // url equals the current song's url gets the mark. TextUtils.equals counts two null urls
        // as equal.
        return current != null && current.getId().equals(song.getId()) && TextUtils.equals(current.getUrl(), song.getUrl());
    }
}
