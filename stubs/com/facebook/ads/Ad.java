// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which is not served:
// an ad.
package com.facebook.ads;

public interface Ad {
}
