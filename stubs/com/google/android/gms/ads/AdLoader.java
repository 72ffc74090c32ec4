// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served:
// the native ad loader; a load answers on the main looper with a native ad whose texts are filled.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * Unlike Google Mobile Ads, a load fetches nothing: it succeeds only when failLoads is off and the
 * ad unit ID is not blank, and the ad has fixed texts and a null icon and media content.
 */
public class AdLoader {

    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeAdLoadedListener = builder.nativeAdLoadedListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest adRequest) {
        final boolean loaded = !MobileAds.failLoads && adUnitId != null && adUnitId.trim().length() > 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loaded) {
                    if (nativeAdLoadedListener != null) {
                        nativeAdLoadedListener.onNativeAdLoaded(new NativeAd() {
                            @Override
                            public String getHeadline() {
                                return "Test Ad";
                            }

                            @Override
                            public String getBody() {
                                return "Ad unit " + adUnitId;
                            }

                            @Override
                            public String getCallToAction() {
                                return "Open";
                            }

                            @Override
                            public Image getIcon() {
                                return null;
                            }

                            @Override
                            public MediaContent getMediaContent() {
                                return null;
                            }
                        });
                    }
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
                }
            }
        });
    }

    public static class Builder {

        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdLoadedListener = listener;
            return this;
        }

        /** A later call replaces the listener set before. */
        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            // The options are ignored in this stub.
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
