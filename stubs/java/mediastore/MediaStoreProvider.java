package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the device's media store (MediaStore's provider, authority "media") in runs and
 * tests. Songs are put in with insert on content://media/external/audio/media; the albums and
 * artists URIs answer from those songs, grouped by album_id and artist_id. Queries take a
 * projection, a selection of the forms the app writes ("col = ?", "col != ?", "col != 0",
 * "col LIKE 'text%'", joined by AND) and a sort order ("col ASC"); no sort order keeps the order
 * the songs were put in. The host registers it:
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
public class MediaStoreProvider extends ContentProvider {

    static final String[] MEDIA_COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.IS_MUSIC};
    static final String[] ALBUM_COLUMNS = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.NUMBER_OF_SONGS};
    static final String[] ARTIST_COLUMNS = {MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS};
    static final Pattern TERM = Pattern.compile("(\\w+)\\s*(=|!=|LIKE)\\s*(\\?|'[^']*'|-?\\d+)", Pattern.CASE_INSENSITIVE);

    final ArrayList<ContentValues> songs = new ArrayList<>();
    long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * A song row; a value left out stays null, except _id, which counts up when not given.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (!uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI))
            throw new UnsupportedOperationException("Songs only: " + uri);
        ContentValues row = new ContentValues(values);
        if (row.getAsLong(MediaStore.Audio.Media._ID) == null)
            row.put(MediaStore.Audio.Media._ID, nextId);
        nextId = Math.max(nextId, row.getAsLong(MediaStore.Audio.Media._ID) + 1);
        songs.add(row);
        return ContentUris.withAppendedId(uri, row.getAsLong(MediaStore.Audio.Media._ID));
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns;
        List<ContentValues> rows;
        if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
            columns = MEDIA_COLUMNS;
            rows = songs;
        } else if (uri.equals(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI)) {
            columns = ALBUM_COLUMNS;
            rows = group(MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Albums.NUMBER_OF_SONGS,
                    MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST);
        } else if (uri.equals(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI)) {
            columns = ARTIST_COLUMNS;
            rows = group(MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
                    MediaStore.Audio.Media.ARTIST);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        List<String> known = Arrays.asList(columns);
        String[] shown = projection == null ? columns : projection;
        for (String column : shown) known(known, column);

        ArrayList<ContentValues> result = new ArrayList<>();
        for (ContentValues row : rows) {
            if (matches(row, known, selection, selectionArgs)) result.add(row);
        }
        if (sortOrder != null) sort(result, known, sortOrder);

        MatrixCursor cursor = new MatrixCursor(shown);
        for (ContentValues row : result) {
            Object[] values = new Object[shown.length];
            for (int i = 0; i < shown.length; i++) values[i] = row.get(shown[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * One row per distinct key of the songs (the key becomes _id), with the first song's values
     * of the given columns and the number of songs.
     */
    private List<ContentValues> group(String key, String count, String... columns) {
        LinkedHashMap<String, ContentValues> groups = new LinkedHashMap<>();
        for (ContentValues song : songs) {
            if (song.get(key) == null) continue;
            ContentValues group = groups.get(song.getAsString(key));
            if (group == null) {
                group = new ContentValues();
                group.put(MediaStore.MediaColumns._ID, song.getAsLong(key));
                for (String column : columns) group.put(column, song.getAsString(column));
                group.put(count, 0);
                groups.put(song.getAsString(key), group);
            }
            group.put(count, group.getAsInteger(count) + 1);
        }
        return new ArrayList<>(groups.values());
    }

    private static String known(List<String> columns, String column) {
        if (!columns.contains(column)) throw new IllegalArgumentException("No such column: " + column);
        return column;
    }

    /**
     * As SQLite: a null value matches no term; LIKE ignores case, % is any text and _ one character.
     */
    private static boolean matches(ContentValues row, List<String> columns, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) return true;
        int arg = 0;
        for (String term : selection.trim().split("(?i)\\s+AND\\s+")) {
            Matcher m = TERM.matcher(term.trim());
            if (!m.matches()) throw new IllegalArgumentException("Unsupported selection: " + selection);
            Object cell = row.get(known(columns, m.group(1)));
            String value = m.group(3).equals("?") ? args[arg++] : m.group(3).replace("'", "");
            if (cell == null) return false;
            String text = String.valueOf(cell);
            String op = m.group(2).toUpperCase();
            boolean ok = op.equals("=") ? text.equals(value) : op.equals("!=") ? !text.equals(value)
                    : Pattern.compile(("\\Q" + value + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"),
                    Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
            if (!ok) return false;
        }
        return true;
    }

    /**
     * The app sorts by one text column, "col ASC".
     */
    private static void sort(List<ContentValues> rows, List<String> columns, String sortOrder) {
        final String column = known(columns, sortOrder.trim().split("\\s+")[0]);
        Collections.sort(rows, new Comparator<ContentValues>() {
            @Override
            public int compare(ContentValues a, ContentValues b) {
                return String.valueOf(a.get(column)).compareTo(String.valueOf(b.get(column)));
            }
        });
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app deletes nothing here");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app updates nothing here");
    }
}
