// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which is not served:
// the common part of native ads; a load answers on the main looper and fills the ad's texts.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Unlike the real SDK, a load fetches nothing: it succeeds only when failLoads is off and the
 * placement ID is not blank, and then sets fixed texts.
 */
public abstract class NativeAdBase implements Ad {

    private final String placementId;
    private NativeAdListener listener;
    private String advertiserName;
    private String adBodyText;
    private String adCallToAction;
    private String adSocialContext;

    NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder() {
            @Override
            public NativeAdLoadConfigBuilder withAdListener(NativeAdListener adListener) {
                listener = adListener;
                return this;
            }

            @Override
            public NativeAdLoadConfigBuilder withMediaCacheFlag(MediaCacheFlag mediaCacheFlag) {
                // The media cache flag is ignored, and onMediaDownloaded is never called.
                return this;
            }

            @Override
            public NativeLoadAdConfig build() {
                return new NativeLoadAdConfig() {
                };
            }
        };
    }

    public void loadAd(NativeLoadAdConfig config) {
        final boolean loaded = !AudienceNetworkAds.failLoads && placementId != null && placementId.trim().length() > 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loaded) {
                    advertiserName = "Test Ad";
                    adBodyText = "Placement " + placementId;
                    adCallToAction = "Open";
                    adSocialContext = "Sponsored";
                }
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onAdLoaded(NativeAdBase.this);
                } else {
                    listener.onError(NativeAdBase.this, AdError.NO_FILL);
                }
            }
        });
    }

    /** Nothing is registered here, so there is nothing to release. */
    public void unregisterView() {
    }

    public boolean isAdInvalidated() {
        // Always false in this stub, whereas the real SDK reports an expired ad as invalidated.
        return false;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdBodyText() {
        return adBodyText;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public String getAdSocialContext() {
        return adSocialContext;
    }

    public boolean hasCallToAction() {
        return adCallToAction != null;
    }

    public enum MediaCacheFlag {
        NONE, ALL
    }

    public interface NativeLoadAdConfig {
    }

    public interface NativeAdLoadConfigBuilder {
        NativeAdLoadConfigBuilder withAdListener(NativeAdListener adListener);

        NativeAdLoadConfigBuilder withMediaCacheFlag(MediaCacheFlag mediaCacheFlag);

        NativeLoadAdConfig build();
    }
}
