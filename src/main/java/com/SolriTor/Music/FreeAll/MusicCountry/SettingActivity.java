/*
 * Runs the settings screen: it loads the stored notification flag and the Google consent status
 * into two switches, writes switch changes back, and opens rating, sharing, more-apps, about and
 * privacy screens. onCreate must look up every view before applySwitchTint and the listeners use
 * them. The ConsentHelper callback calls updateConsentSwitch so the switch follows consent changes
 * made outside this screen. The consent row is hidden unless shouldShowConsent says it applies.
 */
package com.SolriTor.Music.FreeAll.MusicCountry;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.ui.callback.ConsentChangeCallback;
import app.ui.util.ConsentHelper;
import app.ui.util.CategoryController;
import app.ui.util.AppPreferences;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class SettingActivity extends AppCompatActivity {

    Toolbar toolbar;
    Dialog policyDialog;
    Button closeButton;
    SwitchCompat notificationSwitch;
    SwitchCompat consentSwitch;
    TextView rateAppText, shareAppText, moreAppsText, aboutText, privacyText;
    LinearLayout adContainer, consentLayout;
    WebView policyWebView;
    AppPreferences preferences;
    CategoryController adHelper;
    ConsentHelper consentHelper;
    /**
     * Overwritten in onCreate from AppPreferences before it is read, so the default true only
     * matters if that read is skipped.
     */
    Boolean notificationsEnabled = true;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so inflation of this activity's layouts passes
        // through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    //Apply colors to switches from color resources
    private void applySwitchTint() {
        // In each ColorStateList the negated attribute matches the unchecked state. The thumb uses
        // switch_thumb_disable when off and colorPrimary when on. The track uses black40 in both
        // states, so only the thumb shows the change.
        DrawableCompat.setTintList(DrawableCompat.wrap(notificationSwitch.getThumbDrawable()), new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                new int[]{ContextCompat.getColor(this,R.color.switch_thumb_disable), ContextCompat.getColor(this,R.color.colorPrimary)}
        ));
        DrawableCompat.setTintList(DrawableCompat.wrap(notificationSwitch.getTrackDrawable()), new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                new int[]{ContextCompat.getColor(this,R.color.black40), ContextCompat.getColor(this,R.color.black40)}
        ));

        DrawableCompat.setTintList(DrawableCompat.wrap(consentSwitch.getThumbDrawable()), new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                new int[]{ContextCompat.getColor(this,R.color.switch_thumb_disable), ContextCompat.getColor(this,R.color.colorPrimary)}
        ));
        DrawableCompat.setTintList(DrawableCompat.wrap(consentSwitch.getTrackDrawable()), new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                new int[]{ContextCompat.getColor(this,R.color.black40), ContextCompat.getColor(this,R.color.black40)}
        ));
    }

    //Update status of consent switch
    private void updateConsentSwitch(){

        // Only PERSONALIZED turns the switch on. NON_PERSONALIZED and UNKNOWN both show it off.
        if(ConsentInformation.getInstance(SettingActivity.this).getConsentStatus() == ConsentStatus.PERSONALIZED)
        {
            consentSwitch.setChecked(true);
        }else{
            consentSwitch.setChecked(false);
        }
    }

    //Show policy dialog
    public void showPolicyDialog() {

        // custom dialog
        policyDialog = new Dialog(this);
        // The no-title feature has to be requested before setContentView, or Android throws.
        policyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        policyDialog.setContentView(R.layout.policy_dialog);

        policyDialog.setCancelable(true);
        closeButton = policyDialog.findViewById(R.id.bt_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                policyDialog.dismiss();
            }
        });
        policyWebView = policyDialog.findViewById(R.id.wb_webview);
        policyWebView.setScrollbarFadingEnabled(false);
        policyWebView.setHorizontalScrollBarEnabled(false);
        policyWebView.getSettings().setJavaScriptEnabled(true);

        policyWebView.getSettings().setUserAgentString("AndroidWebView");
        // Passing true also drops cached disk files, so the bundled asset page is reloaded on each
        // open.
        policyWebView.clearCache(true);
        // The policy page is read from the app's assets folder, not from the network.
        policyWebView.loadUrl("file:///android_asset/index.html");
        policyDialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        preferences = new AppPreferences(this);
        adHelper = new CategoryController(this);

        //Set statusbar color
        adHelper.setStatusBarColor(getWindow());

        //Set navigationbar color
        adHelper.setNavigationBarColor(getWindow());
        // This only sets the switch's starting state. Later changes are saved by the listener at
        // 421.
        notificationsEnabled = preferences.isNotificationOn();

        toolbar = findViewById(R.id.toolbar_setting);
        toolbar.setTitle(getString(R.string.settings));

        //Set toolbar as Actionbar
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The callback reads consentSwitch only when it fires, and that field is assigned a few
        // lines below.
        consentHelper = new ConsentHelper(this, new ConsentChangeCallback() {
            @Override
            public void onConsentUpdate() {

                updateConsentSwitch();
            }
        });

        consentLayout = findViewById(R.id.ll_consent);
        notificationSwitch = findViewById(R.id.switch_noti);
        consentSwitch = findViewById(R.id.switch_consent);
        rateAppText = findViewById(R.id.tv_rateapp);
        shareAppText = findViewById(R.id.tv_shareapp);
        moreAppsText = findViewById(R.id.tv_moreapp);
        aboutText = findViewById(R.id.tv_about);
        privacyText = findViewById(R.id.tv_privacy);
        adContainer = findViewById(R.id.ll_adView);

        //Show banner ad
        adHelper.showBannerAd(adContainer);

        //If consent layout should be visible
        if(consentHelper.shouldShowConsent()){


            //Update consent switch
            updateConsentSwitch();
        }

        //If consent setting should not be visible
        else{

            //Hide consent setting
            consentLayout.setVisibility(View.GONE);
        }

        //Update notification switch
        if(notificationsEnabled)
            notificationSwitch.setChecked(true);
        else

            notificationSwitch.setChecked(false);

        //Change checchanged listener for notification switch
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // This listener is attached after the initial setChecked call, so loading the stored
            // value does not write it back to preferences.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setNotification(isChecked);
            }
        });

        //Change checchanged listener for consent switch
        consentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Each toggle writes a consent status straight to ConsentInformation: on stores
                // PERSONALIZED and off stores NON_PERSONALIZED. This listener is attached after
                // updateConsentSwitch has run in onCreate, so that first sync does not trigger a
                // write.
                if(isChecked)
                {
                    ConsentInformation.getInstance(SettingActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                }
                else
                {
                    ConsentInformation.getInstance(SettingActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                }
            }
        });

        aboutText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
        rateAppText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The store link is built from this app's package name, so it always points at the
                // installed app's own listing.
                final String packageName = getPackageName();
                try {
                    // The market scheme needs a store app to handle it. If none is installed,
                    // startActivity throws ActivityNotFoundException and the catch opens the web
                    // listing instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
        shareAppText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_SEND with text/plain lets the user pick any app that accepts plain text.
                // The body is the app name followed by its web store link.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " - http://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(shareIntent);
            }
        });

        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPolicyDialog();
            }
        });

        moreAppsText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The target link comes from the play_more_apps string resource.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
            }
        });

        // The whole consent row is clickable and opens the consent form through ConsentHelper. Its
        // result then comes back to onConsentUpdate.
        consentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                consentHelper.openConsent();
            }
        });

        // Runs last because it needs both switch fields already assigned by findViewById.
        applySwitchTint();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:

                onBackPressed();
                // Returning true marks the Up press as handled, so it is not passed on to the
                // superclass.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
