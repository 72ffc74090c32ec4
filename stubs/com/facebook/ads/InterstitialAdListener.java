// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which is not served:
// callbacks of an interstitial ad.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
