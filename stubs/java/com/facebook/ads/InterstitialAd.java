// Stand-in for the Facebook Audience Network: a(), load, never serves an ad, so the listener is never
// called and b(), loaded?, stays false; c() destroys.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void a() {
    }

    public boolean b() {
        return false;
    }

    public void c() {
    }
}
