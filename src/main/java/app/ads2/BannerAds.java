/*
 * Places a banner in a LinearLayout slot from one of three sources: a Facebook native ad drawn in
 * a banner layout, a Google inline adaptive banner, or a web banner image built in the app.
 * showBannerFallback is the entry point after another ad has failed. It asks AdIdManager for the
 * mapped sequence id for the given ad type and dispatches on that id to loadGoogleBanner,
 * loadFacebookBanner or showWebBanner, and it hides the slot when nothing matches. The Facebook
 * path loads asynchronously and hands a valid loaded ad to inflateFacebookBanner. Every path works
 * on the slot and shimmer container the caller passes in, and colours come from the config reached
 * through AdManager.
 */
package app.ads2;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import elratec.AdIdManager;
import elratec.AdLogger;
import elratec.AdManager;

import webads.AdCache;
import webads.ActivityLauncher;

import com.velverel.randomvideo.livevideochat.R;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;

import adconfig.AdConfig;
import adconfig.AdSequence;
import adconfig.AdSize;

/**
 * Holds only static methods and no state of its own, so each call gets the slot, activity and
 * shimmer container it works on.
 */
public class BannerAds {

    /**
     * Returns the shared AdManager.adConfig. inflateFacebookBanner reads the background colour
     * through it, but reads the button colour through AdManager.getConfig().
     */
    public static AdConfig getBannerConfig() {
        return AdManager.adConfig;
    }

    /**
     * A null id, or one that is blank after trim, hides the slot and returns before any NativeAd
     * is created. The size string is passed on unchanged to inflateFacebookBanner once the ad
     * loads.
     */
    public static void loadFacebookBanner(LinearLayout bannerAdContainer, Activity activity, String bannerAdId, String size, ShimmerFrameLayout shimmerContainer) {
        if (bannerAdId == null || bannerAdId.trim().length() <= 0) {
            bannerAdContainer.setVisibility(View.GONE);
            AdLogger.log("ListBannerAdFailMethod", "loadBannerAdForFacebook: ad id not found");
            return;
        }

        NativeAd nativeAd = new NativeAd(activity, bannerAdId);
        NativeAdListener adListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.d("ListBannerAdFailMethod", "onMediaDownloaded: Facebook Native");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // On error the listener calls stopShimmer and logs. The slot keeps whatever
                // visibility it had before.
                AdManager.stopShimmer(shimmerContainer);
                AdLogger.log("ListBannerAdFailMethod", "onError: Facebook Native");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AdManager.stopShimmer(shimmerContainer);
                AdLogger.log("ListBannerAdFailMethod", "onAdLoaded: Facebook Native");
                // The listener inflates only when the loaded ad is the same NativeAd instance
                // created above and has not been invalidated. A stale or invalidated ad is ignored
                // after stopShimmer has run.
                if (nativeAd == null || nativeAd != ad || nativeAd.isAdInvalidated()) {
                    return;
                }
                // Inflate Native Ad into Container
                inflateFacebookBanner(nativeAd, activity, bannerAdContainer, size);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("ListBannerAdFailMethod", "onAdClicked: Facebook Native");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("ListBannerAdFailMethod", "onLoggingImpression: Facebook Native");
            }
        };
        // The load is asynchronous, and callbacks arrive only through the listener attached in
        // this load config.
        nativeAd.loadAd(nativeAd.buildLoadAdConfig()
                .withAdListener(adListener)
                .build());
    }

    /**
     * Only null is rejected here, so an empty id string goes on to the request. The slot is made
     * visible first, and the banner is built in a Runnable posted to the container, which defers
     * the width read until the view's queued work runs.
     */
    public static void loadGoogleBanner(LinearLayout bannerAdContainer, Activity activity, String bannerAdId, ShimmerFrameLayout shimmerContainer) {
        if (bannerAdId != null) {
            bannerAdContainer.setVisibility(View.VISIBLE);
            bannerAdContainer.post(new Runnable() {
                @Override
                public void run() {
                    // Without a network connection no AdView is created.
                    if (AdLogger.isNetworkConnected(activity)) {
                        BaseAdView googleBanner = new AdView(activity);
                        Display display = activity.getWindowManager().getDefaultDisplay();
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        display.getMetrics(outMetrics);

                        float density = outMetrics.density;
                        float adWidthPixels = bannerAdContainer.getWidth();
                        // If the container still reports zero width, the full display width is
                        // used. For example, widthPixels 1080 at density 2.75 gives adWidth (int)
                        // 392.7 = 392 dp.
                        if (adWidthPixels == 0) {
                            adWidthPixels = outMetrics.widthPixels;
                        }
                        int adWidth = (int) (adWidthPixels / density);

                        // Inline adaptive size with the computed width in dp and a maximum height
                        // of 100 dp.
                        googleBanner.setAdSize(com.google.android.gms.ads.AdSize.getInlineAdaptiveBannerAdSize(adWidth, 100));
                        googleBanner.setAdUnitId(bannerAdId);
                        googleBanner.loadAd(new AdRequest.Builder().build());

                        // The listener is set after loadAd is issued, within the same Runnable. It
                        // calls stopShimmer on both load and failure.
                        googleBanner.setAdListener(new AdListener() {
                            @Override
                            public void onAdClicked() {
                                Log.d("ListBannerAdFailMethod", "onAdClicked: Google Banner");
                            }

                            @Override
                            public void onAdClosed() {
                                Log.d("ListBannerAdFailMethod", "onAdClosed: Google Banner");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {

                                AdManager.stopShimmer(shimmerContainer);
                                AdLogger.log("ListBannerAdFailMethod", "onAdFailedToLoad: Google Banner");
                            }

                            @Override
                            public void onAdOpened() {
                                Log.d("ListBannerAdFailMethod", "onAdOpened: Google Banner");
                            }

                            @Override
                            public void onAdLoaded() {
                                AdManager.stopShimmer(shimmerContainer);
                                AdLogger.log("ListBannerAdFailMethod", "onAdLoaded: Google Banner");
                            }
                        });

                        // The AdView is added to the slot at once, while its load is still
                        // pending.
                        bannerAdContainer.addView(googleBanner);
                    } else {
                        // When offline the container is hidden and the shimmer stopped.
                        bannerAdContainer.setVisibility(View.GONE);
                        AdManager.stopShimmer(shimmerContainer);
                    }
                }
            });

        } else {
            // A null id hides the slot and calls stopShimmer, so the caller's placeholder does not
            // stay in view.
            bannerAdContainer.setVisibility(View.GONE);
            AdManager.stopShimmer(shimmerContainer);
            AdLogger.log("ListBannerAdFailMethod", "loadBannerAdForGoogle: no ad id found");
        }
    }

    /**
     * Builds the view for an already loaded ad. unregisterView detaches the ad from any earlier
     * view, because the ad is registered again on the new container at the end of this method.
     */
    public static void inflateFacebookBanner(NativeAd nativeAd, Activity activity, LinearLayout bannerAdContainer, String size) {
        nativeAd.unregisterView();
        // Add the Ad view into the ad container.
        bannerAdContainer.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflate the Ad view.
        NativeAdLayout adView = new NativeAdLayout(activity);
        // size must be non-null because equals is called on it. The name of MEDIUM picks the
        // medium layout, the name of SMALL picks the extra small layout, and any other string
        // picks the big layout.
        int layoutId = size.equals(AdSize.MEDIUM.name()) ? R.layout.native_medium_facebook : size.equals(AdSize.SMALL.name()) ? R.layout.native_extra_small_facebook : R.layout.native_big_facebook;
        LinearLayout container = (LinearLayout) inflater.inflate(layoutId, adView, false);
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, so the
        // configured background must be a valid colour string.
        container.setBackgroundColor(Color.parseColor(getBannerConfig().getBackgroundColor()));
        adView.addView(container);
        bannerAdContainer.addView(adView);
        // Ad choices
        LinearLayout adChoicesContainer = container.findViewById(R.id.ad_choices_container);
        // The AdOptionsView is bound to both the ad and the NativeAdLayout. It replaces anything
        // already in the ad choices container and sits at index 0.
        AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, adView);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        // Set the Text.
        MediaView nativeAdIcon = container.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = container.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = container.findViewById(R.id.native_ad_media);
        TextView nativeAdBody = container.findViewById(R.id.native_ad_body);
        Button nativeAdCallToAction = container.findViewById(R.id.native_ad_call_to_action);
        if (nativeAdCallToAction != null) {

            // Button tint rule: a colour longer than five characters that contains # is parsed as
            // it is. One longer than five characters without # gets a # in front first, so FF5722
            // becomes #FF5722. A missing or shorter value leaves the layout's own tint.
            if (AdManager.getConfig() != null && AdManager.getConfig().getButtonColor() != null && AdManager.getConfig().getButtonColor().length() > 5 && AdManager.getConfig().getButtonColor().contains("#")) {
                String colorCode = AdManager.getConfig().getButtonColor();
                nativeAdCallToAction.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorCode)));
            } else if (AdManager.getConfig() != null && AdManager.getConfig().getButtonColor() != null && AdManager.getConfig().getButtonColor().length() > 5) {
                String colorCode = "#";
                colorCode += AdManager.getConfig().getButtonColor();
                nativeAdCallToAction.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorCode)));
            }
        }
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

        // Only the title and the button are clickable. The container, media and icon go to
        // registerViewForInteraction as the ad view and its media slots.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        nativeAd.registerViewForInteraction(container, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * adId_Type names the ad type that failed, and AdIdManager maps it to the next sequence id. A
     * null mapping hides the slot and calls stopShimmer.
     */
    public static void showBannerFallback(LinearLayout bannerAdContainer, Activity activity, String adId_Type, ShimmerFrameLayout shimmerContainer, String size) {
        String bannerId = AdIdManager.getQuaternaryMappedId(adId_Type);
        AdLogger.log("ListBannerAdFailMethod", "Banner Ad Fail Ad Type: " + adId_Type + "  New Load --> " + bannerId);

        if (bannerId == null) {
            AdLogger.log("ListBannerAdFailMethod", "showAdOnBannerFails: Empty Sequnce");
            bannerAdContainer.setVisibility(View.GONE);
            AdManager.stopShimmer(shimmerContainer);
            return;
        }
        // The Google test uses contains, while the Facebook and web tests need an exact match.
        // Because this test runs first, any mapped id holding the text of gs or g takes the Google
        // path.
        if (bannerId.contains(AdSequence.gs.name()) || bannerId.contains(AdSequence.g.name())) {
            // The sequence id is replaced with the unit id from AdIdManager before the load, and
            // the same happens in both Facebook branches.
            bannerId = AdIdManager.getGoogleBannerAdId(activity, bannerId);
            BannerAds.loadGoogleBanner(bannerAdContainer, activity, bannerId, shimmerContainer);
        } else if (bannerId.equals(AdSequence.f.name())) {
            bannerId = AdIdManager.getFacebookNativeAdId(activity, AdSequence.f.name());
            BannerAds.loadFacebookBanner(bannerAdContainer, activity, bannerId, size, shimmerContainer);
        } else if (bannerId.equals(AdSequence.fs.name())) {
            bannerId = AdIdManager.getFacebookNativeAdId(activity, AdSequence.fs.name());
            BannerAds.loadFacebookBanner(bannerAdContainer, activity, bannerId, size, shimmerContainer);
        } else if (bannerId.equals(AdSequence.w.name())) {
            showWebBanner(activity, shimmerContainer, bannerAdContainer);
        } else {
            // An id that matches no branch is treated like a null mapping.
            AdLogger.log("ListBannerAdFailMethod", "showAdOnBannerFails: No Match Sequnce");
            bannerAdContainer.setVisibility(View.GONE);
            AdManager.stopShimmer(shimmerContainer);
        }
    }

    /**
     * Does nothing for a null activity. It shows a random cached banner image when AdCache.banners
     * has entries, and the bundled banner_1 drawable otherwise.
     */
    public static void showWebBanner(Activity activity, ShimmerFrameLayout shimmerContainer, LinearLayout bannerAdContainer) {
        if (activity == null) {
            return;
        }
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View viewBanner = layoutInflater.inflate(R.layout.web_banner_layout, bannerAdContainer, false);
        ImageView ivBanner = viewBanner.findViewById(R.id.bannerImage);
        int loadType = 0;
        // Only isPreloadBannerAds 2 uses the delayed shimmer path. Any other value, or a null config,
        // shows the banner at once.
        if (AdManager.getConfig() != null && AdManager.getConfig().getIsPreloadBannerAds() == 2) {
            loadType = 1;
        }
        // loadType 0 - Instant
        // loadType 1 - Shimmer
        if (AdCache.banners != null && !AdCache.banners.isEmpty() && AdCache.banners.size() > 0) {
            // 0 to size()-1
            int random = new Random().nextInt(AdCache.banners.size());
            String img = AdCache.banners.get(random).getImageUrl();
            // Glide loads the image URL into the ImageView asynchronously and ties the request to
            // the activity.
            Glide.with(activity).load(img).into(ivBanner);
        } else {
            ivBanner.setImageResource(R.drawable.banner_1);
        }

        // OnClick of ivBanner
        ivBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target URL is looked up when the banner is tapped, not when it is built.
                ActivityLauncher.openUrl(activity, AdIdManager.getWebUrlAdId(activity, AdSequence.w.name()), null);
            }
        });

        // loadType 0
        if (loadType == 0) {
            // The instant path adds the view without calling any shimmer method.
            bannerAdContainer.addView(viewBanner);
        } else {
            // loadType 1
            AdManager.showBannerShimmer(shimmerContainer);
            // Runs for 750 ms on a timer of its own, so another banner or ad starting its timer
            // meanwhile does not cancel it. The 500 ms ticks do nothing, and onFinish adds the banner.
            new CountDownTimer(750, 500) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    AdManager.stopShimmer(shimmerContainer);
                    bannerAdContainer.addView(viewBanner);
                }
            }.start();
        }
    }

}
