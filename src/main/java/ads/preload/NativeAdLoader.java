/*
 * Loads, caches and displays native ads from Google, Facebook or the AdCache.webAds list into a
 * caller's LinearLayout, with a shimmer placeholder shown while work is pending.
 * loadNativeAdIntoDefaultLayout and loadCachedNativeAd decide whether to replay the static
 * loadedAd through showCachedAd or to call loadNativeAd, which picks a loader from the next
 * sequence that AdIdManager returns. Each loader inflates a layout chosen by size (MEDIUM, SMALL,
 * otherwise big), fills it, and stores what it served in loadedAd for reuse. Google and Facebook
 * load failures hand off to NativeAdHelper.loadNativeAd with the same sequence. All state is
 * static, so it is shared across activities.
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
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import elratec.AdIdManager;
import elratec.AdLogger;
import elratec.AdManager;
import adconfig.AdConfig;
import adconfig.AdSequence;
import adconfig.AdSize;
import webads.ActivityLauncher;
import webads.AdCache;

/**
 * Static-only helper with no instances, so every caller shares loadedAd and adIndex.
 */
public class NativeAdLoader {
    /**
     * Last ad served, kept for reuse: a Google NativeAd, a Facebook NativeAd, or AdSequence.w
     * after a web ad is built; null means nothing is cached. Because it is static, an ad loaded on
     * one screen can be shown again on another by showCachedAd.
     */
    public static Object loadedAd;
    /**
     * Position in AdCache.webAds, chosen at random only by the BIG web layout; other sizes read
     * whatever value it holds, which is 0 until a BIG ad sets it.
     */
    public static int adIndex;

    /**
     * Config read for the sequence, the cache flag and the background color; it may be null, which
     * loadNativeAd and loadCachedNativeAd check before using it.
     */
    public static AdConfig getAdConfig() {
        return AdManager.adConfig;
    }

    public static void loadNativeAd(Activity context, String size, LinearLayout adContainer, ShimmerFrameLayout shimmerLayout) {
        String logString;
        // Ads are skipped when offline, the config is missing, or the ad mode is blank or
        // "0". The container is then hidden along with the shimmer.
        if (AdLogger.isNetworkConnected(context) && getAdConfig() != null && getAdConfig().getNativeSequence() != null && getAdConfig().getNativeSequence().trim().length() > 0 && !getAdConfig().getNativeSequence().equals("0")) {

            // Takes the next sequence entry from AdIdManager; its text selects the loader below.
            String ad_id_sequnce = AdIdManager.getNextNativeSequence(context);

            // This check runs first and matches with contains, so any sequence text that includes
            // g, gs among them, is routed to Google. The later checks need an exact match.
            if (ad_id_sequnce.contains(AdSequence.gs.name()) || ad_id_sequnce.contains(AdSequence.g.name())) {
                loadGoogleNativeAd(adContainer, context, AdIdManager.getGoogleNativeAdId(context, ad_id_sequnce), size, ad_id_sequnce, shimmerLayout);
                return;
            } else if (ad_id_sequnce.equals(AdSequence.f.name())) {
                loadFacebookNativeAd(adContainer, context, AdIdManager.getFacebookNativeAdId(context, AdSequence.f.name()), size, AdSequence.f.name(), shimmerLayout);
                return;
            } else if (ad_id_sequnce.equals(AdSequence.fs.name())) {
                loadFacebookNativeAd(adContainer, context, AdIdManager.getFacebookNativeAdId(context, AdSequence.fs.name()), size, AdSequence.fs.name(), shimmerLayout);
                return;
            } else if (ad_id_sequnce.equals(AdSequence.w.name())) {
                // No unit id or network request here; the web ad is built from AdCache.webAds on
                // the spot.
                loadWebNativeAd(context, shimmerLayout, adContainer, size);
                return;
            } else {
                // An unmatched sequence falls through to the shared cleanup below.
                logString = "loadNativeAd: No Match Sequnce";
            }
        } else {
            logString = "loadNativeAd: Empty Sequnce";
        }

        // Reached for both skip cases; hiding the container and the shimmer leaves no empty
        // placeholder on screen.
        AdLogger.log("NativeNormalAdMethod", logString);
        adContainer.setVisibility(View.GONE);
        AdManager.hideShimmer(shimmerLayout);
    }

    /**
     * Needs a non-blank unitId; otherwise the container is hidden and nothing is requested. On
     * success the ad is rendered by renderFacebookAd, and on error control passes to
     * NativeAdHelper.loadNativeAd.
     */
    public static void loadFacebookNativeAd(LinearLayout adContainer, Activity context, String unitId, String size, String ad_id_sequnce, ShimmerFrameLayout shimmerLayout) {
        if (unitId != null && unitId.trim().length() > 0) {
            AdManager.showNativeShimmer(shimmerLayout);
            NativeAd nativeAd = new NativeAd(context, unitId);
            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    Log.d("NativeNormalAdMethod", "onMediaDownloaded: Facebook Native");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    AdLogger.log("NativeNormalAdMethod", "onError: Facebook Native");

                    // On failure the same container, size, sequence and shimmer are handed to
                    // NativeAdHelper.loadNativeAd, so the slot can still be filled another way.
                    NativeAdHelper.loadNativeAd(adContainer, context, size, ad_id_sequnce, shimmerLayout);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Stored before the checks below, so even an ad that is not rendered now
                    // becomes the cached ad for the next call.
                    loadedAd = ad;
                    AdManager.hideShimmer(shimmerLayout);
                    AdLogger.log("NativeNormalAdMethod", "onAdLoaded: Facebook Native");

                    // Renders only when the callback's ad is this request's instance and the SDK
                    // has not invalidated it.
                    if (nativeAd == null || nativeAd != ad || nativeAd.isAdInvalidated()) {
                        return;
                    }
                    renderFacebookAd(nativeAd, context, adContainer, size);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d("NativeNormalAdMethod", "onAdClicked: Facebook Native");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d("NativeNormalAdMethod", "onLoggingImpression: Facebook Native");
                }
            };

            // The listener is attached through the load config; loading is asynchronous and
            // results arrive in the callbacks above.
            nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
        } else {
            adContainer.setVisibility(View.GONE);
            AdLogger.log("NativeNormalAdMethod", "loadNativeAdForFacebook: ad id not found");
        }
    }

    /**
     * Shows the shimmer, requests one Google native ad for a non-blank unitId, and renders it into
     * adContainer when it arrives; a blank unitId hides the container instead.
     */
    public static void loadGoogleNativeAd(LinearLayout adContainer, Activity activity, String unitId, String size, String ad_id_sequnce, ShimmerFrameLayout shimmerLayout) {


        if (unitId != null && unitId.trim().length() > 0) {

            AdManager.showNativeShimmer(shimmerLayout);

            AdLoader.Builder builder = new AdLoader.Builder(activity, unitId);

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AdLogger.log("NativeNormalAdMethod", "onAdLoaded: Google Native");
                }
            });

            builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {


                @Override
                public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {

                    // The ad object itself is cached, so showCachedAd can bind it to a new
                    // NativeAdView later.
                    loadedAd = nativeAd;

                    AdLogger.log("NativeNormalAdMethod", "onNativeAdLoaded: Google Native");

                    AdManager.hideShimmer(shimmerLayout);
                    // Made visible here because an earlier skip or empty-id path may have set the
                    // container to GONE.
                    adContainer.setVisibility(View.VISIBLE);

                    NativeAdView adView;

                    // Size strings are compared with AdSize names; anything other than MEDIUM or
                    // SMALL, BIG or an unknown value alike, gets the big layout. The background
                    // goes through Color.parseColor, which expects a form such as #RRGGBB.
                    if (size.equals(AdSize.MEDIUM.name())) {
                        adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.native_medium_google, null);
                        adView.setBackgroundColor(Color.parseColor(getAdConfig().getBackgroundColor()));
                    } else if (size.equals(AdSize.SMALL.name())) {
                        adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.native_extra_small_google, null);
                        adView.setBackgroundColor(Color.parseColor(getAdConfig().getBackgroundColor()));
                    } else {
                        adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.native_big_google, null);
                        adView.setBackgroundColor(Color.parseColor(getAdConfig().getBackgroundColor()));
                    }
                    populateGoogleAdView(nativeAd, adView, size);
                    // Replaces any earlier view in the container instead of stacking a second ad
                    // under it.
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                }
            });


            // Video creatives start muted.
            VideoOptions adOptions = new VideoOptions.Builder()

                    .setStartMuted(true)
                    .build();

            com.google.android.gms.ads.nativead.NativeAdOptions.Builder nativeOptionsBuilder = new com.google.android.gms.ads.nativead.NativeAdOptions.Builder();
            nativeOptionsBuilder.setVideoOptions(adOptions);
            builder.withNativeAdOptions(nativeOptionsBuilder.build());

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    // On failure control moves to NativeAdHelper.loadNativeAd with the same
                    // sequence; build() and loadAd() start the request only after all options are
                    // set.
                    NativeAdHelper.loadNativeAd(adContainer, activity, size, ad_id_sequnce, shimmerLayout);
                }
            }).build().loadAd(new AdRequest.Builder().build());
        } else {
            adContainer.setVisibility(View.GONE);
            AdLogger.log("NativeNormalAdMethod", "loadNativeAdForGoogle: ad id not found");
        }

    }


    /**
     * Decides between replaying loadedAd and a fresh load. A missing config or a native ad flag at
     * or below 0 goes straight to loadNativeAd; above 0 enables the cache, and 2 adds the delayed
     * reveal. Example: flag 1, loadedAd holds a Google ad and no new request, so the cached ad is
     * shown at once and the method returns; with a new request loadedAd is cleared and
     * loadNativeAd runs.
     */
    public static void loadCachedNativeAd(Activity activity, String size, LinearLayout adContainer, ShimmerFrameLayout shimmerLayout) {

        if (getAdConfig() != null && getAdConfig().getNativeAdFlag() > 0) {

            boolean isCountdownMode = AdManager.getConfig() != null && AdManager.getConfig().getNativeAdFlag() == 2;

            // AdIdManager decides whether this call must fetch a new ad; when it does, the cache
            // is dropped below.
            boolean isNewAdRequest = AdIdManager.isNewAdRequest(activity);

            // a new request was received, so drop the cached ad and reload
            if (isNewAdRequest) {
                loadedAd = null;
            }

            if (loadedAd != null) {
                if (isCountdownMode) {
                    AdManager.showNativeShimmer(shimmerLayout);

                    // With a 750 ms total and a 500 ms interval, onTick fires at most once and the
                    // ad appears about 750 ms later. The shimmer stays up for that time, so a
                    // cached ad still looks like it is loading. The timer is its own, so other
                    // ads' timers do not cancel it.
                    new CountDownTimer(750L, 500L) {
                        @Override
                        public void onTick(long l) {
                        }

                        @Override
                        public void onFinish() {

                            AdManager.hideShimmer(shimmerLayout);

                            showCachedAd(activity, size, adContainer, shimmerLayout);
                        }
                    }.start();


                } else {
                    // Without the countdown the shimmer is hidden and the cached ad is drawn in
                    // the same call.
                    AdManager.hideShimmer(shimmerLayout);
                    showCachedAd(activity, size, adContainer, shimmerLayout);
                }
            }

            // Returns only after a cached ad was shown; in every other case control reaches
            // loadNativeAd.
            if (loadedAd != null && !isNewAdRequest) {
                return;
            }

        }

        loadNativeAd(activity, size, adContainer, shimmerLayout);
    }

    /**
     * Builds a Facebook native view inside a fresh NativeAdLayout, adds it to adContainer and
     * registers it with the ad for impressions and clicks. It serves both new loads and replays of
     * a cached ad.
     */
    public static void renderFacebookAd(NativeAd nativeAd, Activity activity, LinearLayout adContainer, String size) {
        // Drops any earlier view registration so the same ad object can be registered again with
        // the new view when it is replayed from the cache.
        nativeAd.unregisterView();

        adContainer.setVisibility(View.VISIBLE);

        LayoutInflater inflater = LayoutInflater.from(activity);

        NativeAdLayout nativeAdLayout = new NativeAdLayout(activity);

        LinearLayout adView;

        if (size.equals(AdSize.MEDIUM.name())) {
            // Inflated with nativeAdLayout as parent but not attached, so the layout params come
            // from that parent; it is added explicitly below.
            adView = (LinearLayout) inflater.inflate(R.layout.native_medium_facebook, nativeAdLayout, false);
        } else if (size.equals(AdSize.SMALL.name())) {
            adView = (LinearLayout) inflater.inflate(R.layout.native_extra_small_facebook, nativeAdLayout, false);
        } else {
            adView = (LinearLayout) inflater.inflate(R.layout.native_big_facebook, nativeAdLayout, false);
        }

        adView.setBackgroundColor(Color.parseColor(getAdConfig().getBackgroundColor()));


        nativeAdLayout.addView(adView);


        adContainer.addView(nativeAdLayout);

        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        // The options view is placed first in its container at index 0.
        AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, nativeAdLayout);

        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);


        MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);


        // Tint rule: a config color longer than 5 characters that contains # is used as is; a
        // longer one without # gets # prepended. Example: "FF5722" becomes "#FF5722", "#FF5722" is
        // used directly, and "F00" or null leaves the layout's own tint.
        if (nativeAdCallToAction != null) {

            String color;

            // Check if button color is set in AdManager config
            if (AdManager.getConfig() != null && AdManager.getConfig().getButtonColor() != null
                    && AdManager.getConfig().getButtonColor().length() > 5
                    && AdManager.getConfig().getButtonColor().contains("#")) {
                color = AdManager.getConfig().getButtonColor();
                nativeAdCallToAction.setBackgroundTintList(
                        ColorStateList.valueOf(Color.parseColor(color))
                );
            } else if (AdManager.getConfig() != null && AdManager.getConfig().getButtonColor() != null
                    && AdManager.getConfig().getButtonColor().length() > 5) {
                color = "#" + AdManager.getConfig().getButtonColor();
                nativeAdCallToAction.setBackgroundTintList(
                        ColorStateList.valueOf(Color.parseColor(color))
                );
            }
        }


        // The title view shows the advertiser name.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());

        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

        // Only the title and the button are passed as clickable views.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Registration ties adView and the two MediaViews to this ad; the SDK fills the icon and
        // media views itself.
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }


    /**
     * Binds a Google NativeAd's assets to the views of adView. Asset views are registered on
     * adView first and then read back through its getters, and setNativeAd comes last, after every
     * asset is filled.
     */
    public static void populateGoogleAdView(com.google.android.gms.ads.nativead.NativeAd nativeAd, NativeAdView adView, String size) {


        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));


        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));


        // The layout's ad_call_to_action view must be a Button for this cast; if it is missing,
        // only the tint is skipped.
        Button nativeAdCallToAction = ((Button) adView.getCallToActionView());

        if (nativeAdCallToAction != null) {

            String color;

            // Check if button color is set in AdManager config
            if (AdManager.getConfig() != null && AdManager.getConfig().getButtonColor() != null
                    && AdManager.getConfig().getButtonColor().length() > 5
                    && AdManager.getConfig().getButtonColor().contains("#")) {
                color = AdManager.getConfig().getButtonColor();
                nativeAdCallToAction.setBackgroundTintList(
                        ColorStateList.valueOf(Color.parseColor(color))
                );
            } else if (AdManager.getConfig() != null && AdManager.getConfig().getButtonColor() != null
                    && AdManager.getConfig().getButtonColor().length() > 5) {
                color = "#" + AdManager.getConfig().getButtonColor();
                nativeAdCallToAction.setBackgroundTintList(
                        ColorStateList.valueOf(Color.parseColor(color))
                );
            }
        }

        // Only BIG registers a media view; for MEDIUM and SMALL getMediaView stays null and media
        // is skipped below.
        if (size.equals(AdSize.BIG.name())) {
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setMediaView(adView.findViewById(R.id.ad_media));
        }

        if (size.equals(AdSize.MEDIUM.name())) {
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        }

        if (size.equals(AdSize.SMALL.name())) {
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        }

        if (size.equals(AdSize.BIG.name()) || size.equals(AdSize.MEDIUM.name()) || size.equals(AdSize.SMALL.name())) {
            // Iconview is used for all three
            if (nativeAd.getIcon() == null) {
                // A missing icon uses INVISIBLE so its slot is kept.
                adView.getIconView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(
                        nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        }

        // Set the text.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());


        // Set only when a MediaView was registered, which here happens only for BIG.
        if (adView.getMediaView() != null) {
            adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        }


        // Set the secondary view to be visible/invisible depending on whether or not it is needed.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        // The button is hidden with INVISIBLE when the ad has no call to action; otherwise it
        // shows the ad's label.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // Runs after every asset view is set and filled, linking the ad to this view for
        // impression and click tracking.
        adView.setNativeAd(nativeAd);
    }


    /**
     * Falls back to the activity's adsLayout and shimmerLayout only when both arguments are null;
     * if just one is null, both are passed on unchanged.
     */
    public static void loadNativeAdIntoDefaultLayout(Activity activity, String size, LinearLayout adContainer, ShimmerFrameLayout shimmerLayout) {

        if ((adContainer == null) && (shimmerLayout == null)) {
            adContainer = activity.findViewById(R.id.adsLayout);
            shimmerLayout = activity.findViewById(R.id.shimmerLayout);
        }

        loadCachedNativeAd(activity, size, adContainer, shimmerLayout);
    }

    /**
     * Called by loadCachedNativeAd, either at once or from the countdown's onFinish; it reads the
     * static loadedAd when it runs, not when the timer started.
     */
    public static void showCachedAd(Activity context, String size, LinearLayout adContainer, ShimmerFrameLayout shimmerFrameLayout) {

        // The cached object picks the renderer: Google ad, Facebook ad or the web sequence marker.
        // Any other value shows nothing.
        if (loadedAd instanceof com.google.android.gms.ads.nativead.NativeAd) {

            adContainer.setVisibility(View.VISIBLE);

            NativeAdView adView;

            if (size.equals(AdSize.MEDIUM.name())) {
                adView = (NativeAdView) context.getLayoutInflater().inflate(R.layout.native_medium_google, null);
                adView.setBackgroundColor(Color.parseColor(getAdConfig().getBackgroundColor()));
            } else if (size.equals(AdSize.SMALL.name())) {
                adView = (NativeAdView) context.getLayoutInflater().inflate(R.layout.native_extra_small_google, null);
                adView.setBackgroundColor(Color.parseColor(getAdConfig().getBackgroundColor()));
            } else {
                adView = (NativeAdView) context.getLayoutInflater().inflate(R.layout.native_big_google, null);
                adView.setBackgroundColor(Color.parseColor(getAdConfig().getBackgroundColor()));
            }

            populateGoogleAdView((com.google.android.gms.ads.nativead.NativeAd) loadedAd, adView, size);

            // The freshly populated view is appended to adContainer.
            adContainer.addView(adView);

        } else if (loadedAd instanceof NativeAd) {
            adContainer.setVisibility(View.VISIBLE);
            renderFacebookAd((NativeAd) loadedAd, context, adContainer, size);
        } else if (loadedAd == AdSequence.w) {
            loadWebNativeAd(context, shimmerFrameLayout, adContainer, size);
        }
    }

    /**
     * Builds a web ad from AdCache.webAds, falling back to bundled images and strings when the
     * list is null or empty. Clicks go to ActivityLauncher.openUrl with a URL from AdIdManager,
     * and the view is attached at once or after the 750 ms countdown.
     */
    public static void loadWebNativeAd(Activity context, ShimmerFrameLayout shimmerFrameLayout, LinearLayout adContainer, String size) {

        // A null activity returns before any view work, leaving the shimmer and the container as
        // they were.
        if (context == null) return;

        // The shimmer is hidden first; in countdown mode it is shown again below for the delay.
        AdManager.hideShimmer(shimmerFrameLayout);

        int contentLayout;
        View adView;

        // Determine layout based on ad size
        if (size.equals(AdSize.MEDIUM.name())) {
            contentLayout = R.layout.web_native_layout_mid;
            // Inflated against adContainer for layout params without attaching; attaching happens
            // at the end of the method.
            adView = context.getLayoutInflater().inflate(contentLayout, adContainer, false);
        } else if (size.equals(AdSize.BIG.name())) {
            contentLayout = R.layout.web_native_layout_big;
            adView = context.getLayoutInflater().inflate(contentLayout, adContainer, false);
            // Load big native image with Glide if ad data exists, else use default resource
            ImageView bigImageView = adView.findViewById(R.id.nativeImage);
            if (AdCache.webAds != null && !AdCache.webAds.isEmpty() && AdCache.webAds.size() > 0) {
                // Random pick over the whole list: with 4 items nextInt(4) gives 0 to 3. The
                // result is kept in adIndex for the text and logo below.
                adIndex = new Random().nextInt(AdCache.webAds.size());

                String adImageUrl = AdCache.webAds.get(adIndex).getImageUrl();
                Glide.with(context).load(adImageUrl).into(bigImageView);
            } else {
                bigImageView.setImageResource(R.drawable.native1);
            }

            bigImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is fetched from AdIdManager at click time, not from the chosen
                    // AdCache item.
                    ActivityLauncher.openUrl(context, AdIdManager.getWebUrlAdId(context, AdSequence.w.name()), null);
                }
            });

        } else if (size.equals(AdSize.SMALL.name())) {
            contentLayout = R.layout.web_native_layout_small;
            adView = context.getLayoutInflater().inflate(contentLayout, adContainer, false);
        } else {
            // Default layout
            contentLayout = R.layout.web_native_layout_mid;
            adView = context.getLayoutInflater().inflate(contentLayout, adContainer, false);
        }

        // Load logo image
        ImageView logoImageView = adView.findViewById(R.id.imgLogo);
        // btnInstall must exist in every web layout, since its listener and text are set without a
        // null check.
        TextView btnView = adView.findViewById(R.id.btnInstall);
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openUrl(context, AdIdManager.getWebUrlAdId(context, AdSequence.w.name()), null);
            }
        });

        // Set title and description if available
        TextView adTitleTextView = adView.findViewById(R.id.txtAdTitle);
        TextView adDescriptionTextView = adView.findViewById(R.id.txtAdDescription);
        // The other sizes read AdCache.webAds with the shared adIndex, so the title, button and
        // logo match the item the BIG image came from.
        if (AdCache.webAds != null && !AdCache.webAds.isEmpty() && AdCache.webAds.size() > 0) {
            btnView.setText(AdCache.webAds.get(adIndex).getButtonText());
            if (adTitleTextView != null) {
                adTitleTextView.setText(AdCache.webAds.get(adIndex).getTitle());
            }
            if (adDescriptionTextView != null) {
                adDescriptionTextView.setText(AdCache.webAds.get(adIndex).getDescription());
            }

            String adLogoUrl = AdCache.webAds.get(adIndex).getLogoUrl();
            Glide.with(context).load(adLogoUrl).into(logoImageView);
        } else {
            // This fallback sets the title and description without the null checks used above, so
            // every web layout reaching it needs both views.
            logoImageView.setImageResource(R.drawable.logo1);
            adTitleTextView.setText(R.string.str_nativetitle1);
            adDescriptionTextView.setText(R.string.str_nativetitle2);
            btnView.setText(R.string.str_nativebtntitle);
        }
        // The web sequence, not the inflated view, is cached as loadedAd, so no screen is kept
        // alive by it. showCachedAd recognises it and builds a fresh web ad.
        loadedAd = AdSequence.w;

        // Handle countdown or direct loading
        boolean isCountdownMode = AdManager.getConfig() != null && AdManager.getConfig().getNativeAdFlag() == 2;
        // Flag 2 is the same setting loadCachedNativeAd uses for its delayed reveal.
        if (isCountdownMode) {
            AdManager.showNativeShimmer(shimmerFrameLayout);

            // This is the same 750 ms delayed reveal, on a timer of its own, used for cached ads.
            // The view is only attached in onFinish, so the container stays empty until then.
            new CountDownTimer(750L, 500L) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    AdManager.hideShimmer(shimmerFrameLayout);
                    adContainer.addView(adView);
                }
            }.start();
        } else {
            // With any other flag the view is attached immediately.
            adContainer.addView(adView);
        }
    }
}
