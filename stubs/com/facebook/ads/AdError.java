// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which is not served:
// an ad error.
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError(1001, "No fill");

    public AdError(int errorCode, String errorMessage) {
    }
}
