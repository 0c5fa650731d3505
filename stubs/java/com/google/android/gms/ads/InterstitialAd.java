// Stand-in for Google Mobile Ads: loading never serves an ad, so the listener is never called.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Ignores the request; Google's loadAd fetches an ad, then calls the listener.
     */
    public void loadAd(AdRequest request) {
    }
}
