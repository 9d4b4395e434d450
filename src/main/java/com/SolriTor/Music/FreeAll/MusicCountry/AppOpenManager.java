/*
 * Loads an app open ad and shows it whenever the whole app comes to the foreground. The
 * constructor registers for activity callbacks, which track currentActivity as the last started or
 * resumed activity, and for process lifecycle events, where ON_START calls showAdIfAvailable. A
 * loaded ad is kept with its load time and counts as available for four hours. Dismissing a shown
 * ad clears it and immediately fetches the next one, and the static isShowingAd flag is shared by
 * all instances.
 */
package com.SolriTor.Music.FreeAll.MusicCountry;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private static boolean isShowingAd = false;

    /**
     * Holds at most one loaded ad; null means none is ready, and the field is reset to null when a
     * shown ad is dismissed.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback
            loadCallback;
    private final Application application;
    private Activity currentActivity;

    /**
     * Millisecond time of the last successful load; it stays 0 until an ad arrives.
     */
    private long loadTime = 0;

    public AppOpenManager(Application starterApplication) {
        this.application = starterApplication;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** Check if the ad was loaded less than numHours hours ago. */
    private boolean wasLoadedWithinHours(long numHours) {
        // With numHours 4 the limit is 14,400,000 ms: an ad loaded 3 hours ago (10,800,000 ms)
        // still counts as fresh, one loaded 5 hours ago does not.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /** Request an ad. */
    public void fetchAd() {
        // Have unused ad, no need to fetch another.
        if (isAdAvailable()) {
            return;
        }

        // The failure callback does nothing, so appOpenAd stays null and the next foreground event
        // starts another fetch.
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    /**
                     * Called when an app open ad has loaded.
                     *
                     * @param ad the loaded app open ad.
                     */
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                    }

                    /**
                     * Called when an app open ad has failed to load.
                     *
                     * @param loadAdError the error.
                     */
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }

                };
        AdRequest request = createAdRequest();
        AppOpenAd.load(application,
                "ca-app-pub-0000000000000000/0000000000", request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }


    /** Check if ad exists and can be shown. */
    public boolean isAdAvailable() {
        // Both checks are needed: before any load loadTime is 0, so the null check is what rejects
        // the empty state.
        return appOpenAd != null && wasLoadedWithinHours(4);
    }

    /** Shows the app open ad. */
    public void showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            // Clearing both fields first makes isAdAvailable false, so the fetchAd
                            // call below really starts a new load instead of returning early.
                            isShowingAd = false;

                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {}

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // The flag is set only once the ad is actually on screen, and it
                            // blocks a second show if ON_START arrives again meanwhile.
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);

        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            // Even when nothing can be shown, a load is started so an ad may be ready at the next
            // foreground.
            fetchAd();
        }
    }

    /** ActivityLifecycleCallback methods. */


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // Records the latest visible activity as the host that show() will use.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any destroyed activity clears the reference until another activity starts or resumes.
        currentActivity = null;
    }


    /**
     * This event comes from the process-wide lifecycle, so it fires when the app as a whole enters
     * the foreground, not on every activity start.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d("AppOpenManager", "onStart");
    }

}
