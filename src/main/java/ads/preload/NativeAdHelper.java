/*
 * Loads a replacement native ad after another ad type has failed, and puts it into a caller's
 * container. loadNativeAd maps the failed type through AdIdManager to a fallback network and sends
 * it to the Facebook, Google or web loader. The SDK loaders work asynchronously. Their callbacks
 * hide the shimmer, store the ad in NativeAdLoader.loadedAd, inflate a layout chosen by sizeString
 * and hand it to bindFacebookAd or bindGoogleAd, which fill it and register it with its SDK.
 * Containers are cleared before the new view is added. Colours come from the AdManager
 * configuration, and currentIndex is shared static state that selects the cached web ad.
 */
package ads.preload;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velverel.randomvideo.livevideochat.R;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import elratec.AdIdManager;
import elratec.AdLogger;
import elratec.AdManager;
import webads.ActivityLauncher;
import webads.AdCache;
import adconfig.AdConfig;
import adconfig.AdSequence;
import adconfig.AdSize;

/**
 * Every member is static, so callers use the class without creating an instance, and the state in
 * currentIndex is shared across all calls.
 */
public class NativeAdHelper {

    /**
     * Index into AdCache.webAds for the web ad being shown. It starts at 0 and is only reassigned
     * on the BIG web path. Other sizes reuse whatever value the last BIG load left.
     */
    public static int currentIndex = 0;

    /**
     * Returns AdManager.adConfig. Its background colour string is passed straight to
     * Color.parseColor, so it must be in a form that method accepts.
     */
    public static AdConfig getConfig(){
        return AdManager.adConfig;
    }

   /**
    * A null or blank id hides the container and returns without loading or touching the shimmer.
    * Otherwise the Facebook ad loads asynchronously, and its listener hides the shimmer on both
    * success and error.
    */
   public static void loadFacebookAd(final LinearLayout llNativeAdView, final Activity context, String adId, String sizeString, ShimmerFrameLayout shimmerFrameLayout) {
       if (adId == null || adId.trim().length() <= 0) {
           llNativeAdView.setVisibility(View.GONE);
           AdLogger.log("NativeAdAfterFailNativeAd", "loadNativeAdForFacebook: ad id not found");
       } else {
           NativeAd nativeAd = new NativeAd(context, adId);
           NativeAdListener listener = new NativeAdListener() {
               @Override
               public void onMediaDownloaded(Ad ad) {
                   Log.d("NativeAdAfterFailNativeAd", "onMediaDownloaded: Facebook Native");
               }

               @Override
               public void onError(Ad ad, AdError adError) {
                   // On error only the shimmer is hidden. The container keeps whatever visibility
                   // and children it already had.
                   AdManager.hideShimmer(shimmerFrameLayout);
                   AdLogger.log("NativeAdAfterFailNativeAd", "onError: Facebook Native");
               }

               @Override
               public void onAdLoaded(Ad ad) {
                   // The ad is stored before the validity check below, so loadedAd can hold an ad
                   // that is never shown.
                   NativeAdLoader.loadedAd = ad;
                   AdManager.hideShimmer(shimmerFrameLayout);
                   AdLogger.log("NativeAdAfterFailNativeAd", "onAdLoaded: Facebook Native");
                   // Binding only happens when the callback's ad is this exact instance and has
                   // not been invalidated by the SDK. Otherwise nothing is shown.
                   if (nativeAd != null && nativeAd == ad && !nativeAd.isAdInvalidated()) {
                       NativeAdHelper.bindFacebookAd(nativeAd, context, llNativeAdView, sizeString);
                   }
               }

               @Override
               public void onAdClicked(Ad ad) {
                   Log.d("NativeAdAfterFailNativeAd", "onAdClicked: Facebook Native");
               }

               @Override
               public void onLoggingImpression(Ad ad) {
                   Log.d("NativeAdAfterFailNativeAd", "onLoggingImpression: Facebook Native");
               }
           };

           // The listener is attached through the load config, and loadAd returns immediately, so
           // every UI work happens later in the callbacks above.
           NativeAdBase.NativeLoadAdConfig config = nativeAd.buildLoadAdConfig().withAdListener(listener).build();
           nativeAd.loadAd(config);
       }
   }

   /**
    * Same contract as loadFacebookAd: a blank id hides the container. A loaded ad is inflated,
    * bound and put into the container, and a load failure only hides the shimmer.
    */
   public static void loadGoogleAd(final LinearLayout llNativeAdView, final Activity context, String adId, final String sizeString, ShimmerFrameLayout shimmerFrameLayout) {
       if (adId == null || adId.trim().length() <= 0) {
           llNativeAdView.setVisibility(View.GONE);
           AdLogger.log("NativeAdAfterFailNativeAd", "loadNativeAdForGoogle: ad id not found");
       } else {
           AdLoader.Builder builder = new AdLoader.Builder(context, adId);
           builder.withAdListener(new AdListener() {
               @Override
               public void onAdLoaded() {
                   super.onAdLoaded();
                   AdLogger.log("NativeAdAfterFailNativeAd", "onAdLoaded: Google Native");
               }
           });
           builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
               @Override
               public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                   NativeAdLoader.loadedAd = nativeAd;
                   AdLogger.log("NativeAdAfterFailNativeAd", "onNativeAdLoaded: Google Native");
                   AdManager.hideShimmer(shimmerFrameLayout);
                   // The container is made visible here because the blank-id path of an earlier
                   // call may have set it to GONE.
                   llNativeAdView.setVisibility(View.VISIBLE);
                   NativeAdView adView;
                   // Layout by size: MEDIUM gives the medium layout, SMALL the extra small one,
                   // and any other string, BIG included, gives the big layout. All three get the
                   // configured background colour.
                   if (sizeString.equals(AdSize.MEDIUM.name())) {
                       adView = (NativeAdView) context.getLayoutInflater().inflate(R.layout.native_medium_google, null);
                       adView.setBackgroundColor(Color.parseColor(getConfig().getBackgroundColor()));
                   } else if (sizeString.equals(AdSize.SMALL.name())) {
                       adView = (NativeAdView) context.getLayoutInflater().inflate(R.layout.native_extra_small_google, null);
                       adView.setBackgroundColor(Color.parseColor(getConfig().getBackgroundColor()));
                   } else {
                       adView = (NativeAdView) context.getLayoutInflater().inflate(R.layout.native_big_google, null);
                       adView.setBackgroundColor(Color.parseColor(getConfig().getBackgroundColor()));
                   }
                   // The view is bound while it is still detached. The container is then cleared,
                   // so a reload into the same container replaces the old ad instead of stacking
                   // it.
                   NativeAdHelper.bindGoogleAd(nativeAd, adView, sizeString);
                   llNativeAdView.removeAllViews();
                   llNativeAdView.addView(adView);
               }
           });
           // Video creatives start muted. These options are set on the builder before build(),
           // which is when they take effect.
           VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
           NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
           optionsBuilder.setVideoOptions(videoOptions);
           builder.withNativeAdOptions(optionsBuilder.build());
           // This listener's failure callback hides the shimmer, then build() creates the loader
           // and loadAd starts the request with a default AdRequest.
           builder.withAdListener(new AdListener() {
               @Override
               public void onAdFailedToLoad(LoadAdError loadAdError) {
                   super.onAdFailedToLoad(loadAdError);
                   AdManager.hideShimmer(shimmerFrameLayout);
                   AdLogger.log("NativeAdAfterFailNativeAd", "onAdFailedToLoad: Google Native");
               }
           }).build().loadAd(new AdRequest.Builder().build());
       }
   }

    /**
     * Unregisters the ad from any earlier views first, so it can be registered again against the
     * freshly inflated layout at the end of this method.
     */
    public static void bindFacebookAd(NativeAd nativeAd, Activity context, LinearLayout llNativeAdView, String sizeString) {
        nativeAd.unregisterView();
        llNativeAdView.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The inflated layout is wrapped in a NativeAdLayout. The same NativeAdLayout is passed to
        // AdOptionsView below, and it is what ends up in the container.
        NativeAdLayout adView = new NativeAdLayout(context);
        // Same size mapping as the Google path: MEDIUM, then SMALL, and anything else falls back
        // to the big Facebook layout. attachToRoot is false because the view is added explicitly
        // on the next lines.
        LinearLayout adChoicesView = (LinearLayout)  inflater.inflate(sizeString.equals(AdSize.MEDIUM.name()) ? R.layout.native_medium_facebook : sizeString.equals(AdSize.SMALL.name()) ? R.layout.native_extra_small_facebook : R.layout.native_big_facebook, adView, false);
        adChoicesView.setBackgroundColor(Color.parseColor(getConfig().getBackgroundColor()));
        adView.addView(adChoicesView);
        // The container is cleared first, as on the Google path, so binding again into the same
        // container replaces the old ad instead of stacking.
        llNativeAdView.removeAllViews();
        llNativeAdView.addView(adView);
        // The ad-choices slot is emptied before the SDK's AdOptionsView is inserted at index 0, so
        // repeated binds leave only one options view in it.
        LinearLayout adOptionsLayout = adChoicesView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, adView);
        adOptionsLayout.removeAllViews();
        adOptionsLayout.addView(adOptionsView, 0);
        MediaView mediaIcon = adChoicesView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adChoicesView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adChoicesView.findViewById(R.id.native_ad_media);
        TextView nativeAdBody = adChoicesView.findViewById(R.id.native_ad_body);
        Button nativeAdCallToAction = adChoicesView.findViewById(R.id.native_ad_call_to_action);
        // The configured button colour must be longer than 5 characters. A value containing '#' is
        // parsed as given, and one without '#' gets it prefixed, so "FF5722" becomes "#FF5722". A
        // null value or one of 5 characters or fewer leaves the layout's tint unchanged.
        if (nativeAdCallToAction != null) {
            if ((AdManager.getConfig()) != null && AdManager.getConfig().getButtonColor() != null && AdManager.getConfig().getButtonColor().length() > 5 && AdManager.getConfig().getButtonColor().contains("#")) {
                nativeAdCallToAction.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(AdManager.getConfig().getButtonColor())));
            } else if ((AdManager.getConfig()) != null && AdManager.getConfig().getButtonColor() != null && AdManager.getConfig().getButtonColor().length() > 5) {
                nativeAdCallToAction.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + AdManager.getConfig().getButtonColor())));
            }
        }
        // The title view shows the advertiser name rather than a headline.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // Only the title and the button are registered as clickable. The media and icon views are
        // passed separately to registerViewForInteraction.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(adChoicesView, nativeAdMedia, mediaIcon, clickableViews);
    }

    /**
     * Each asset view is registered with the NativeAdView and filled first. setNativeAd comes
     * last, once every asset is in place.
     */
    public static void bindGoogleAd(com.google.android.gms.ads.nativead.NativeAd nativeAd, NativeAdView adView, String sizeString) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        Button nativeAdCallToAction = adView.findViewById(R.id.ad_call_to_action);
        adView.setCallToActionView(nativeAdCallToAction);
        if (nativeAdCallToAction != null) {
            if ((AdManager.getConfig()) != null && AdManager.getConfig().getButtonColor() != null && AdManager.getConfig().getButtonColor().length() > 5 && AdManager.getConfig().getButtonColor().contains("#")) {
                nativeAdCallToAction.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(AdManager.getConfig().getButtonColor())));
            } else if ((AdManager.getConfig()) != null && AdManager.getConfig().getButtonColor() != null && AdManager.getConfig().getButtonColor().length() > 5) {
                nativeAdCallToAction.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + AdManager.getConfig().getButtonColor())));
            }
        }
        // Icons are set for all three known sizes, but a media view only for BIG. Smaller layouts
        // therefore keep getMediaView() null, and the media step below is skipped for them.
        if (sizeString.equals(AdSize.BIG.name())) {
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setMediaView(adView.findViewById(R.id.ad_media));
        }
        if (sizeString.equals(AdSize.MEDIUM.name())) {
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        }
        if (sizeString.equals(AdSize.SMALL.name())) {
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        }
        // For a size string outside BIG, MEDIUM and SMALL no icon view was set, so this block is
        // skipped entirely. A missing icon becomes INVISIBLE rather than GONE, so the layout keeps
        // its shape.
        if (sizeString.equals(AdSize.BIG.name()) || sizeString.equals(AdSize.MEDIUM.name()) || sizeString.equals(AdSize.SMALL.name())) {
            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        }
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (adView.getMediaView() != null) {
            adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        }
        // A null body or call to action hides its view with INVISIBLE, keeping its space.
        // Otherwise the view is shown and given the text.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        // Registering the ad last lets the SDK track impressions and clicks on views that already
        // hold their content.
        adView.setNativeAd(nativeAd);
    }

    // Loads the fallback network mapped to the ad type that failed
    public static void loadNativeAd(final LinearLayout llNativeAdView, Activity activity, String sizeString, String adType, ShimmerFrameLayout shimmerFrameLayout) {
        // Maps the failed ad type to the network to try next. A null mapping or one matching no
        // branch falls through and only hides the shimmer.
        String type = AdIdManager.getTertiaryMappedId(adType);
        AdLogger.log("NativeAdAfterFailNativeAd", "Native Ad Fail Ad Type: " + adType + "  New Load --> " + type);
        if (type != null) {
            // Google is chosen when the mapped string contains the name of gs or g, not only when
            // it equals it. Because this check runs first, it wins for any string containing those
            // names. Facebook and web need an exact match.
            if (type.contains(AdSequence.gs.name()) || type.contains(AdSequence.g.name())) {
                loadGoogleAd(llNativeAdView, activity, AdIdManager.getGoogleNativeAdId(activity, type), sizeString, shimmerFrameLayout);
                return;
            } else if (type.equals(AdSequence.f.name())) {
                loadFacebookAd(llNativeAdView, activity, AdIdManager.getFacebookNativeAdId(activity, AdSequence.f.name()), sizeString, shimmerFrameLayout);
                return;
            } else if (type.equals(AdSequence.fs.name())) {
                loadFacebookAd(llNativeAdView, activity, AdIdManager.getFacebookNativeAdId(activity, AdSequence.fs.name()), sizeString, shimmerFrameLayout);
                return;
            } else if (type.equals(AdSequence.w.name())) {
                loadWebNativeAd(activity, shimmerFrameLayout, llNativeAdView, sizeString);
                return;
            }
        }
        // Reached only when no network was started. The container is left as it was, so the
        // caller's existing view or visibility stays.
        AdManager.hideShimmer(shimmerFrameLayout);
    }

    /**
     * Builds a web ad from AdCache.webAds, or from bundled resources when the cache is empty. A
     * null context does nothing at all, not even hiding the shimmer.
     */
    public static void loadWebNativeAd(Activity context, ShimmerFrameLayout shimmerFrameLayout, LinearLayout llNativeAdView, String sizeString) {
        final View inflate;

        if (context != null) {
            // The shimmer is hidden immediately. In load mode 2 it is shown again further down for
            // the delayed insert.
            AdManager.hideShimmer(shimmerFrameLayout);

            // Size mapping here differs from the SDK paths. MEDIUM and any unknown string use the
            // mid layout, BIG the big one and SMALL the small one.
            if (sizeString.equals(AdSize.MEDIUM.name())) {
                inflate = context.getLayoutInflater().inflate(R.layout.web_native_layout_mid, llNativeAdView, false);

            } else if (sizeString.equals(AdSize.BIG.name())) {
                inflate = context.getLayoutInflater().inflate(R.layout.web_native_layout_big, llNativeAdView, false);
                ImageView adImage = inflate.findViewById(R.id.nativeImage);
                // Only BIG picks a new random ad. With three cached ads nextInt(3) yields 0, 1 or
                // 2, and that index is also used for the texts and logo below.
                if (AdCache.webAds != null && !AdCache.webAds.isEmpty() && AdCache.webAds.size() > 0) {
                    int randomIndex = (new Random()).nextInt(AdCache.webAds.size());
                    currentIndex = randomIndex;
                    String imageUrl = AdCache.webAds.get(currentIndex).getImageUrl();
                    Glide.with(context).load(imageUrl).into(adImage);
                } else {
                    // An empty or null cache falls back to a bundled image. The texts below then
                    // also use their resource fallbacks, because the same cache check is repeated.
                    adImage.setImageResource(R.drawable.native1);
                }
                adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The image and the install button open the same URL, looked up by the web
                        // sequence name at click time rather than when the view is built.
                        ActivityLauncher.openUrl(context, AdIdManager.getWebUrlAdId(context, AdSequence.w.name()), null);
                    }
                });
            } else if (sizeString.equals(AdSize.SMALL.name())) {
                inflate = context.getLayoutInflater().inflate(R.layout.web_native_layout_small, llNativeAdView, false);

            } else {
                inflate = context.getLayoutInflater().inflate(R.layout.web_native_layout_mid, llNativeAdView, false);
            }
            // Every web layout must contain btnInstall and imgLogo, since neither is null-checked.
            // Title and description are checked only on the cached-ad path.
            TextView btnInstall = inflate.findViewById(R.id.btnInstall);
            btnInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityLauncher.openUrl(context, AdIdManager.getWebUrlAdId(context, AdSequence.w.name()), null);
                }
            });
            TextView txtAdTitle = inflate.findViewById(R.id.txtAdTitle);
            TextView txtAdDescription = inflate.findViewById(R.id.txtAdDescription);
            ImageView imgLogo = inflate.findViewById(R.id.imgLogo);
            if (AdCache.webAds != null && !AdCache.webAds.isEmpty() && AdCache.webAds.size() > 0) {
                // All texts and the logo come from the entry at currentIndex, so they match the
                // BIG image chosen above.
                btnInstall.setText(AdCache.webAds.get(currentIndex).getButtonText());
                if (txtAdTitle != null) {
                    txtAdTitle.setText(AdCache.webAds.get(currentIndex).getTitle());
                }
                if (txtAdDescription != null) {
                    txtAdDescription.setText(AdCache.webAds.get(currentIndex).getDescription());
                }
                String imageUrl = AdCache.webAds.get(currentIndex).getLogoUrl();
                Glide.with(context).load(imageUrl).into(imgLogo);
            } else {
                // Bundled fallbacks for an empty cache. This branch uses the title and description
                // views without null checks.
                imgLogo.setImageResource(R.drawable.logo1);
                txtAdTitle.setText(R.string.str_nativetitle1);
                txtAdDescription.setText(R.string.str_nativetitle2);
                btnInstall.setText(R.string.str_nativebtntitle);
            }
            // The last loaded ad is kept in NativeAdLoader.loadedAd. Depending on which path
            // succeeded, it holds a Facebook Ad, a Google NativeAd or, for a web ad, AdSequence.w.
            // Readers have to check its type.
            NativeAdLoader.loadedAd = AdSequence.w;
            // In load mode 2 the shimmer is shown briefly before the web ad is added
            boolean isSmartLoad = (AdManager.getConfig()) != null && AdManager.getConfig().getNativeAdFlag() == 2;
            // With mode 2 the shimmer is shown again, and the inflated view is only added when the
            // timer finishes, about 750 ms later.
            if (isSmartLoad) {
                AdManager.showNativeShimmer(shimmerFrameLayout);
                // A timer of its own, so other ads' timers do not cancel it.
                new CountDownTimer(750, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // Hides the shimmer and then swaps in the web view, the same result as the
                        // immediate path below but after the delay.
                        AdManager.hideShimmer(shimmerFrameLayout);
                        // This runs after the delay, so whatever llNativeAdView holds at that
                        // point is replaced.
                        llNativeAdView.removeAllViews();
                        llNativeAdView.addView(inflate);
                    }
                }.start();
            } else {
                // In any other mode, or with no config, the view replaces the container's contents
                // right away.
                llNativeAdView.removeAllViews();
                llNativeAdView.addView(inflate);
            }
        }
    }
}
