/*
 * The same start and finish pair as the album and category callbacks, carrying songs.
 */
package app.ui.callback;

import java.util.ArrayList;

import app.ui.model.Song;

/**
 * Progress of one song page request. Status "1" means success.
 */
public interface LoadCallback {
    void onLoadStart();

    void onLoadFinished(String status, ArrayList<Song> songs);
}
