/*
 * Shared by the tasks: get does one blocking HTTP GET and parses the body as a JSON object, image
 * makes a relative image name into a full URL, and songs turns a JSON array into Song objects. get
 * does network I/O on the calling thread; here it is called only from doInBackground.
 */
package app.ui.task;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.ui.model.Song;
import app.ui.util.ApiConstants;

/**
 * The tasks' shared part: one GET of the server's JSON, and the song rows it holds.
 */
class JsonLoader {

    /**
     * Any answer but HTTP 200 (the server's errors are 4xx with a JSON error) is an IOException.
     */
    static JSONObject get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 seconds each to connect and to read; a timeout throws, and the tasks turn that into
        // status "0".
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, so the loop stops at any count not above zero.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            // The body is always decoded as UTF-8, whatever charset the response names.
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            // Runs on success and on every exception, so the connection is always disconnected.
            connection.disconnect();
        }
    }

    /**
     * The server names images relative to ApiConstants.imageBaseUrl; the models keep full URLs.
     */
    static String image(String name) {
        // For example, "cover.jpg" becomes ApiConstants.imageBaseUrl followed by "cover.jpg";
        // nothing is added between the two.
        return ApiConstants.imageBaseUrl + name;
    }

    /**
     * id and url are required and throw when missing, failing the caller's whole request; artist,
     * title and image fall back to empty strings.
     */
    static ArrayList<Song> songs(JSONArray rows) throws Exception {
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject o = rows.getJSONObject(i);
            // Only the fields a Song keeps are read.
            songs.add(new Song(o.getString("id"), "", "", o.optString("artist"), o.getString("url"),
                    image(o.optString("image")), "", o.optString("title"), "", "", "0", "0", "0", "0"));
        }
        return songs;
    }
}
