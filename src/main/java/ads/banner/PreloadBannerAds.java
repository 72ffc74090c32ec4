/*
 * Loads one banner ahead of time into the shared static preloadedAd and shows it on the next
 * request. showPreloadBanner finds default views and calls showPreloadedAd. That method moves any
 * stored Google AdView, Facebook native banner or web banner into the layout, clears the slot,
 * then always calls runPreloadBannerSequence to load the next one. The sequence check and dispatch
 * match the normal banner flow. The Google, Facebook banner and web loaders here store their
 * result in preloadedAd instead of showing it, and Google or Facebook failures clear the slot and
 * hand off to BannerAds.showBannerOrFallback.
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
import android.view.ViewGroup;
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

public class PreloadBannerAds {


    // Last preloaded banner: an AdView, a NativeBannerAd or a web banner View
    public static Object preloadedAd = null;

    /**
     * Reads AdManager.adConfig on each call and may return null; the sequence gate checks for
     * null, but inflateFacebookBanner does not.
     */
    public static AdConfig getConfig(){
        return AdManager.adConfig;
    }
    /**
     * Loads a Facebook native banner into preloadedAd without drawing it; it is drawn later by
     * inflateFacebookBanner when showPreloadedAd runs.
     */
    public static void loadFacebookPreloadBanner(LinearLayout layout, Activity activity, String preloadBannerFacebookId, String currentAdSequence, ShimmerFrameLayout shimmerLayout) {
        if (preloadBannerFacebookId != null && preloadBannerFacebookId.trim().length() > 0) {
            AdManager.showBannerShimmer(shimmerLayout);
            final NativeBannerAd nativeBannerAd = new NativeBannerAd(activity, preloadBannerFacebookId);
            NativeAdListener nativeBannerListener = new NativeAdListener() {
                @Override
                public void onAdClicked(Ad ad) {
                    Log.d("PreloadBannerAd", "onAdClicked: Facebook Native Banner");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Clearing the slot means the next showPreloadedAd shows nothing, rather than
                    // an older ad stored before this request.
                    preloadedAd = null;
                    AdLogger.logSelectedAdType(activity,"onError: Facebook Native Banner");
                    AdLogger.log("PreloadBannerAd", "onError: Facebook Native Banner");
                    // The fallback gets the live layout, so a failed preload can still put a
                    // banner on screen now.
                    BannerAds.showBannerOrFallback(layout, activity, currentAdSequence, shimmerLayout);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The shimmer is hidden even though nothing is drawn yet, because the loaded
                    // ad waits in preloadedAd.
                    AdManager.hideShimmer(shimmerLayout);
                    AdLogger.logSelectedAdType(activity,"onAdLoaded: Facebook Native Banner");
                    AdLogger.log("PreloadBannerAd", "onAdLoaded: Facebook Native Banner");
                    // Only the ad this listener was built for is stored, and it replaces any ad
                    // already held.
                    if (nativeBannerAd != null && nativeBannerAd == ad) {
                        preloadedAd = nativeBannerAd;
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d("PreloadBannerAd", "onLoggingImpression: Facebook Native Banner");
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                    Log.d("PreloadBannerAd", "onMediaDownloaded: Facebook Native Banner");
                }
            };

            // Request an ad
            NativeBannerAd.NativeLoadAdConfig config = nativeBannerAd.buildLoadAdConfig().withAdListener(nativeBannerListener).build();
            nativeBannerAd.loadAd(config);

        } else {
            // A blank id hides the layout and leaves preloadedAd as it was.
            layout.setVisibility(View.GONE);
            AdLogger.log("PreloadBannerAd", "loadFacebookPrelaodAdForNativeBanner: no ad id found");
        }
    }

    /**
     * Builds and loads an adaptive AdView sized to the layout but never adds it to the layout. On
     * success the AdView itself becomes preloadedAd, and showPreloadedAd attaches it later.
     */
    public static void loadGooglePreloadBanner(LinearLayout layout, Activity activity, String preloadBannerId, String currentAdSequence, ShimmerFrameLayout shimmerLayout, boolean isCollapsingBanner) {
        if (preloadBannerId != null && preloadBannerId.trim().length() > 0) {
            layout.setVisibility(View.VISIBLE);
            // Posting defers sizing until the layout's queue runs, after it has been made visible;
            // a width still at zero falls back to the screen width.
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
                    // Width in dp: a 720 px layout at density 2 gives 360, and an unmeasured
                    // layout on a 1080 px screen at density 3 gives 360 too.
                    int adWidth = (int) ((adWidthPixels == 0f ? outMetrics.widthPixels : adWidthPixels) / density);
                    // Caps the adaptive banner height at 100 dp.
                    AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize(adWidth, 100);
                    adView.setAdSize(adSize);

                    adView.setAdUnitId(preloadBannerId);

                    // Create an ad request.
                    AdRequest.Builder adRequest = null;

                    // Initiate a generic request to load it with an ad.
                    if (isCollapsingBanner) {
                        Bundle extras = new Bundle();
                        // The "collapsible" extra, set to "bottom", goes through the AdMob adapter
                        // only when isCollapsingBanner is true.
                        extras.putString("collapsible", "bottom");
                        adRequest = new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    } else {
                        adRequest = new AdRequest.Builder();
                    }

                    // The listener is set right after loadAd in the same Runnable; the success and
                    // failure handling depends on it.
                    adView.loadAd(adRequest.build());
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Log.d("PreloadBannerAd", "onAdClosed: Google Banner");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Stops callbacks and releases the AdView before the slot is cleared
                            // and the fallback takes the layout.
                            adView.setAdListener(null);
                            adView.destroy();
                            preloadedAd = null;
                            AdLogger.logSelectedAdType(activity,"onAdFailedToLoad: Google Banner");
                            AdLogger.log("PreloadBannerAd", "onAdFailedToLoad: Google Banner");
                            BannerAds.showBannerOrFallback(layout, activity, currentAdSequence, shimmerLayout);
                        }

                        @Override
                        public void onAdLoaded() {
                            AdManager.hideShimmer(shimmerLayout);
                            // The unattached AdView is kept so showPreloadedAd can add it to a
                            // layout later.
                            preloadedAd = adView;
                            AdLogger.logSelectedAdType(activity.getApplicationContext(),"onAdLoaded: Google Banner");
                            AdLogger.log("PreloadBannerAd", "onAdLoaded: Google Banner");
                        }

                        @Override
                        public void onAdOpened() {
                            Log.d("PreloadBannerAd", "onAdOpened: Google Banner");
                        }

                        @Override
                        public void onAdClicked() {
                            Log.d("PreloadBannerAd", "onAdClicked: Google Banner");
                        }
                    });
                }
            });

        } else {
            // A blank id hides the layout without a request, and preloadedAd keeps any earlier ad.
            layout.setVisibility(View.GONE);
            AdLogger.log("PreloadBannerAd", "loadGooglePreloadAdForBanner: no ad id found");
        }
    }

    /**
     * Draws the next banner sequence and starts a load for it. Only the web case finishes at once;
     * the other loaders report back later through their callbacks.
     */
    public static void runPreloadBannerSequence(Activity activity, LinearLayout layout, ShimmerFrameLayout shimmerLayout, boolean useNativeAd, boolean isCollapsingBanner) {
        String currentAdSequence = "";
        // The gate requires network access and a non-blank ad id other than "0". If it fails,
        // nothing is preloaded and the layout is hidden unless it shows a banner.
        if (AdLogger.isNetworkConnected(activity) && getConfig() !=  null && getConfig().getShowBanner() != null && getConfig().getShowBanner().trim().length() > 0 && !getConfig().getShowBanner().equals("0")){
            currentAdSequence = AdIdManager.getNextBannerSequence(activity);
            // contains matches any sequence with "g" in it, for example "gs", before the exact f,
            // fs and w checks are tried.
            if (currentAdSequence.contains(AdSequence.gs.name()) || currentAdSequence.contains(AdSequence.g.name())) {
                loadGooglePreloadBanner(layout, activity, AdIdManager.getGoogleBannerAdId(activity, currentAdSequence), currentAdSequence, shimmerLayout, isCollapsingBanner);
            } else if (currentAdSequence.equals(AdSequence.f.name())) {
                // With useNativeAd, FacebookNativeAds.loadNativeAd is called with MEDIUM size
                // instead of the preloading loader in this class.
                if (useNativeAd) {
                    FacebookNativeAds.loadNativeAd(layout, activity, AdIdManager.getFacebookNativeAdId(activity, AdSequence.f.name()), adconfig.AdSize.MEDIUM.name(), AdSequence.f.name(), shimmerLayout);
                }else {
                    loadFacebookPreloadBanner(layout, activity, AdIdManager.getFacebookNativeBannerAdId(activity, AdSequence.f.name()), AdSequence.f.name(), shimmerLayout);
                }

            } else if (currentAdSequence.equals(AdSequence.fs.name())) {
                if (useNativeAd) {
                    FacebookNativeAds.loadNativeAd(layout, activity, AdIdManager.getFacebookNativeAdId(activity, AdSequence.fs.name()), adconfig.AdSize.MEDIUM.name(), AdSequence.fs.name(), shimmerLayout);
                }else {
                    loadFacebookPreloadBanner(layout, activity, AdIdManager.getFacebookNativeBannerAdId(activity, AdSequence.fs.name()), AdSequence.fs.name(), shimmerLayout);
                }
            }else if (currentAdSequence.equals(AdSequence.w.name())){
                // The web banner is built right away and stored in preloadedAd, not added to the
                // layout.
                preloadWebBanner(activity, shimmerLayout, layout);
            }else  {
                AdLogger.log("PreloadBannerAd", "loadPreloadBannerAd: No Match Sequnce");
                // Hidden only when empty, because showPreloadedAd may already have put a banner in
                // this layout just before calling here.
                if (layout.getChildCount() == 0) layout.setVisibility(View.GONE);
                AdManager.hideShimmer(shimmerLayout);
            }
        }else {
            AdLogger.log("PreloadBannerAd", "loadPreloadBannerAd: Empty Sequnce");
            if (layout.getChildCount() == 0) layout.setVisibility(View.GONE);
            AdManager.hideShimmer(shimmerLayout);
        }
    }

    /**
     * Builds a clickable web banner view right away and stores it as preloadedAd without adding it
     * to the layout. If AdCache.banners is null or empty, no image is set on it.
     */
    public static void preloadWebBanner(Activity activity,  ShimmerFrameLayout shimmerLayout, LinearLayout layout){
        if (activity != null){
            // No network request is pending here, so the shimmer is hidden at once.
            AdManager.hideShimmer(shimmerLayout);
            LayoutInflater inflater = activity.getLayoutInflater();
            View webAd = inflater.inflate(R.layout.web_banner_layout, layout, false);
            ImageView imgWebAd = webAd.findViewById(R.id.bannerImage);
            if (AdCache.banners != null && !AdCache.banners.isEmpty()) {
            Random random = new Random();
            // Picks a random cached banner; the empty check guarantees the positive bound nextInt
            // needs.
            int index = random.nextInt(AdCache.banners.size());
            String url = AdCache.banners.get(index).getImageUrl();
            Glide.with(activity).load(url).into(imgWebAd);
            }
            imgWebAd.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityLauncher.openUrl(activity, AdIdManager.getWebUrlAdId(activity, AdSequence.w.name()), null);
                }
            });
            // Replaces any ad already held, whatever its type.
            preloadedAd = webAd;
        }
    }

    /**
     * Builds the native banner view and appends it to layout. showPreloadedAd empties the layout
     * before calling, so only this banner remains. unregisterView first releases any views the ad
     * was bound to before.
     */
    public static void inflateFacebookBanner(NativeBannerAd ad, Activity activity, LinearLayout layout) {
        // Unregister last ad
        ad.unregisterView();
        layout.setVisibility(View.VISIBLE);

        // Add the Ad view into the ad container.
        NativeAdLayout nativeAdLayout = new NativeAdLayout(activity);
        // Inflate the Ad view.
        LinearLayout adView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.native_banner_facebook, nativeAdLayout, false);
        // Throws if getConfig() is null or its background colour is not a form Color.parseColor
        // accepts.
        adView.setBackgroundColor(Color.parseColor(getConfig().getBackgroundColor()));

        nativeAdLayout.addView(adView);
        layout.addView(nativeAdLayout);

        // Create native UI using the ad metadata.
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        // AdOptionsView needs the NativeAdLayout created above, so that layout must exist first.
        AdOptionsView adOptionsView = new AdOptionsView(activity, ad, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        MediaView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space when the ad has no call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        nativeAdTitle.setText(ad.getAdvertiserName());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button respond to clicks, and the icon view is
        // passed as the media view.
        ad.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }

    /**
     * Default views are looked up only when both are null; a single null is passed on unchanged.
     */
    public static void showPreloadBanner(Activity activity, LinearLayout layout, ShimmerFrameLayout shimmerLayout, boolean useNativeAd, boolean isCollapsingBanner) {
        if (layout == null && shimmerLayout == null) {
            layout = activity.findViewById(R.id.adsLayout);
            shimmerLayout = activity.findViewById(R.id.shimmerLayout);
        }
        showPreloadedAd(activity, layout, shimmerLayout, useNativeAd, isCollapsingBanner);
    }

    /**
     * Shows whatever is stored, then always starts the next preload, even when nothing was stored.
     * The shimmer is hidden first, and a new load may show it again.
     */
    public static void showPreloadedAd(Activity activity, LinearLayout layout, ShimmerFrameLayout shimmerLayout, boolean useNativeAd, boolean isCollapsingBanner){
        AdManager.hideShimmer(shimmerLayout);
        if (preloadedAd != null){
            // AdView is itself a View, so it must be tested before the plain View case; otherwise
            // a Google banner would take the web path.
            if (preloadedAd instanceof AdView){
                layout.setVisibility(View.VISIBLE);
                layout.removeAllViews();
                // A View can have only one parent, and addView would throw IllegalStateException
                // if the AdView were still attached elsewhere. It is removed from its old
                // container, which is hidden.
                if (((AdView) preloadedAd).getParent() != null){
                    ((ViewGroup) ((AdView) preloadedAd).getParent()).setVisibility(View.GONE);
                    ((ViewGroup) ((AdView) preloadedAd).getParent()).removeView(((AdView) preloadedAd));
                }
                layout.addView(((AdView) preloadedAd));
            }else if (preloadedAd instanceof NativeBannerAd){
                layout.setVisibility(View.VISIBLE);
                layout.removeAllViews();
                inflateFacebookBanner((NativeBannerAd) preloadedAd, activity, layout);
            }else if (preloadedAd instanceof View){
                layout.removeAllViews();
                showWebBanner(activity, shimmerLayout, layout);
            }
            // Clearing the slot means each preloaded ad is shown at most once.
            preloadedAd = null;
        }
        // Runs on every call, so each display also starts the load for the next one.
        runPreloadBannerSequence(activity, layout, shimmerLayout, useNativeAd, isCollapsingBanner);
    }

    /**
     * Draws a clickable web banner into layout right away, or 750 ms later when the config's
     * preload value is 2. The image is a random AdCache.banners entry, or the banner_1 drawable if
     * the cache is null or empty.
     */
    public static void showWebBanner(Activity activity,  ShimmerFrameLayout shimmerLayout, LinearLayout layout){
        if (activity != null){
            AdManager.hideShimmer(shimmerLayout);
            LayoutInflater inflater = activity.getLayoutInflater();
            View webAd = inflater.inflate(R.layout.web_banner_layout, layout, false);
            ImageView imgWebAd = webAd.findViewById(R.id.bannerImage);
            // slot type 2 shows the shimmer briefly before adding the web banner
            boolean showAfterShimmer = AdManager.getConfig() != null && AdManager.getConfig().getIsPreloadBannerAds() == 2;
            // The guard keeps random.nextInt from getting a zero bound.
            if (AdCache.banners != null && !AdCache.banners.isEmpty() && AdCache.banners.size() > 0) {
                Random random = new Random();
                int index = random.nextInt(AdCache.banners.size());
                String url = AdCache.banners.get(index).getImageUrl();
                Glide.with(activity).load(url).into(imgWebAd);
            }else{
                // The bundled drawable keeps the slot filled when no cached banner exists.
                imgWebAd.setImageResource(R.drawable.banner_1);
            }
            imgWebAd.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click target is looked up at click time, so it follows the current w web
                    // URL ad id.
                    ActivityLauncher.openUrl(activity, AdIdManager.getWebUrlAdId(activity, AdSequence.w.name()), null);
                }
            });

            if (showAfterShimmer){
                AdManager.showBannerShimmer(shimmerLayout);
                // The web banner is added only in onFinish, 750 ms later, on a timer of its own
                // that other ads' timers do not cancel. The ticks are ignored.
                new CountDownTimer(750, 500) {
                    public void onTick(long millisUntilFinished) {
                    }
                    public void onFinish() {
                        AdManager.hideShimmer(shimmerLayout);
                        layout.addView(webAd);
                    }
                }.start();
            }else{
                // With no delay, the banner is added at once and the shimmer stays hidden from
                // above.
                layout.addView(webAd);
            }
        }

    }

}
