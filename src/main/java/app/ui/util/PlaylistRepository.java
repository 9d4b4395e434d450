/*
 * SQLite helper for "music.db" at version 1, with all tables created once in onCreate. Playlist
 * songs point at their playlist through a TEXT pid plus the online flag, with no foreign key, so
 * deletePlaylist removes both sides itself. Every song read goes through readSongs, which rebuilds
 * a Song from the five stored columns. A playlist's four cover images are derived from its latest
 * songs rather than stored. The details table holds a single row, replaced by refreshData and read
 * back into ApiConstants.details by isDataReady.
 */
package app.ui.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;

import app.ui.model.AppDetails;
import app.ui.model.Playlist;
import app.ui.model.Song;

/**
 * The app's SQLite store: online and offline playlists with their songs, recent songs, favourites
 * and the last app details. Every Boolean argument says online (true) or offline (false).
 */
public class PlaylistRepository extends SQLiteOpenHelper {

    /**
     * songValues and readSongs use these same column names, so a renamed column must change in all
     * three places.
     */
    private static final String SONG_COLUMNS = "sid TEXT, artist TEXT, url TEXT, image TEXT, title TEXT";

    public PlaylistRepository(Context context) {
        // Raising the version makes SQLiteOpenHelper call onUpgrade on databases that already
        // exist instead of onCreate.
        super(context, "music.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // online holds the "1" or "0" from flag. INTEGER affinity stores them as numbers, and the
        // same affinity converts text arguments in "online = ?" before comparing, so the matches
        // still work.
        db.execSQL("CREATE TABLE playlist (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, online INTEGER)");
        // A song is held once per playlist; the row id keeps the order songs were added in.
        db.execSQL("CREATE TABLE playlist_song (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, online INTEGER, "
                + SONG_COLUMNS + ", UNIQUE (pid, online, sid))");
        // No unique constraint here; addToRecent removes the earlier row itself.
        db.execSQL("CREATE TABLE recent (_id INTEGER PRIMARY KEY AUTOINCREMENT, online INTEGER, " + SONG_COLUMNS + ")");
        // Unique on sid alone, with no online flag, so a song id can be a favourite only once
        // across both kinds.
        db.execSQL("CREATE TABLE favourite (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + SONG_COLUMNS + ", UNIQUE (sid))");
        // No key. refreshData keeps this table to one row by deleting before inserting.
        db.execSQL("CREATE TABLE details (app_name TEXT, logo TEXT, description TEXT, version TEXT, company TEXT, "
                + "contact TEXT, email TEXT, site TEXT, website TEXT, footer TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only version 1 exists
    }

    private static String flag(Boolean online) {
        // online must not be null, since unboxing a null Boolean throws NullPointerException.
        return online ? "1" : "0";
    }

    private static ContentValues songValues(Song song) {
        ContentValues values = new ContentValues();
        values.put("sid", song.getId());
        values.put("artist", song.getArtist());
        values.put("url", song.getUrl());
        values.put("image", song.getImage());
        values.put("title", song.getTitle());
        return values;
    }

    private ArrayList<Song> readSongs(String table, String selection, String[] args, String order) {
        ArrayList<Song> songs = new ArrayList<>();
        // A null column list returns every column, read back by name below.
        Cursor c = getReadableDatabase().query(table, null, selection, args, null, null, order);
        while (c.moveToNext()) {
            // Only the fields a Song keeps are stored.
            songs.add(new Song(c.getString(c.getColumnIndexOrThrow("sid")), "", "", c.getString(c.getColumnIndexOrThrow("artist")),
                    c.getString(c.getColumnIndexOrThrow("url")), c.getString(c.getColumnIndexOrThrow("image")),
                    "", c.getString(c.getColumnIndexOrThrow("title")),
                    "", "", "0", "0", "0", "0"));
        }
        c.close();
        return songs;
    }

    /**
     * Each playlist's details are the images of its four latest songs, the newest last (index 3,
     * the cover); missing ones are "0".
     */
    public ArrayList<Playlist> getPlaylists(Boolean online) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Ordered by id, which is creation order.
        Cursor c = db.query("playlist", new String[]{"id", "name"}, "online = ?", new String[]{flag(online)}, null, null, "id");
        while (c.moveToNext()) {
            String id = c.getString(0);
            ArrayList<String> details = new ArrayList<>();
            // Songs A, B and C added in that order come back as C, B, A. Padding gives C, B, A,
            // "0", and the reverse gives "0", A, B, C, so index 3 holds C, the newest.
            Cursor images = db.query("playlist_song", new String[]{"image"}, "pid = ? AND online = ?",
                    new String[]{id, flag(online)}, null, null, "_id DESC", "4");
            while (images.moveToNext()) {
                details.add(images.getString(0));
            }
            images.close();
            while (details.size() < 4) {
                details.add("0");
            }
            Collections.reverse(details);
            playlists.add(new Playlist(id, c.getString(1), details));
        }
        c.close();
        return playlists;
    }

    /**
     * Returns all playlists of that kind, the new one included.
     */
    public ArrayList<Playlist> createPlaylist(String name, Boolean online) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("online", flag(online));
        // The new row id is discarded; callers get the refreshed list instead.
        getWritableDatabase().insert("playlist", null, values);
        return getPlaylists(online);
    }

    public void deletePlaylist(String id, Boolean online) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("playlist", "id = ? AND online = ?", new String[]{id, flag(online)});
        // Songs are deleted by pid and flag here because nothing links them to the playlist row.
        db.delete("playlist_song", "pid = ? AND online = ?", new String[]{id, flag(online)});
    }

    public ArrayList<Song> getPlaylistSongs(String id, Boolean online) {
        // Ordered by _id, which is the order songs were added. A re-added song keeps its first
        // position because the UNIQUE constraint drops the duplicate.
        return readSongs("playlist_song", "pid = ? AND online = ?", new String[]{id, flag(online)}, "_id");
    }

    public void addToPlaylist(Song song, String pid, Boolean online) {
        ContentValues values = songValues(song);
        values.put("pid", pid);
        values.put("online", flag(online));
        // A row with the same pid, online flag and sid is silently dropped, leaving the earlier
        // row in place.
        getWritableDatabase().insertWithOnConflict("playlist_song", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeFromPlaylist(String songId, String pid, Boolean online) {
        // Removes the song from that one playlist of that kind only.
        getWritableDatabase().delete("playlist_song", "sid = ? AND pid = ? AND online = ?", new String[]{songId, pid, flag(online)});
    }

    /**
     * Newest first.
     */
    public ArrayList<Song> getRecentSongs(Boolean online) {
        return readSongs("recent", "online = ?", new String[]{flag(online)}, "_id DESC");
    }

    /**
     * A song played again moves to the top instead of being listed twice.
     */
    public void addToRecent(Song song, Boolean online) {
        SQLiteDatabase db = getWritableDatabase();
        // Recent holds A (_id 1) and B (_id 2). Playing A again deletes row 1 and inserts A as _id
        // 3, so getRecentSongs returns A, then B.
        db.delete("recent", "sid = ? AND online = ?", new String[]{song.getId(), flag(online)});
        ContentValues values = songValues(song);
        values.put("online", flag(online));
        db.insert("recent", null, values);
    }

    public ArrayList<Song> getFavouriteSongs() {
        // Ordered by _id, so the oldest favourite comes first.
        return readSongs("favourite", null, null, "_id");
    }

    public boolean isFavourite(String id) {
        Cursor c = getReadableDatabase().query("favourite", new String[]{"sid"}, "sid = ?", new String[]{id}, null, null, null);
        // Because sid is unique in this table, the count is 0 or 1.
        boolean found = c.getCount() > 0;
        c.close();
        return found;
    }

    public void addToFavourite(Song song) {
        // Adding an existing favourite is ignored, and the stored row stays unchanged.
        getWritableDatabase().insertWithOnConflict("favourite", null, songValues(song), SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeFromFavourite(String id) {
        getWritableDatabase().delete("favourite", "sid = ?", new String[]{id});
    }

    /**
     * Stores ApiConstants.details in place of the ones stored before.
     */
    public void refreshData() {
        // ApiConstants.details must already be set, since its getters are called directly.
        AppDetails d = ApiConstants.details;
        ContentValues values = new ContentValues();
        values.put("app_name", d.getAppName());
        values.put("logo", d.getLogoUrl());
        values.put("description", d.getDescription());
        values.put("version", d.getAppVersion());
        values.put("company", d.getCompany());
        values.put("contact", d.getContact());
        values.put("email", d.getEmail());
        values.put("site", d.getSite());
        values.put("website", d.getWebsite());
        values.put("footer", d.getFooterText());
        SQLiteDatabase db = getWritableDatabase();
        // Deleting first keeps exactly one row, the latest.
        db.delete("details", null, null);
        db.insert("details", null, values);
    }

    /**
     * Loads the stored details into ApiConstants.details; false when none were stored.
     */
    public boolean isDataReady() {
        Cursor c = getReadableDatabase().query("details", null, null, null, null, null, null);
        boolean found = c.moveToFirst();
        if (found) {
            // A null column list returns columns in the order created, so index 0 is app_name and
            // index 9 is footer.
            ApiConstants.details = new AppDetails(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                    c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9));
        }
        c.close();
        return found;
    }
}
