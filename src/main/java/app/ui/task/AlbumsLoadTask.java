/*
 * Runs one album page request off the UI thread. onPreExecute reports the start, doInBackground
 * fetches and parses the "albums" array, and onPostExecute gives the status and the list back on
 * the UI thread. Each task instance owns its list, and AsyncTask runs an instance only once.
 */
package app.ui.task;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.ui.callback.AlbumsLoadCallback;
import app.ui.model.EqualizerEvent;

/**
 * GETs one page of albums from the URL given to execute(); status "1" when the server answered,
 * "0" on any failure.
 */
public class AlbumsLoadTask extends AsyncTask<String, String, String> {

    private final AlbumsLoadCallback callback;
    private final ArrayList<EqualizerEvent> albums = new ArrayList<>();

    public AlbumsLoadTask(AlbumsLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onLoadStart();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // albums builds the whole list before addAll, so after a failure the callback gets an
            // empty list, never part of a page.
            albums.addAll(albums(JsonLoader.get(urls[0]).getJSONArray("albums")));
            return "1";
        } catch (Exception e) {
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        callback.onLoadFinished(status, albums);
    }

    /**
     * Also used by HomeDataTask, so home albums follow the same field rules.
     */
    static ArrayList<EqualizerEvent> albums(JSONArray rows) throws Exception {
        ArrayList<EqualizerEvent> albums = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject o = rows.getJSONObject(i);
            // id and name use getString, which throws when either is missing and fails the whole
            // page; image and artist use optString and fall back to an empty string.
            albums.add(new EqualizerEvent(o.getString("id"), o.getString("name"), JsonLoader.image(o.optString("image")),
                    "", o.optString("artist")));
        }
        return albums;
    }
}
