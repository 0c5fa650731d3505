// Stand-in for the Facebook Audience Network: loadAd() never serves an ad, so the listener is never
// called and isAdLoaded() stays false.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    /**
     * Unlike this, the real loadAd fetches an ad, then calls onAdLoaded or onError.
     */
    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void destroy() {
    }
}
