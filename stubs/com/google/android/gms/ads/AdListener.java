// Stand-in for play-services-ads' AdListener, which no registry here serves: only the members this app calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
