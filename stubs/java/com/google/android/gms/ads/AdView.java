package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the ads SDK's banner AdView: an empty view. Every load is answered with no fill,
 * so nothing is ever shown in it.
 */
public class AdView extends FrameLayout {
    /** Banner loads asked for in this process (tests read it). */
    public static int loadRequests = 0;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        loadRequests++;
    }
}
