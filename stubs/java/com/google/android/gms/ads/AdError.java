package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdError (the app reads nothing from it).
 */
public class AdError {
}
