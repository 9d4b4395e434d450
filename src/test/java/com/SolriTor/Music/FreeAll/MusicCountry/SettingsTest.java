/*
 * Robolectric tests that drive SettingActivity and AboutActivity against the local music server,
 * checking what the screens show and what they keep. The notification and consent switches are
 * checked through what persists (AppPreferences, the ConsentInformation singleton) rather than
 * only the view. The links are checked by the intents they start. The privacy page is checked as
 * an asset loaded into a dialog. About is checked both online from the server and offline from
 * stored details. ApiConstants.details is static and outlives each test, so the About tests clear
 * it first to force a fresh fetch or read.
 */
package com.SolriTor.Music.FreeAll.MusicCountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.ui.model.AppDetails;
import app.ui.util.ApiConstants;
import app.ui.util.AppPreferences;
import app.ui.util.PlaylistRepository;

/** Job 15: the settings screen, its links, the privacy page and About. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Robolectric application, used to read the same preferences and consent state the
     * activities write.
     */
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The server must be up before any activity is built; the providers are started by hand
        // because Robolectric starts none.
        TestHost.startServer();
        TestHost.startProviders();
    }

    /**
     * Builds an activity through its full create, start and resume cycle, so each call reads
     * stored state afresh.
     */
    SettingActivity start() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * The switch starts on, and one click must turn the stored preference off; a second activity
     * then shows it off too.
     */
    @Test
    public void notificationSwitchIsKept() {
        SwitchCompat notification = start().findViewById(R.id.switch_noti);
        assertTrue(notification.isChecked());
        notification.performClick();
        assertFalse(new AppPreferences(app).isNotificationOn());
        // A fresh activity is used here, so the unchecked state must come from the stored
        // preference and not from the clicked view.
        assertFalse(((SwitchCompat) start().findViewById(R.id.switch_noti)).isChecked());
    }

    /**
     * Tapping the consent row opens a dialog whose positive button stores PERSONALIZED and checks
     * the switch; clicking the switch afterwards stores NON_PERSONALIZED.
     */
    @Test
    public void consentFormChoiceIsKeptAndShown() {
        SettingActivity settings = start();
        SwitchCompat consent = settings.findViewById(R.id.switch_consent);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_consent).getVisibility());
        assertFalse(consent.isChecked());
        settings.findViewById(R.id.ll_consent).performClick();
        // Lets the main looper run so the dialog is actually shown before its button is fetched.
        TestHost.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
        assertTrue(consent.isChecked());
        consent.performClick();
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
    }

    @Test
    public void consentSettingHiddenWhereConsentDoesNotApply() {
        // The geography is set before the activity starts, so the row is hidden at creation.
        ConsentInformation.getInstance(app).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
        assertEquals(View.GONE, start().findViewById(R.id.ll_consent).getVisibility());
    }

    @Test
    public void linksFireTheirIntents() {
        SettingActivity settings = start();
        ShadowActivity shadow = shadowOf(settings);
        // The store's web address built from the package name, expected both in the share text and
        // as the rate link's fallback.
        String store = "http://play.google.com/store/apps/details?id=" + settings.getPackageName();
        settings.findViewById(R.id.tv_rateapp).performClick();
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + settings.getPackageName(), rate.getDataString());
        settings.findViewById(R.id.tv_shareapp).performClick();
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(settings.getString(R.string.app_name) + " - " + store, share.getStringExtra(Intent.EXTRA_TEXT));
        settings.findViewById(R.id.tv_moreapp).performClick();
        assertEquals(settings.getString(R.string.play_more_apps), shadow.getNextStartedActivity().getDataString());
        settings.findViewById(R.id.tv_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // without a store app to take it, the store's web page
        shadowOf(settings.getApplication()).checkActivities(true);
        // With activity checks on, an intent that nothing resolves throws. Only the web address is
        // registered, so the market intent fails and the rate link must fall back to it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), new ResolveInfo());
        settings.findViewById(R.id.tv_rateapp).performClick();
        assertEquals(store, shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void privacyPageFromAssetsInADialog() throws Exception {
        SettingActivity settings = start();
        settings.findViewById(R.id.tv_privacy).performClick();
        // The privacy page opens as a plain dialog, not an AlertDialog, so it is taken from
        // ShadowDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(R.id.wb_webview);
        assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());
        // read() returns the first byte, or -1 for an empty file, so this requires the asset to
        // exist and be non-empty.
        assertTrue(settings.getAssets().open("index.html").read() > 0);
        dialog.findViewById(R.id.bt_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutShowsServerDetailsAndKeepsThem() {
        // Cleared so About must fetch its details from the server.
        ApiConstants.details = null;
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView name = about.findViewById(R.id.textView_about_appname);
        // The request runs on a real thread, so the main looper is pumped until the name arrives.
        TestHost.waitFor(() -> "Music Player".contentEquals(name.getText()));
        assertEquals("info@example.com", TestHost.text(about, R.id.textView_about_email));
        assertEquals(View.VISIBLE, about.findViewById(R.id.ll_company).getVisibility());
        // Cleared again, so isDataReady must refill details from what the About fetch stored.
        ApiConstants.details = null;
        assertTrue(new PlaylistRepository(app).isDataReady());
        assertEquals("Music Player", ApiConstants.details.getAppName());
    }

    @Test
    public void aboutOfflineShowsStoredDetails() {
        ApiConstants.details = null;
        // No active network, so About cannot fetch and must rely on what is stored.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // nothing stored yet: the page keeps its defaults
        AboutActivity empty = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(app.getString(R.string.app_name), TestHost.text(empty, R.id.textView_about_appname));
        // Details with a name, description and email filled in and the other fields empty;
        // refreshData stores them, and details is cleared so the next About must read them back.
        ApiConstants.details = new AppDetails("Stored", "", "<p>kept #1</p>", "2.0", "", "", "me@example.com", "", "", "");
        new PlaylistRepository(app).refreshData();
        ApiConstants.details = null;
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Stored", TestHost.text(about, R.id.textView_about_appname));
        assertEquals(View.VISIBLE, about.findViewById(R.id.ll_email).getVisibility());
        // Empty fields hide their rows, while the filled email keeps its row visible.
        assertEquals(View.GONE, about.findViewById(R.id.ll_website).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.imageView_about_logo).getVisibility());
        // Offline, the progress bar must not be left showing.
        assertEquals(View.GONE, about.findViewById(R.id.pb_about).getVisibility());
        // the description reaches the page whole, a "#" included
        assertTrue(shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("<p>kept #1</p>"));
    }
}
