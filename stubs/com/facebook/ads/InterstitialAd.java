// Stand-in for Facebook Audience Network, an ad service that is not rebuilt here: no ad is ever served.
// A load leaves the interstitial not loaded, so it is never shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    /**
     * The listener is dropped, so no callback ever runs.
     */
    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
