/*
 * Starts the whole app outside a test. It runs the music server and an in-memory media store under
 * the "media" authority holding three songs, grants storage and phone permissions, and starts the
 * library providers. It then launches MainActivity on a 411×891 dp screen with native graphics.
 * After pumping the main looper for a while, it renders the window to a PNG and prints every
 * visible text. The media store and permissions are set up before the activity starts, so the
 * activity finds them when it starts up.
 */
package com.SolriTor.Music.FreeAll.MusicCountry;

import android.Manifest;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: the host's part (server stand-in, media store rows, storage access, providers),
 * then MainActivity on a phone screen; writes target/screen.png and prints the texts on screen.
 * Not a test (surefire's default includes leave it out); run: mvn -q test -Dtest=StartAppExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartAppExample {

    @Test
    public void start() throws Exception {
        TestHost.startServer();
        // Registered under the "media" authority, so inserts through the MediaStore URIs below
        // reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        addSong(1, "Morning Road", "Ann Lake", 1, "Country Roads", 1);
        addSong(2, "River Song", "Ann Lake", 1, "Country Roads", 1);
        addSong(3, "Old Barn", "Joe Field", 2, "Barn Nights", 2);
        // Granted before the activity starts, so it sees the permissions already held at launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        TestHost.startProviders();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server's answers arrive on background threads; let them reach the screen.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = activity.getWindow().getDecorView();
        // The decor view has been laid out by setup(), so it has a real size; native graphics mode
        // makes draw() produce actual pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the run must start where target/
        // exists. PNG is lossless, so the quality value has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
        printTexts(root);
    }

    /**
     * Inserts one audio row marked as music. The file path and display name come from the title.
     * Duration is 180000 + id × 1000 ms, so song 3 lasts 183000 ms (3:03).
     */
    private static void addSong(long id, String title, String artist, long artistId, String album, long albumId) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media._ID, id);
        row.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/" + title + ".mp3");
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        row.put(MediaStore.Audio.Media.ARTIST_ID, artistId);
        row.put(MediaStore.Audio.Media.ALBUM, album);
        row.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        row.put(MediaStore.Audio.Media.DURATION, 180000 + id * 1000);
        row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }

    /**
     * Walks the tree depth-first, printing non-empty texts in layout order. It skips a whole
     * subtree when the view or an ancestor is hidden, or when the view lies entirely outside the
     * visible area.
     */
    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
