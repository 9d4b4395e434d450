package com.SolriTor.Music.FreeAll.MusicCountry;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.squareup.picasso.PicassoProvider;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.Robolectric;

import java.io.File;

import musicserver.MusicServer;

/**
 * The host's part of every test and run: the music server stand-in and the providers that
 * libraries set themselves up from (Robolectric starts no provider on its own). Surefire runs it as
 * a listener too, so the server is up before any test class loads ApiConstants.
 */
public class TestHost extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        startServer();
    }

    /** Starts the server stand-in once per JVM on a free loopback port and points music.server at it. */
    public static void startServer() {
        if (System.getProperty("music.server") != null)
            return;
        try {
            MusicServer server = MusicServer.start(0, new File("stubs/data/catalogue.json"));
            System.setProperty("music.server", "http://127.0.0.1:" + server.getPort() + "/");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Picasso's and lifecycle-process's providers, as the libraries' manifests would start them. */
    public static void startProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }
}
