// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which is not served:
// initialisation completes at once; failLoads makes every Audience Network ad load fail.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    /** Set once initialisation has completed. */
    public static boolean initialized = false;
    /** Test switch: while true, every Audience Network ad load answers onError. */
    public static boolean failLoads = false;

    public static void initialize(Context context) {
        initialized = true;
    }
}
