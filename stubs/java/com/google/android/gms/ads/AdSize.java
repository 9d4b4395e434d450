package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdSize: the banner size only.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
