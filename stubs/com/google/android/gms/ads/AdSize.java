// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served:
// a banner size in dp.
package com.google.android.gms.ads;

public final class AdSize {

    public AdSize(int width, int height) {
    }

    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width, maxHeight);
    }
}
