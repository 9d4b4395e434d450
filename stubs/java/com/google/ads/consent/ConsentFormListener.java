package com.google.ads.consent;

/**
 * Stand-in for the consent SDK's ConsentFormListener.
 */
public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }
}
