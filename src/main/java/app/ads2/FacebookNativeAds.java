/*
 * Loads a Facebook native ad into a list slot and falls back to the banner chain when the load
 * fails. loadNativeAd shows the shimmer and starts an asynchronous load. On error it calls
 * BannerAds.showBannerFallback with the same slot, shimmer, ad type and size, so the next mapped
 * source can fill the slot. On a valid load it calls hideShimmer and then inflateNativeAd.
 * inflateNativeAd builds the same layouts as BannerAds.inflateFacebookBanner but reads the
 * background colour through AdManager.getConfig().
 */
package app.ads2;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import elratec.AdLogger;
import elratec.AdManager;

import com.velverel.randomvideo.livevideochat.R;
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

import adconfig.AdSize;

public class FacebookNativeAds {

    /**
     * A null or blank id hides the slot and returns without trying the fallback. adType is used
     * only to pick the fallback when the load fails.
     */
    public static void loadNativeAd(LinearLayout nativeSlot, Activity activity, String nativeId, String size, String adType, ShimmerFrameLayout shimmerContainer) {

        if (nativeId == null || nativeId.trim().length() <= 0) {
            nativeSlot.setVisibility(View.GONE);
            AdLogger.log("FacebookAdOnListView", "loadNativeAdForFacebook: ad id not found");
            return;
        }
        // The shimmer is shown only after the id check passes, so an invalid id never shows it.
        AdManager.showNativeShimmer(shimmerContainer);
        NativeAd nativeAd = new NativeAd(activity, nativeId);
        NativeAdListener adListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.d("FacebookAdOnListView", "onMediaDownloaded: Facebook Native");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                AdLogger.log("FacebookAdOnListView", "onError: Facebook Native");
                // The failure is handed to the banner fallback, which from here on calls the
                // shimmer methods and may start another load into this same slot.
                BannerAds.showBannerFallback(nativeSlot, activity, adType, shimmerContainer, size);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // hideShimmer is called before the instance check, so it runs even when a stale or
                // invalidated ad is ignored.
                AdManager.hideShimmer(shimmerContainer);
                AdLogger.log("FacebookAdOnListView", "onAdLoaded: Facebook Native");
                if (nativeAd == null || nativeAd != ad || nativeAd.isAdInvalidated()) {
                    return;
                }
                // Inflate Native Ad into Container
                inflateNativeAd(nativeAd, activity, nativeSlot, size);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("FacebookAdOnListView", "onAdClicked: Facebook Native");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("FacebookAdOnListView", "onLoggingImpression: Facebook Native");
            }
        };
        // The load is asynchronous, and results come back only through the listener built above.
        nativeAd.loadAd(nativeAd.buildLoadAdConfig()
                .withAdListener(adListener)
                .build());

    }

    /**
     * unregisterView first detaches the ad from any earlier view, because it is registered again
     * on the newly inflated container at the end.
     */
    public static void inflateNativeAd(NativeAd nativeAd, Activity activity, LinearLayout nativeSlot, String size) {
        nativeAd.unregisterView();
        // Add the Ad view into the ad container.
        nativeSlot.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflate the Ad view.
        NativeAdLayout adView = new NativeAdLayout(activity);
        // size must be non-null. The MEDIUM name picks the medium layout, the SMALL name picks the
        // extra small layout, and anything else picks the big layout.
        int layoutId = size.equals(AdSize.MEDIUM.name()) ? R.layout.native_medium_facebook : size.equals(AdSize.SMALL.name()) ? R.layout.native_extra_small_facebook : R.layout.native_big_facebook;
        LinearLayout container = (LinearLayout) inflater.inflate(layoutId, adView, false);
        // AdManager.getConfig() must return a config with a parseable background colour before
        // this runs, otherwise parseColor throws.
        container.setBackgroundColor(Color.parseColor(AdManager.getConfig().getBackgroundColor()));
        adView.addView(container);
        nativeSlot.addView(adView);
        // Ad choices
        LinearLayout adChoicesContainer = container.findViewById(R.id.ad_choices_container);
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
            // A colour longer than five characters that contains # is used as it is. One longer
            // than five characters without # gets a # in front, so 1E88E5 becomes #1E88E5. A
            // shorter or missing value keeps the layout's tint.
            if (AdManager.getConfig() != null && AdManager.getConfig().getButtonColor() != null && AdManager.getConfig().getButtonColor().length() > 5 && AdManager.getConfig().getButtonColor().contains("#"))

            {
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
        // INVISIBLE keeps the button's space in the layout when the ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Only the title and the call-to-action button are registered as clickable views.
        nativeAd.registerViewForInteraction(
                container,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

}
