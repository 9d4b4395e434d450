/*
 * Fetches the app details in the background into a field of the task, and copies them into
 * ApiConstants.details only in onPostExecute, on the UI thread. The shared value is therefore
 * written on the UI thread, and only after a full parse.
 */
package app.ui.task;

import android.os.AsyncTask;

import org.json.JSONObject;

import app.ui.listener.LoadSongsListener;
import app.ui.model.AppDetails;
import app.ui.util.ApiConstants;

/**
 * GETs the app details from the URL given to execute() into ApiConstants.details; status "1" when
 * the server answered, "0" on any failure (the details then stay as they were).
 */
public class LoadSongsTask extends AsyncTask<String, String, String> {

    private final LoadSongsListener listener;
    /**
     * Stays null unless parsing finished; onPostExecute checks this, not the status string.
     */
    private AppDetails details;

    public LoadSongsTask(LoadSongsListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStarted();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // app_name is the only required field; any other that is missing reads as an empty
            // string.
            JSONObject o = JsonLoader.get(urls[0]).getJSONObject("details");
            // app_logo stays relative: AboutActivity puts ApiConstants.imageBaseUrl before it.
            details = new AppDetails(o.getString("app_name"), o.optString("app_logo"), o.optString("app_description"),
                    o.optString("app_version"), o.optString("app_company"), o.optString("app_contact"),
                    o.optString("app_email"), o.optString("app_site"), o.optString("app_website"), o.optString("app_footer"));
            return "1";
        } catch (Exception e) {
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        // A failed request leaves details null, so the previous shared details are kept; the
        // listener is told after the store, so it sees the new value.
        if (details != null) ApiConstants.details = details;
        listener.onFinished(status);
    }
}
