/*
 * Runs one category page request off the UI thread: it reports the start, parses the "categories"
 * array in the background, and gives status and list to the callback on the UI thread.
 */
package app.ui.task;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.ui.callback.CategoriesLoadCallback;
import app.ui.model.Category;

/**
 * GETs one page of categories from the URL given to execute(); status "1" when the server
 * answered, "0" on any failure.
 */
public class CategoriesLoadTask extends AsyncTask<String, String, String> {

    private final CategoriesLoadCallback callback;
    private final ArrayList<Category> categories = new ArrayList<>();

    public CategoriesLoadTask(CategoriesLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onLoadStart();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            JSONArray rows = JsonLoader.get(urls[0]).getJSONArray("categories");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject o = rows.getJSONObject(i);
                // Rows are added one at a time, so a row without id or name ends the loop with the
                // earlier rows kept, and the callback gets that partial list with status "0".
                categories.add(new Category(o.getString("id"), o.getString("name"), JsonLoader.image(o.optString("image"))));
            }
            return "1";
        } catch (Exception e) {
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        callback.onLoadFinished(status, categories);
    }
}
