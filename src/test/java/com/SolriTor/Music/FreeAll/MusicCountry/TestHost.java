/*
 * Holds the setup every test and run shares. startServer runs the music server once per JVM and
 * publishes its address in the music.server system property. startProviders runs the library
 * content providers. The helpers below start activities while recording them for teardown, pump
 * the main looper, read texts, and reach list rows. Rows are reached by scrolling and waiting
 * until RecyclerView has bound them, then clicking or sending a touch down and up at the row's
 * centre.
 */
package com.SolriTor.Music.FreeAll.MusicCountry;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.ui.model.Song;
import musicserver.MusicServer;

/**
 * The host's part of every test and run: the music server stand-in and the providers that
 * libraries set themselves up from (Robolectric starts no provider on its own). Surefire runs it as
 * a listener too, so the server is up before any test class loads ApiConstants. Below them, the
 * steps the tests share.
 */
public class TestHost extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        startServer();
    }

    /** Starts the server stand-in once per JVM on a free loopback port and points music.server at it. */
    public static void startServer() {
        // The property doubles as the started flag, so repeated calls from the listener and from
        // each setUp start only one server.
        if (System.getProperty("music.server") != null)
            return;
        try {
            // Port 0 lets the system pick a free port, which is then read back for the address.
            // The catalogue path is relative to the working directory.
            MusicServer server = MusicServer.start(0, new File("stubs/data/catalogue.json"));
            System.setProperty("music.server", "http://127.0.0.1:" + server.getPort() + "/");
        } catch (Exception e) {
            // Any failure to start is rethrown unchecked, so the calling test or run fails at once
            // instead of running without a server.
            throw new RuntimeException(e);
        }
    }

    /** Picasso's and lifecycle-process's providers, as the libraries' manifests would start them. */
    public static void startProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    /**
     * Every activity begun through start(), kept so destroyStarted can end them; static, so it
     * lives across tests until cleared.
     */
    static final ArrayList<ActivityController<?>> started = new ArrayList<>();

    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() drives the activity to resumed; idling afterwards runs the work it posted before
        // the caller looks at it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller;
    }

    static MainActivity startMain() {
        return start(MainActivity.class, null).get();
    }

    /** Destroyed activities leave the bus, which outlives the test, so they take no more sticky events. */
    static void destroyStarted() {
        for (ActivityController<?> controller : started)
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        started.clear();
    }

    public static Song song(String id, String title, String url, String image) {
        // The id also names the artist, so song("7", …) has artist "Artist 7"; every song is in
        // "Country" and lasts "3:00".
        return new Song(id, "1", "Country", "Artist " + id, url, image, "", title, "3:00", "", "0", "0", "0", "0");
    }

    static void pick(MainActivity main, int id) {
        // Calls the navigation listener directly with the menu item, without opening the drawer.
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(id));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int count(RecyclerView list) {
        // A list with no adapter yet counts as empty rather than throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static View row(RecyclerView list, int position) {
        // Scrolling only requests the position; its view holder exists after a later layout, hence
        // the wait.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_row_title)).getText().toString();
    }

    static void clickRow(RecyclerView list, int position) {
        row(list, position).performClick();
        idle();
    }

    /** Taps a row the way a finger does, for screens that listen to touches on the list. */
    static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        // The row's left and top are in the list's coordinates, so this point is the row's centre
        // in the list's coordinates, where the events are dispatched.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The lift comes 50 ms after the press at the same point, which reads as a tap rather than
        // a long press or a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the main thread until done holds; the tasks' requests run on real threads meanwhile. */
    public static void waitFor(BooleanSupplier done) {
        // At most 400 rounds, each advancing the looper clock 10 ms and sleeping 10 ms, so about 4
        // s of both. The condition is then asserted, so a timeout fails the test.
        waitFor(done, 400);
        assertTrue(done.getAsBoolean());
    }

    static void waitFor(BooleanSupplier done, int rounds) {
        // Stops as soon as the condition holds and never asserts, so callers can wait without
        // failing.
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted sleep becomes an assertion failure, so the waiting test fails
                // rather than going on.
                throw new AssertionError(e);
            }
        }
    }
}
