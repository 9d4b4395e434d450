package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's LoadAdError, the answer to a failed ad load (here always no fill).
 */
public class LoadAdError extends AdError {
}
