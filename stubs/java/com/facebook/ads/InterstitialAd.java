// Stand-in for the Facebook Audience Network: a(), load, never serves an ad, so b(), loaded?,
// stays false; c() destroys.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void a() {
    }

    public boolean b() {
        return false;
    }

    public void c() {
        listener = null;
    }
}
