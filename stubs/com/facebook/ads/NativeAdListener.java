// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which is not served:
// callbacks of a native ad.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
