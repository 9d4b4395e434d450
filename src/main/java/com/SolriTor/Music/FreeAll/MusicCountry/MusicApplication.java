/*
 * Runs once per process: after the framework's own setup, it hands the application to
 * AppOpenManager so app-open ads follow the whole process.
 */
package com.SolriTor.Music.FreeAll.MusicCountry;

import android.app.Application;

/**
 * The app's Application class, named in the manifest: it creates AppOpenManager,
 * which asks for the app-open ad whenever the app comes to the front.
 */
public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new AppOpenManager(this);
    }
}
