/*
 * Loads a banner into a caller-supplied LinearLayout from one of three sources: a Google inline
 * adaptive banner, a Facebook native banner bound into an inflated layout, or a web image banner
 * chosen from a cache. showBannerOrFallback maps an ad-type key through AdIdManager and hands off
 * to the matching loader. The loaders stop the shimmer placeholder when their load finishes or
 * fails, and they hide the container when they have no id or no network. All methods are static
 * and keep no state of their own. The container, activity and shimmer frame are passed along from
 * call to call.
 */
package ads.banner;

import android.app.Activity;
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

import elratec.AdIdManager;
import elratec.AdLogger;
import elratec.AdManager;

import webads.ActivityLauncher;
import webads.AdCache;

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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import adconfig.AdSequence;

/**
 * Holds only static helpers. Each call works on the views and activity it is given and keeps no
 * fields between calls.
 */
public class BannerAds {

    /**
     * A non-blank id starts an asynchronous native banner load and returns at once. The views are
     * built later in onAdLoaded. A null or blank id hides the container and logs, and makes no
     * request.
     */
    public static void loadFacebookBanner(LinearLayout frameLayout, Activity  mContext, String strAdId, ShimmerFrameLayout anim_Frame) {
        if (strAdId != null && strAdId.trim().length() > 0) {
            NativeBannerAd nativeBanner = new NativeBannerAd(mContext, strAdId);
            final NativeBannerAd finalNativeBannerAd = nativeBanner;
            final NativeAdListener nativeBannerListener = new NativeAdListener() {
                @Override
                public void onAdLoaded(Ad paramAd) {
                    AdManager.stopShimmer(anim_Frame);
                    AdLogger.log("BannerAdFail", "onAdLoaded: Facebook Native Banner");

                    // The listener binds views only when the callback's ad is the same instance it
                    // was created for. A callback for any other Ad object is ignored.
                    if (finalNativeBannerAd != null
                            && finalNativeBannerAd == paramAd) {
                        bindFacebookNativeAd(finalNativeBannerAd, mContext, frameLayout);
                    }
                }

                @Override
                public void onMediaDownloaded(Ad paramAd) {
                    Log.d("BannerAdFail", "onMediaDownloaded: Facebook Native Banner");
                }

                @Override
                public void onAdClicked(Ad paramAd) {
                    Log.d("BannerAdFail", "onAdClicked: Facebook Native Banner");
                }

                @Override
                public void onError(Ad paramAd, AdError paramAdError) {
                    // On error the shimmer stops but the container's visibility is left as it was.
                    AdManager.stopShimmer(anim_Frame);
                    AdLogger.log("BannerAdFail", "onError: Facebook Native Banner");

                }

                @Override
                public void onLoggingImpression(Ad paramAd) {
                    Log.d("BannerAdFail", "onLoggingImpression: Facebook Native Banner");
                }
            };

            // The load config is built from the same instance the listener checks against, so the
            // identity test in onAdLoaded can match.
            nativeBanner.loadAd(
                    nativeBanner
                            .buildLoadAdConfig()
                            .withAdListener(nativeBannerListener)
                            .build());



        } else {
            frameLayout.setVisibility(View.GONE);
            AdLogger.log("BannerAdFail", "loadBannerForFacebookAd: no ad id found");
        }
    }

    /**
     * A non-blank id makes the container visible and defers the AdView creation to a posted
     * runnable. The placeholder is replaced only once the request is built. A null or blank id
     * hides the container, stops the shimmer and logs.
     */
    public static void loadGoogleBanner(LinearLayout frameLayout, Activity mContext, String strAdId, ShimmerFrameLayout anim_Frame) {
        if (strAdId != null && strAdId.trim().length() > 0) {
            frameLayout.setVisibility(View.VISIBLE);
            // Posting runs the sizing code after the container has been laid out, so getWidth()
            // returns its measured width rather than 0.
            frameLayout.post(new Runnable() {
                public void run() {
                    if (AdLogger.isNetworkConnected(mContext)) {
                        AdView adView = new AdView(mContext);
                        Display display =
                                mContext.getWindowManager().getDefaultDisplay();
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        display.getMetrics(outMetrics);
                        float density = outMetrics.density;
                        float adWidthPixels = frameLayout.getWidth();
                        // If the container still has no width, the code falls back to the full
                        // display width in pixels.
                        if (adWidthPixels == 0) {
                            adWidthPixels = outMetrics.widthPixels;
                        }
                        // Pixels are converted to dp for the SDK. For example, 1080 px at density
                        // 2.75 gives 392 dp, and the fraction is truncated by the int cast.
                        int adWidth = (int) (adWidthPixels / density);
                        // Inline adaptive size uses the computed width and a maximum height of 100
                        // dp.
                        AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize(adWidth, 100);
                        adView.setAdSize(adSize);

                        adView.setAdUnitId(strAdId);

                        AdRequest adRequest = new AdRequest.Builder().build();
                        // The listener is attached after loadAd is called, so load results reach
                        // the callbacks below.
                        adView.loadAd(adRequest);
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                AdManager.stopShimmer(anim_Frame);
                                AdLogger.log("BannerAdFail", "onAdLoaded: Google Banner");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError adRequestError) {
                                AdManager.stopShimmer(anim_Frame);
                                AdLogger.log("BannerAdFail", "onAdFailedToLoad: Google Banner");
                            }

                            @Override
                            public void onAdOpened() {
                                Log.d("BannerAdFail", "onAdOpened: Google Banner");
                            }

                            @Override
                            public void onAdClicked() {
                                Log.d("BannerAdFail", "onAdClicked: Google Banner");
                            }

                            @Override
                            public void onAdClosed() {
                                Log.d("BannerAdFail", "onAdClosed: Google Banner");
                            }
                        });
                        // The AdView is added whether or not the load later succeeds. On failure
                        // the container stays visible and only the shimmer is stopped.
                        frameLayout.addView(adView);
                    } else {
                        // With no network, no request is made. The container is hidden and the
                        // placeholder is stopped right away.
                        frameLayout.setVisibility(View.GONE);
                        AdManager.stopShimmer(anim_Frame);
                    }
                }
            });

        } else {
            frameLayout.setVisibility(View.GONE);
            AdManager.stopShimmer(anim_Frame);
            AdLogger.log("BannerAdFail", "loadBannerForGoogleAd: no ad id found");
        }
    }

    /**
     * Any previous view registration on the ad is cleared first. A new NativeAdLayout is then
     * appended to the container without removing its existing children, so each call adds one more
     * ad view.
     */
    public static void bindFacebookNativeAd(NativeBannerAd nativeBannerAd, Activity mContext, LinearLayout frameLayout) {
        nativeBannerAd.unregisterView();

        frameLayout.setVisibility(View.VISIBLE);
        NativeAdLayout adView = new NativeAdLayout(mContext);
        LinearLayout adChoicesContainer = (LinearLayout)
                LayoutInflater.from(mContext).inflate(R.layout.native_banner_facebook, adView, false);
        adView.addView(adChoicesContainer);

        frameLayout.addView(adView);

        // Add the AdOptionsView
        RelativeLayout adChoicesContainerNew = adChoicesContainer.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(mContext, nativeBannerAd, adView);
        // The options container is cleared so it holds exactly one AdOptionsView, placed at index
        // 0.
        adChoicesContainerNew.removeAllViews();
        adChoicesContainerNew.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adChoicesContainer.findViewById(R.id.native_ad_title);
        MediaView nativeAdIcon = adChoicesContainer.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adChoicesContainer.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE keeps the button's space in the layout when the ad has no call to action, so
        // the title does not shift.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // The inflated root is registered together with the icon MediaView. Only the title and the
        // call-to-action button are passed as clickable views.
        nativeBannerAd.registerViewForInteraction(
                adChoicesContainer, nativeAdIcon, clickableViews);



    }


    /**
     * Resolves the key through getQuaternaryMappedId and dispatches by the mapped value. A null
     * result or an unmatched value hides the banner and stops the shimmer.
     */
    public static void showBannerOrFallback(LinearLayout linearBanner, Activity mContext, String adIdType, ShimmerFrameLayout anim_Frame) {



        String adId = AdIdManager.getQuaternaryMappedId(adIdType);
        AdLogger.log("BannerAdFail", "Banner Ad Fail Ad Type: "+adIdType+"  New Load --> "+adId);
        if (adId != null) {
            // The check contains("g") already covers contains("gs"), so any mapped value
            // containing the letter g goes to Google. This test runs before the exact Facebook and
            // web name comparisons. For example, "gs" selects Google.
            if (adId.contains("gs") || adId.contains("g")) {
                String strBannerAdId = AdIdManager.getGoogleBannerAdId(mContext, adId);
                loadGoogleBanner(linearBanner, mContext, strBannerAdId, anim_Frame);
            } else if (adId.equals(AdSequence.f.name())) {
                String fbBannerId = AdIdManager.getFacebookNativeBannerAdId(mContext, AdSequence.f.name());
                loadFacebookBanner(linearBanner, mContext, fbBannerId, anim_Frame);
            } else if (adId.equals(AdSequence.fs.name())) {
                String fbFsBannerId = AdIdManager.getFacebookNativeBannerAdId(mContext, AdSequence.fs.name());
                loadFacebookBanner(linearBanner, mContext, fbFsBannerId, anim_Frame);
            } else if (adId.equals(AdSequence.w.name())) {
                showWebBanner(mContext, anim_Frame, linearBanner);
            } else {
                AdLogger.log("BannerAdFail", "showAdOnBannerFail: No Match Sequnce");
                linearBanner.setVisibility(View.GONE);
                AdManager.stopShimmer(anim_Frame);

            }
        } else {
            AdLogger.log("BannerAdFail", "showAdOnBannerFail: Empty Sequnce");
            linearBanner.setVisibility(View.GONE);
            AdManager.stopShimmer(anim_Frame);

        }
    }



    /**
     * With a null activity nothing happens, and the shimmer is left running. Otherwise the shimmer
     * is stopped first, and the banner view is inflated unattached so it can be added either at
     * once or after the timer.
     */
    public static void showWebBanner(Activity activity, ShimmerFrameLayout anim_Frame, LinearLayout linearBanner) {



        if (activity != null) {
            AdManager.stopShimmer(anim_Frame);

            // Inflate the layout containing the ImageView
            LayoutInflater inflater = activity.getLayoutInflater();
            View bannerView = inflater.inflate(R.layout.web_banner_layout, linearBanner, false);

            // Find the ImageView in the layout
            ImageView imageView = bannerView.findViewById(R.id.bannerImage);

            // With ad type 2 the banner is added only after a short shimmer delay
            boolean showAfterShimmer =  (AdManager.getConfig()!=null && AdManager.getConfig().getIsPreloadBannerAds() == 2);


            // A non-empty cache gives a uniformly random entry. For example, a size of 3 yields
            // index 0, 1 or 2.
            if (AdCache.banners != null && !AdCache.banners.isEmpty() && AdCache.banners.size() > 0) {

                // Load a random cached banner image using Glide
                Random random = new Random();
                int randomIndex = random.nextInt(AdCache.banners.size());
                String imageUrl =  AdCache.banners.get(randomIndex).getImageUrl();
                // Glide loads the image asynchronously, so the view may be added before its image
                // appears.
                Glide.with(activity).load(imageUrl).into(imageView);

            } else {

                // Fall back to the bundled banner drawable
                imageView.setImageResource(R.drawable.banner_1);

            }


            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The target URL is looked up at click time, not when the banner is built.
                    ActivityLauncher.openUrl(activity, AdIdManager.getWebUrlAdId(activity, AdSequence.w.name()), null);
                }
            });

            // The shimmer stopped above is restarted here. It is stopped again in onFinish, which
            // is when the banner view is attached.
            if(showAfterShimmer){
                AdManager.showBannerShimmer(anim_Frame);

                // Runs for 750 ms in total on a timer of its own, so another banner or ad starting
                // its timer meanwhile does not cancel it. The 500 ms tick interval is unused
                // because onTick is empty, so only onFinish matters.
                new CountDownTimer(750, 500) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        AdManager.stopShimmer(anim_Frame);
                        linearBanner.addView(bannerView);
                    }
                }.start();

                } else {
                    // Without the delay flag, the banner is attached immediately.
                    linearBanner.addView(bannerView);
                }

        }
    }
}
