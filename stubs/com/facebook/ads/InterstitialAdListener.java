// Stand-in for Facebook Audience Network, an ad service that is not rebuilt here: no ad is ever served.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
