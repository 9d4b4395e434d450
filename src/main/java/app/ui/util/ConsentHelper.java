/*
 * Runs the ad-consent flow. update decides at start-up whether to show the form, and openConsent
 * builds the form, loads it and shows it once loaded. The ConsentChangeCallback fires when update
 * needs no form or when the form closes, so the caller continues from one place either way. The
 * form is kept in a field because the load listener has to reach it to call show.
 */
package app.ui.util;

import android.content.Context;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

import app.ui.callback.ConsentChangeCallback;

/**
 * The ad consent: asks for it where it applies and tells the callback once it is known or changed.
 */
public class ConsentHelper {

    private final Context context;
    private final ConsentChangeCallback callback;
    /**
     * Replaced on every openConsent call; the listener shows whichever form the field holds once
     * loading ends.
     */
    private ConsentForm form;

    public ConsentHelper(Context context, ConsentChangeCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * The start-up check: where consent applies and none was given yet, the form is shown;
     * otherwise the callback runs at once.
     */
    public void update() {
        ConsentInformation information = ConsentInformation.getInstance(context);
        // A user in the EEA with status UNKNOWN sees the form. In the EEA with PERSONALIZED or
        // NON_PERSONALIZED, or anywhere outside it, the callback runs at once.
        if (information.isRequestLocationInEeaOrUnknown() && information.getConsentStatus() == ConsentStatus.UNKNOWN)
            openConsent();
        else
            callback.onConsentUpdate();
    }

    public boolean shouldShowConsent() {
        // True wherever the location is in the EEA or unknown, whatever the stored status, so it
        // does not depend on a choice having been made.
        return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
    }

    /**
     * Loads the consent form and shows it; the form stores the choice, then the callback runs.
     */
    public void openConsent() {
        URL privacyUrl;
        try {
            // the privacy page ships in the app's assets
            privacyUrl = new URL("file:///android_asset/index.html");
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        form = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        form.show();
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Runs whatever was chosen. The status is not passed on, so the callback
                        // has to read ConsentInformation itself, as CategoryController.refresh
                        // does.
                        callback.onConsentUpdate();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // Loading is asynchronous; the form appears only when onConsentFormLoaded runs.
        form.load();
    }
}
