/*
 * Holds the server endpoints and the mutable static state that the screens, the player and the
 * database helpers read and write directly. Every URL is built by joining a path onto serverUrl
 * while the class initialises. Because serverUrl is final, changing the property after this class
 * has loaded has no effect on any URL. The play queue, its position and the online flag together
 * describe what the player panel shows.
 */
package app.ui.util;

import java.util.ArrayList;

import app.ui.model.AppDetails;
import app.ui.model.Artist;
import app.ui.model.EqualizerEvent;
import app.ui.model.Song;

/**
 * The music server's URLs and the state the screens and the player share.
 */
public class ApiConstants {

    /**
     * The server address, read once at start; runs point it at the server on this machine.
     */
    public static final String serverUrl = System.getProperty("music.server", "http://127.0.0.1:8080/");

    public static final String dataUrl = serverUrl + "api/details";
    public static final String aboutUrl = serverUrl + "api/details";
    public static final String imageBaseUrl = serverUrl + "images/";
    public static final String homeUrl = serverUrl + "api/home";
    // The callers append the page number, or an id or name and then "&page=" and the number.
    public static final String BASE_URL = serverUrl + "api/latest?page=";
    public static final String categoryUrl = serverUrl + "api/songs?page=";
    public static final String searchUrl = serverUrl + "api/search?q=";
    public static final String ALBUMS_URL = serverUrl + "api/albums?page=";
    public static final String CATEGORIES_URL = serverUrl + "api/categories?page=";
    public static final String categorySongsUrl = serverUrl + "api/category_songs?id=";
    public static final String albumSongsUrl = serverUrl + "api/album_songs?id=";
    public static final String artistSongsUrl = serverUrl + "api/artist_songs?name=";
    public static final String playlistSongsUrl = serverUrl + "api/playlist_songs?id=";
    public static final String songsUrl = serverUrl + "api/playlist_songs?id=";

    // The player plays playQueue from playPosition; isOnline tells stream URLs from local files.
    public static ArrayList<Song> playQueue = new ArrayList<>();
    /**
     * Indexes playQueue. BaseActivity.updatePanel shows a song only while this is below the queue
     * size, so with an empty queue the panel is left as it was.
     */
    public static int playPosition = 0;
    /**
     * BaseActivity.showSongInfo sets this from its type argument: any type other than "offline"
     * makes it true.
     */
    public static boolean isOnline = true;
    public static String searchQuery = "";

    // The device's songs, albums and artists, each read once from MediaStore.
    public static ArrayList<Song> songs = new ArrayList<>();
    public static ArrayList<EqualizerEvent> albums = new ArrayList<>();
    public static ArrayList<Artist> artists = new ArrayList<>();

    /**
     * Null until PlaylistRepository.isDataReady loads stored details or other code assigns it.
     * PlaylistRepository.refreshData calls getters on it, so it must be set before that call.
     */
    public static AppDetails details;
    public static boolean isActivityActive = false;
    // Set from the ad consent by CategoryController.refresh(); false asks for non-personalised ads.
    public static boolean isPersonalized = false;
}
