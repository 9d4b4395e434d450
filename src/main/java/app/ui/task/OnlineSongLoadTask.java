/*
 * Fetches one page of songs off the main thread and reports it to a LoadCallback. onLoadStart runs
 * on the main thread before the request. doInBackground then fills the songs list, and
 * onLoadFinished gets the status and that list back on the main thread.
 */
package app.ui.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import app.ui.callback.LoadCallback;
import app.ui.model.Song;

/**
 * GETs one page of songs from the URL given to execute(); status "1" when the server answered,
 * "0" on any failure (no answer, an error status, bad JSON).
 */
public class OnlineSongLoadTask extends AsyncTask<String, String, String> {

    private final LoadCallback callback;
    private final ArrayList<Song> songs = new ArrayList<>();

    public OnlineSongLoadTask(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onLoadStart();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // urls[0] is the page URL. JsonLoader.songs builds its whole list before addAll runs,
            // so a failure while parsing leaves songs empty.
            songs.addAll(JsonLoader.songs(JsonLoader.get(urls[0]).getJSONArray("songs")));
            return "1";
        } catch (Exception e) {
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        callback.onLoadFinished(status, songs);
    }
}
