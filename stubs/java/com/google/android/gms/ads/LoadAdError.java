package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's LoadAdError, the answer to a failed ad load.
 */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
