package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the consent SDK's ConsentInformation: keeps the consent status, and whether
 * consent applies here, in the device's SharedPreferences.
 */
public class ConsentInformation {
    private static final String STATUS = "consent_status", IN_EEA_OR_UNKNOWN = "in_eea_or_unknown";
    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("consent_sdk", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString(STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        preferences.edit().putString(STATUS, status.name()).apply();
    }

    /**
     * Nothing looks the location up, so it counts as unknown (consent applies) unless a debug
     * geography outside the EEA was set.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return preferences.getBoolean(IN_EEA_OR_UNKNOWN, true);
    }

    public void setDebugGeography(DebugGeography geography) {
        preferences.edit().putBoolean(IN_EEA_OR_UNKNOWN, geography != DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA).apply();
    }
}
