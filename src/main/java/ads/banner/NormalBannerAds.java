/*
 * Picks the next banner network from AdIdManager's banner sequence and fills a caller-supplied
 * LinearLayout right away, keeping nothing between calls. showNormalBanner finds default views if
 * needed, and runNormalBannerSequence checks the network and AdManager.adConfig before sending
 * each sequence to the Google, Facebook native-banner, Facebook native or web loader. The Google
 * and Facebook native-banner loaders show the shimmer while a request runs and hide it once an ad
 * loads. When one of their loads fails, they pass the same layout, sequence and shimmer to
 * BannerAds.showBannerOrFallback.
 */
package ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import webads.ActivityLauncher;
import webads.AdCache;

import elratec.AdIdManager;
import elratec.AdLogger;
import elratec.AdManager;

import com.velverel.randomvideo.livevideochat.R;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.ads.mediation.admob.AdMobAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.ads2.FacebookNativeAds;

import adconfig.AdConfig;
import adconfig.AdSequence;

/**
 * Static helpers that choose a banner network from the next banner sequence and place the result
 * in a caller-supplied LinearLayout. On failure they hand off to BannerAds.showBannerOrFallback.
 */
public class NormalBannerAds {


    /**
     * Reads the shared AdManager.adConfig on every call, so callers see config changes at once. This
     * can return null.
     */
    public static AdConfig getConfig(){
        return AdManager.adConfig;
    }

    /**
     * Shows a Google adaptive banner. A null or blank id hides the layout and makes no request. A
     * failed load passes the same layout, sequence and shimmer to BannerAds.showBannerOrFallback.
     */
    public static void loadGoogleBannerAd(LinearLayout layout, Activity activity, String bannerId, String currentAdSequence, ShimmerFrameLayout shimmerLayout, boolean isCollapsingBanner) {
        // trim() makes an id of only spaces count as missing, so "  " takes the same path as null.
        if (bannerId != null && bannerId.trim().length() > 0) {
            layout.setVisibility(View.VISIBLE);

            // Posting defers the work until the layout's message queue runs, after it has been
            // made visible; the zero-width check below covers a layout that still has no measured
            // width then.
            layout.post(new Runnable() {
                @Override
                public void run() {
                    AdManager.showBannerShimmer(shimmerLayout);
                    AdView adView = new AdView(activity);
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    display.getMetrics(outMetrics);
                    float density = outMetrics.density;
                    float adWidthPixels = layout.getWidth();
                    // Width in dp, from the layout's pixels or the screen's pixels if the layout
                    // is still 0 wide; for example 1080 px at density 2.75 gives (int) 392.7 =
                    // 392, and a 720 px layout at density 2 gives 360.
                    int adWidth = (int) ((adWidthPixels == 0f ? outMetrics.widthPixels : adWidthPixels) / density);

                    // The second argument caps the adaptive height at 100 dp, and the SDK picks
                    // the actual height up to that cap.
                    AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize(adWidth, 100);
                    adView.setAdSize(adSize);

                    adView.setAdUnitId(bannerId);

                    // Create an ad request.
                    AdRequest.Builder adRequest = null;

                    // Initiate a generic request to load it with an ad.
                    if (isCollapsingBanner) {
                        // Only collapsing banners send the "collapsible" extra, set to "bottom",
                        // through the AdMob adapter; other banners use a plain builder.
                        Bundle extras = new Bundle();
                        extras.putString("collapsible", "bottom");
                        adRequest = new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    } else {
                        adRequest = new AdRequest.Builder();
                    }

                    // The listener is set right after loadAd in this same Runnable. Keep the two
                    // together, because the fallback depends on onAdFailedToLoad reaching this
                    // listener.
                    adView.loadAd(adRequest.build());
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Log.d("BannerNormalAd", "onAdClosed: Google Banner");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Clearing the listener and destroying the view before falling back
                            // means this AdView sends no more callbacks once another network takes
                            // over the layout.
                            adView.setAdListener(null);
                            adView.destroy();
                            AdLogger.log("BannerNormalAd", "onAdFailedToLoad: Google Banner");
                            // Forwards the failed sequence together with the same layout and
                            // shimmer, so the fallback draws into the slot this call was given.
                            BannerAds.showBannerOrFallback(layout, activity, currentAdSequence, shimmerLayout);
                        }

                        @Override
                        public void onAdLoaded() {
                            // The shimmer is hidden only on success; on failure it stays up and
                            // goes to the fallback along with the layout.
                            AdManager.hideShimmer(shimmerLayout);
                            AdLogger.log("BannerNormalAd", "onAdLoaded: Google Banner");
                        }

                        @Override
                        public void onAdOpened() {
                            Log.d("BannerNormalAd", "onAdOpened: Google Banner");
                        }

                        @Override
                        public void onAdClicked() {
                            Log.d("BannerNormalAd", "onAdClicked: Google Banner");
                        }
                    });

                    // The AdView joins the layout as soon as the request is sent, before any
                    // callback arrives.
                    layout.addView(adView);

                }
            });

        } else {
            // With no id the whole slot is hidden and no request is made; the shimmer is left as
            // it is here.
            layout.setVisibility(View.GONE);
            AdLogger.log("BannerNormalAd", "loadGoogleBannerAd: no ad id found");
        }
    }

    /**
     * Requests a Facebook native banner and, once it loads, draws it into layout through
     * inflateFacebookBanner. The layout's visibility is unchanged until inflation makes it
     * visible, and a blank id hides it without a request.
     */
    public static void loadFacebookBannerAd(LinearLayout layout, Activity activity, String bannerFacebookId,  String currentAdSequence, ShimmerFrameLayout shimmerLayout) {
        if (bannerFacebookId != null && bannerFacebookId.trim().length() > 0) {
            AdManager.showBannerShimmer(shimmerLayout);
            final NativeBannerAd nativeBannerAd = new NativeBannerAd(activity, bannerFacebookId);
            NativeAdListener nativeBannerListener = new NativeAdListener() {
                @Override
                public void onAdClicked(Ad ad) {
                    Log.d("BannerNormalAd", "onAdClicked: Facebook Native Banner");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    AdLogger.log("BannerNormalAd", "onError: Facebook Native Banner");
                    // The shimmer is still showing at this point and goes to the fallback with the
                    // layout.
                    BannerAds.showBannerOrFallback(layout, activity, currentAdSequence, shimmerLayout);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    AdManager.hideShimmer(shimmerLayout);
                    AdLogger.log("BannerNormalAd", "onAdLoaded: Facebook Native Banner");
                    // The identity check renders only the ad this listener was built for and
                    // ignores callbacks for any other Ad object.
                    if (nativeBannerAd != null && nativeBannerAd == ad) {
                        inflateFacebookBanner(nativeBannerAd, activity, layout);
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d("BannerNormalAd", "onLoggingImpression: Facebook Native Banner");
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                    Log.d("BannerNormalAd", "onMediaDownloaded: Facebook Native Banner");
                }
            };

            // Request an ad
            NativeBannerAd.NativeLoadAdConfig config = nativeBannerAd.buildLoadAdConfig().withAdListener(nativeBannerListener).build();
            // The listener is bound through the load config, so it gets the callbacks for this
            // request only.
            nativeBannerAd.loadAd(config);

        } else {
            layout.setVisibility(View.GONE);
            AdLogger.log("BannerNormalAd", "loadNativeBannerForFacebookAd: no ad id found");
        }
    }

    /**
     * Builds the native banner view for a loaded ad and appends it to layout without clearing
     * existing children. unregisterView first releases views the ad was registered with before,
     * since registerViewForInteraction at the end binds new ones.
     */
    public static void inflateFacebookBanner(NativeBannerAd ad, Activity activity, LinearLayout layout) {
        // Unregister last ad
        ad.unregisterView();
        layout.setVisibility(View.VISIBLE);

        // Add the Ad view into the ad container.
        NativeAdLayout nativeAdLayout = new NativeAdLayout(activity);
        // Inflate the Ad view.
        LinearLayout adView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.native_banner_facebook, nativeAdLayout, false);
        // Throws if getConfig() is null or getBackgroundColor() is not a form Color.parseColor
        // accepts, such as "#FFFFFF".
        adView.setBackgroundColor(Color.parseColor((getConfig().getBackgroundColor())));

        nativeAdLayout.addView(adView);
        // The NativeAdLayout wraps the inflated row and is also handed to AdOptionsView below, so
        // it has to exist before that view is built.
        layout.addView(nativeAdLayout);

        // Create native UI using the ad metadata.
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(activity, ad, nativeAdLayout);
        // Clearing first keeps exactly one AdOptionsView at index 0 of the container.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        MediaView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        // INVISIBLE keeps the button's space, so the row does not shift when the ad has no call to
        // action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        nativeAdTitle.setText(ad.getAdvertiserName());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button respond to clicks; the icon MediaView is
        // passed for the SDK to fill.
        ad.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }


    /**
     * Default views are looked up only when both arguments are null; if only one is null it is
     * passed on as null.
     */
    public static void showNormalBanner(Activity activity, LinearLayout layout, ShimmerFrameLayout shimmerLayout, boolean useNativeAd, boolean isCollapsingBanner) {
        if (layout == null && shimmerLayout == null) {
            layout = activity.findViewById(R.id.adsLayout);
            shimmerLayout = activity.findViewById(R.id.shimmerLayout);
        }
        runNormalBannerSequence(activity, layout, shimmerLayout, useNativeAd, isCollapsingBanner);
    }

    public static void runNormalBannerSequence(Activity activity, LinearLayout layout, ShimmerFrameLayout shimmerLayout, boolean useNativeAd, boolean isCollapsingBanner) {
        String currentAdSequence = "";
        // The gate needs a network connection, a non-null config, and a showBanner value that is
        // not blank and not "0". For example showBanner "0" goes to the else branch, which hides
        // the layout and shimmer.
        if (AdLogger.isNetworkConnected(activity) && getConfig() !=  null && getConfig().getShowBanner() != null && getConfig().getShowBanner().trim().length() > 0 && !getConfig().getShowBanner().equals("0")){
            // Each call draws a new sequence, so back-to-back calls can pick different networks.
            currentAdSequence = AdIdManager.getNextBannerSequence(activity);
            // contains, not equals: any sequence with "g" in it, such as "gs", goes to Google
            // before the f, fs and w checks, while "fs" has no "g" and falls through.
            if (currentAdSequence.contains(AdSequence.gs.name()) || currentAdSequence.contains(AdSequence.g.name())) {
                loadGoogleBannerAd(layout, activity, AdIdManager.getGoogleBannerAdId(activity, currentAdSequence), currentAdSequence, shimmerLayout, isCollapsingBanner);
            } else if (currentAdSequence.equals(AdSequence.f.name())) {
                // useNativeAd picks a full native ad of MEDIUM size instead of the smaller native
                // banner.
                if (useNativeAd) {
                    FacebookNativeAds.loadNativeAd(layout, activity, AdIdManager.getFacebookNativeAdId(activity, AdSequence.f.name()), adconfig.AdSize.MEDIUM.name(), AdSequence.f.name(), shimmerLayout);
                } else{
                    loadFacebookBannerAd(layout, activity, AdIdManager.getFacebookNativeBannerAdId(activity, AdSequence.f.name()), AdSequence.f.name(), shimmerLayout);

                }
            } else if (currentAdSequence.equals(AdSequence.fs.name())) {
                if (useNativeAd) {
                    FacebookNativeAds.loadNativeAd(layout, activity, AdIdManager.getFacebookNativeAdId(activity, AdSequence.fs.name()), adconfig.AdSize.MEDIUM.name(), AdSequence.fs.name(), shimmerLayout);
                }else {
                    loadFacebookBannerAd(layout, activity, AdIdManager.getFacebookNativeBannerAdId(activity, AdSequence.fs.name()), AdSequence.fs.name(), shimmerLayout);
                }
            }else if (currentAdSequence.equals(AdSequence.w.name())){
                // The web path has no failure callback, so nothing falls back from here.
                showWebBanner(activity, shimmerLayout, layout);
            } else {
                AdLogger.log("BannerNormalAd", "showNormalBannerAd: No Match Sequnce");
                // An unknown sequence hides both the layout and the shimmer, so no placeholder is
                // left on screen.
                layout.setVisibility(View.GONE);
                AdManager.hideShimmer(shimmerLayout);
            }
        } else {
            AdLogger.log("BannerNormalAd", "showNormalBannerAd: Empty Sequnce");
            layout.setVisibility(View.GONE);
            AdManager.hideShimmer(shimmerLayout);
        }
    }

    /**
     * Draws a clickable image banner and adds it to layout, optionally after a short shimmer. A
     * null activity does nothing. The image comes from a random AdCache.banners entry, or from the
     * banner_1 drawable when the cache is null or empty. A click opens the web URL ad id for the w
     * sequence.
     */
    public static void showWebBanner(Activity activity,  ShimmerFrameLayout shimmerLayout, LinearLayout layout){
        if (activity != null){
            AdManager.hideShimmer(shimmerLayout);
            LayoutInflater inflater = activity.getLayoutInflater();
            // attachToRoot is false, so the layout supplies layout params here and the view is
            // added explicitly below.
            View webAd = inflater.inflate(R.layout.web_banner_layout, layout, false);
            ImageView imgWebAd = webAd.findViewById(R.id.bannerImage);
            // slot type 2 shows the shimmer briefly before adding the web banner
            boolean showAfterShimmer = AdManager.getConfig() != null && AdManager.getConfig().getIsPreloadBannerAds() == 2;
            if (AdCache.banners != null && !AdCache.banners.isEmpty() && AdCache.banners.size() > 0) {
                Random random = new Random();
                // nextInt needs a positive bound, which the guard ensures; with three cached
                // banners the index is 0, 1 or 2.
                int index = random.nextInt(AdCache.banners.size());
                String url = AdCache.banners.get(index).getImageUrl();
                Glide.with(activity).load(url).into(imgWebAd);
            }else{
                imgWebAd.setImageResource(R.drawable.banner_1);
            }
            imgWebAd.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityLauncher.openUrl(activity, AdIdManager.getWebUrlAdId(activity, AdSequence.w.name()), null);
                }
            });

            if (showAfterShimmer){
                AdManager.showBannerShimmer(shimmerLayout);
                // onFinish fires after 750 ms, on a timer of its own that other ads' timers do not
                // cancel. The 500 ms ticks do nothing, so the view is added once, after the delay.
                new CountDownTimer(750, 500) {
                    public void onTick(long millisUntilFinished) {
                    }
                    public void onFinish() {
                        AdManager.hideShimmer(shimmerLayout);
                        layout.addView(webAd);
                    }
                }.start();
            }else{
                // Without the delay the banner is added at once, and the shimmer stays hidden from
                // the call above.
                layout.addView(webAd);
            }
        }

    }



}
