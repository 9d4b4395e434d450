/*
 * Fetches the home JSON once in the background and splits it into four lists in a fixed order:
 * banners with their songs, then albums, categories and songs. The first missing or malformed
 * section stops the parse; the sections before it stay filled and go to the listener with status
 * "0".
 */
package app.ui.task;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.ui.item.ItemBanner;
import app.ui.item.ItemHomeCategory;
import app.ui.listener.HomeDataListener;
import app.ui.model.EqualizerEvent;
import app.ui.model.Song;

/**
 * GETs the home data (banners with their songs, albums, categories, songs) from the URL given to
 * execute(); status "1" when the server answered, "0" on any failure.
 */
public class HomeDataTask extends AsyncTask<String, String, String> {

    private final HomeDataListener listener;
    private final ArrayList<ItemBanner> banners = new ArrayList<>();
    private final ArrayList<EqualizerEvent> albums = new ArrayList<>();
    private final ArrayList<ItemHomeCategory> categories = new ArrayList<>();
    private final ArrayList<Song> songs = new ArrayList<>();

    public HomeDataTask(HomeDataListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onLoadStart();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            JSONObject home = JsonLoader.get(urls[0]);
            JSONArray rows = home.getJSONArray("banners");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject o = rows.getJSONObject(i);
                // songs is read with getJSONArray, so a banner without a songs array fails the
                // whole home request.
                banners.add(new ItemBanner(o.getString("id"), o.getString("name"), JsonLoader.image(o.optString("image")),
                        JsonLoader.songs(o.getJSONArray("songs"))));
            }
            // Reuses the album parser of AlbumsLoadTask.
            albums.addAll(AlbumsLoadTask.albums(home.getJSONArray("albums")));
            // Only the number of categories is kept: one empty ItemHomeCategory per entry, so the
            // list's size equals the array's length.
            for (int i = 0; i < home.getJSONArray("categories").length(); i++) {
                categories.add(new ItemHomeCategory());
            }
            songs.addAll(JsonLoader.songs(home.getJSONArray("songs")));
            return "1";
        } catch (Exception e) {
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onLoadFinished(status, banners, albums, categories, songs);
    }
}
