// Stand-in for play-services-ads' InterstitialAd, which no registry here serves: only the members this app calls.
// No ad is ever served here, so it never loads and never shows anything.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** Requests nothing: there is no ad service to ask. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Does nothing, since nothing is ever loaded. */
    public void show() {
    }
}
