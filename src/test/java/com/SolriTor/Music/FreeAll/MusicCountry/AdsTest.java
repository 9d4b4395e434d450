/*
 * Checks the ad paths under Robolectric, where no load ever returns an ad: MainActivity's drawer
 * picks, an interstitial that fails to show, the app-open request when the process returns to the
 * front, and the settings banner. setUp starts TestHost's server and providers before each test.
 * The AdView and AppOpenAd used here expose a static loadRequests counter, so tests compare it
 * before and after rather than reset it.
 */
package com.SolriTor.Music.FreeAll.MusicCountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.library.AlbumsFragment;

/** Job 17: the ads; the stand-in answers every load with no fill. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() {
        TestHost.startServer();
        TestHost.startProviders();
    }

    @Test
    public void thirdDrawerPickTakesTheAdPathAndOpensAtOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the work queued during setup finish before the picks.
        TestHost.idle();
        TestHost.pick(main, R.id.nav_allsongs);
        TestHost.pick(main, R.id.nav_favourite);
        // Two picks bring clickCount to adInterval, so the third pick is the one that goes through
        // the interstitial branch.
        assertEquals(main.adInterval, main.clickCount);
        TestHost.pick(main, R.id.nav_albums);
        // With no ad loaded, the pick still opens albums at once and the count restarts at 1.
        assertEquals(1, main.clickCount);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.albums)) instanceof AlbumsFragment);
        assertEquals(main.getString(R.string.albums), main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void anAdThatCannotShowStillOpensThePick() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle();
        // Forces the next pick onto the interstitial branch.
        main.clickCount = main.adInterval;
        // a loaded ad whose show fails, as the SDK reports it, after show returns
        main.interstitialAd = new InterstitialAd() {
            FullScreenContentCallback callback;

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                this.callback = callback;
            }

            @Override
            public void show(Activity activity) {
                // callback is null here unless the activity sets one, so the test also requires
                // the callback to be set before show is called.
                new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToShowFullScreenContent(new AdError()));
            }
        };
        TestHost.pick(main, R.id.nav_albums);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.albums)) instanceof AlbumsFragment);
        assertEquals(1, main.clickCount);
        // A failed show drops the ad reference, so the next cycle starts with no ad.
        assertNull(main.interstitialAd);
    }

    @Test
    public void appOpenAdIsAskedForWhenTheAppComesToTheFront() {
        int asked = AppOpenAd.loadRequests;
        // The process goes to the back and comes to the front again.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // Compared with the value read at the start, since the counter is static and earlier tests
        // add to it.
        assertTrue(AppOpenAd.loadRequests > asked);
    }

    @Test
    public void settingsAsksForABanner() {
        int asked = AdView.loadRequests;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((LinearLayout) settings.findViewById(R.id.ll_adView)).getChildAt(0) instanceof AdView);
        // Building the settings screen makes exactly one banner request.
        assertEquals(asked + 1, AdView.loadRequests);
    }
}
