// Stand-in for play-services-ads' MobileAds, which no registry here serves: only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    /** No ad service runs here, so there is nothing to set up. */
    public static void initialize(Context context, String appId) {
    }
}
