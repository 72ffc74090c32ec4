// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which is not served:
// callbacks common to all ad loads.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
