// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served:
// initialisation completes on the main looper and calls its listener; failLoads makes every Google ad load fail,
// failShows every Google interstitial show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    /** Set once initialisation has completed. */
    public static boolean initialized = false;
    /** Test switch: while true, every Google ad load answers "failed to load". */
    public static boolean failLoads = false;
    /** Test switch: while true, every Google interstitial show answers "failed to show". */
    public static boolean failShows = false;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }
}
