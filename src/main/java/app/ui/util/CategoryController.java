/*
 * Gathers helpers the screens call with their own Context: system bar tinting, a connectivity
 * check, forwarding row taps to an ItemClickCallback, ad consent and banner setup, and a
 * MediaStore scan of the device's audio. showBannerAd reads only ApiConstants.isPersonalized, so
 * refresh must run first for a banner to follow the current consent. loadSongs replaces the shared
 * ApiConstants.songs with the result of querySongs. querySongs turns each track's length into
 * display text through formatDuration.
 */
package app.ui.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.SolriTor.Music.FreeAll.MusicCountry.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Locale;

import app.ui.callback.ItemClickCallback;
import app.ui.model.Song;

/**
 * Helpers the screens share: system bar colours, network state, the click hand-off, the banner
 * ad, and the device's songs.
 */
public class CategoryController {

    private final Context context;
    /**
     * Set only by the two-argument constructor. playSong needs an instance built that way,
     * otherwise callback is null.
     */
    private ItemClickCallback callback;

    public CategoryController(Context context) {
        this.context = context;
    }

    public CategoryController(Context context, ItemClickCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setStatusBarColor(Window window) {
        // The window paints a status bar colour only when this flag is set. setNavigationBarColor
        // needs the same flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    public void setNavigationBarColor(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which the null check
        // turns into false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Hands a tapped row to the screen's callback.
     */
    public void playSong(int position, String type) {
        callback.onItemClick(position, type);
    }

    /**
     * Re-reads the ad consent; ads requested later are personalised only outside the EEA or with
     * the user's consent.
     */
    public void refresh() {
        ConsentInformation information = ConsentInformation.getInstance(context);
        // Outside the EEA this is true whatever the stored status. Inside the EEA, or where the
        // location is unknown, only PERSONALIZED gives true; UNKNOWN or NON_PERSONALIZED give
        // false.
        ApiConstants.isPersonalized = !information.isRequestLocationInEeaOrUnknown()
                || information.getConsentStatus() == ConsentStatus.PERSONALIZED;
    }

    public void showBannerAd(LinearLayout container) {
        // Each call creates and adds a new AdView, so calling twice on one container adds two
        // banners.
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(context.getString(R.string.ads_banner));
        container.addView(adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!ApiConstants.isPersonalized) {
            // "npa" asks the ad network for non-personalised ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        adView.loadAd(builder.build());
    }

    /**
     * Fills ApiConstants.songs with the device's music. It queries MediaStore, so it runs off the
     * main thread.
     */
    public void loadSongs() {
        // Cleared first so a repeated scan replaces the list instead of appending to it.
        ApiConstants.songs.clear();
        // Keeps only rows whose IS_MUSIC flag is not "0", dropping audio that MediaStore does not
        // mark as music.
        ApiConstants.songs.addAll(querySongs(MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}));
    }

    /**
     * The device's songs that the selection keeps, sorted by file name.
     */
    public ArrayList<Song> querySongs(String selection, String[] args) {
        ArrayList<Song> songs = new ArrayList<>();
        // A null projection returns every column. Rows come sorted by DISPLAY_NAME, so titles
        // appear in file-name order.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                selection, args, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
        // The resolver can return null when the provider is unavailable; the caller then gets an
        // empty list.
        if (cursor == null) return songs;
        while (cursor.moveToNext()) {
            String id = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
            long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
            String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
            String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            String file = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            // The album id is kept as text; getArtUri turns such an id into the album-art content
            // Uri.
            String thumb = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
            // Joins localised labels with "</br>" between the two parts, for example "Title -
            // a.mp3</br>Artist - x", where the labels come from R.string.title and
            // R.string.artist.
            String songDetail = context.getString(R.string.title) + " - " + title + "</br>" + context.getString(R.string.artist) + " - " + artist;
            // As in LocalSongsFragment: the album id stands in both image fields.
            songs.add(new Song(id, "", "", artist, file, thumb, thumb, title, formatDuration(duration), songDetail, "0", "0", "0", "0"));
        }
        cursor.close();
        return songs;
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from an hour on.
     */
    public String formatDuration(long millis) {
        // Integer division drops the remainder: 61999 ms gives 61 s.
        long seconds = millis / 1000;
        // For example, 3725000 ms is 3725 s and gives "1:02:05"; 125000 ms gives "02:05".
        // Locale.US keeps the digits ASCII whatever the device language.
        if (seconds >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public Uri getArtUri(int albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }
}
