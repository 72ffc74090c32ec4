/*
 * Preloads one native ad at a time from Facebook Audience Network, Google Mobile Ads or a cached
 * web ad, choosing the network from the next entry of the configured native sequence, and later
 * draws whatever was stored into a LinearLayout. Each loader writes the shared static loadedAd.
 * When asked, a loader also reports success or failure through a broadcast whose action is the
 * package name plus a fixed suffix. A 15-second timer reports failure if no load callback reports
 * first. renderNativeAd reads loadedAd, inflates a layout matching the size name, fills it, and
 * can then start the next load.
 */
package ads.preload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import elratec.AdIdManager;
import elratec.AdLogger;
import elratec.AdManager;
import webads.ActivityLauncher;
import webads.AdCache;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import adconfig.AdConfig;
import adconfig.AdSequence;
import adconfig.AdSize;

public class NativeAdPreloader {
    /**
     * The single pending load timeout shared by every loader. startAdLoadTimer replaces it, and
     * sendAdLoadBroadcast cancels and nulls it, so whichever report comes first stops the other.
     */
    public static CountDownTimer adLoadTimer;
    /**
     * Appended to the package name to build the broadcast action. For package "a.b" the action is
     * "a.b_AD_LOAD_OR_FAIL", and receivers must register for exactly that string.
     */
    public static String adLoadActionSuffix = "_AD_LOAD_OR_FAIL";
    /**
     * Holds a Google NativeAd, a Facebook NativeAd or the AdSequence.w marker. Rendering does not
     * clear it, so the same ad can be drawn again until a later load overwrites it.
     */
    public static Object loadedAd;

    /**
     * Index into AdCache.webAds picked by loadWebNativeAd and by the BIG branch of
     * renderWebNativeAd. For other sizes no new index is drawn, so the texts and logo come from
     * the entry chosen by the last pick.
     */
    public static int randomIndex;

    /**
     * Returns the shared AdManager.adConfig, which can be null. The sequence check in
     * loadNativeSequenceAd tests for that before reading it.
     */
    public static AdConfig getConfig() {
        return AdManager.adConfig;
    }

    /**
     * A blank or null id hides the container and returns without starting the timer or
     * broadcasting. Otherwise the request runs asynchronously. Success only stores the ad in
     * loadedAd and draws nothing; failure hands over to NativeAdHelper.
     */
    public static void loadFacebookNativeAd(LinearLayout adContainer, ShimmerFrameLayout shimmerFrameLayout, Activity activity, String nativeId, String adType, boolean isToBroadcast) {
        // Trimming makes an id of only spaces count as missing.
        if (nativeId == null || nativeId.trim().length() <= 0) {
            adContainer.setVisibility(View.GONE);
            AdLogger.log("PreloadNativeAd", "loadNativeAdForFacebook: ad id not found");
            return;
        }

        // The timeout is started before the request, so a load that never calls back still
        // produces a failure broadcast after 15 seconds.
        if (isToBroadcast) {
            startAdLoadTimer(activity);
        }

        final NativeAd facebookNativeAd = new NativeAd(activity, nativeId);
        facebookNativeAd.loadAd(
                facebookNativeAd.buildLoadAdConfig()
                        .withAdListener(new NativeAdListener() {
                            @Override
                            public void onMediaDownloaded(Ad ad) {
                                Log.d("PreloadNativeAd", "onMediaDownloaded: Facebook Native");
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // The failure is reported before the fallback starts. The fallback
                                // is always requested with the BIG size, and the sequence name is
                                // passed as its type.
                                AdLogger.log("PreloadNativeAd", "onError: Facebook Native");
                                if (isToBroadcast) {
                                    sendAdLoadBroadcast(activity, false);
                                }
                                NativeAdHelper.loadNativeAd(adContainer, activity, AdSize.BIG.name(), adType, shimmerFrameLayout);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                AdLogger.log("PreloadNativeAd", "onAdLoaded: Facebook Native");
                                // The ad is stored before the broadcast, so a receiver reacting to
                                // it already finds the ad in loadedAd.
                                loadedAd = facebookNativeAd;
                                if (isToBroadcast) {
                                    sendAdLoadBroadcast(activity, true);
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                Log.d("PreloadNativeAd", "onAdClicked: Facebook Native");
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                Log.d("PreloadNativeAd", "onLoggingImpression: Facebook Native");
                            }
                        })
                        .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                        .build()
        );
    }

    /**
     * Follows the same contract as the Facebook loader: a blank id hides the container, and a
     * success stores the ad without drawing it. Results arrive through the listeners chained on
     * the builder.
     */
    public static void loadGoogleNativeAd(LinearLayout adContainer, ShimmerFrameLayout shimmerFrameLayout, Activity activity, String nativeId, String adType, boolean isToBroadcast) {
        if (nativeId == null || nativeId.trim().length() <= 0) {
            adContainer.setVisibility(View.GONE);
            AdLogger.log("PreloadNativeAd", "loadNativeAdForGoogle: ad id not found");
            return;
        }

        if (isToBroadcast) {
            startAdLoadTimer(activity);
        }

        AdLoader adLoader = new AdLoader.Builder(activity, nativeId)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        AdLogger.log("PreloadNativeAd", "onAdLoaded: Google Native");

                    }
                })
                .forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                        // The Google ad is stored first and then announced, so a broadcast
                        // receiver can render it right away.
                        loadedAd = nativeAd;
                        if (isToBroadcast) {
                            sendAdLoadBroadcast(activity, true);
                        }
                        AdLogger.log("PreloadNativeAd", "onNativeAdLoaded: Google Native");
                    }
                })
                .withNativeAdOptions(new com.google.android.gms.ads.nativead.NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build())
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // On failure the false report goes out first, then NativeAdHelper loads a
                        // BIG replacement into the same container.
                        super.onAdFailedToLoad(adError);
                        if (isToBroadcast) {
                            sendAdLoadBroadcast(activity, false);
                        }
                        NativeAdHelper.loadNativeAd(adContainer, activity, AdSize.BIG.name(), adType, shimmerFrameLayout);
                    }
                }).build();
        // Sends a default request; nothing is returned here, and every outcome comes back through
        // the listeners above.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Hides the shimmer first. It then loads from the network named by the next sequence entry,
     * but only when the device is online and the config holds a non-blank sequence other than "0".
     * In every other case the layout is hidden, and failure is broadcast if the flag asks for it.
     */
    public static void loadNativeSequenceAd(final Activity activity, final ShimmerFrameLayout shimmerFrameLayout,
                                            final LinearLayout adsLayout, final boolean isToBroadcastOnAdLoad) {
        AdManager.hideShimmer(shimmerFrameLayout);
        if (AdLogger.isNetworkConnected(activity)
                && getConfig() != null
                && getConfig().getNativeSequence() != null
                && getConfig().getNativeSequence().trim().length() > 0
                && !getConfig().getNativeSequence().equals("0")) {

            // AdIdManager advances and returns the next entry; its exact value decides which
            // branch runs.
            String adSequence = AdIdManager.getNextNativeSequence(activity);
            // Google is matched with contains and checked first, so both "g" and "gs" go to
            // Google. The whole entry is passed as the id key and the ad type. The Facebook and
            // web entries must match exactly.
            if (adSequence.contains(AdSequence.gs.name()) || adSequence.contains(AdSequence.g.name())) {
                String adId = AdIdManager.getGoogleNativeAdId(activity, adSequence);
                loadGoogleNativeAd(adsLayout, shimmerFrameLayout, activity, adId, adSequence, isToBroadcastOnAdLoad);

            } else if (adSequence.equals(AdSequence.f.name())) {
                String adNId = AdIdManager.getFacebookNativeAdId(activity, AdSequence.f.name());
                loadFacebookNativeAd(adsLayout, shimmerFrameLayout, activity, adNId, AdSequence.f.name(), isToBroadcastOnAdLoad);

            } else if (adSequence.equals(AdSequence.fs.name())) {
                String fNativeAdId = AdIdManager.getFacebookNativeAdId(activity, AdSequence.fs.name());
                loadFacebookNativeAd(adsLayout, shimmerFrameLayout, activity, fNativeAdId, AdSequence.fs.name(), isToBroadcastOnAdLoad);

            } else if (adSequence.equals(AdSequence.w.name())) {
                // The web path finishes synchronously and starts no timeout.
                loadWebNativeAd(activity, shimmerFrameLayout, adsLayout, isToBroadcastOnAdLoad);

            } else {
                // no matching sequence
                AdLogger.log("PreloadNativeAd", "loadPreloadNativeSequnceAd: No Match Sequnce");
                // The layout is checked for null here, so this path tolerates being called without
                // a container.
                if (adsLayout != null) {
                    adsLayout.setVisibility(View.GONE);
                }
                // Without the broadcast flag the unmatched entry is not reported anywhere.
                if (isToBroadcastOnAdLoad) {
                    sendAdLoadBroadcast(activity, false);
                } else {
                    return;
                }
            }

        } else {
            // This branch covers being offline, a missing config, and a blank or "0" sequence
            // alike.
            AdLogger.log("PreloadNativeAd", "loadPreloadNativeSequnceAd: Empty Sequnce");
            if (adsLayout != null) {
                adsLayout.setVisibility(View.GONE);
            }
            if (isToBroadcastOnAdLoad) {
                sendAdLoadBroadcast(activity, false);
            } else {
                return;
            }
        }

    }

    /**
     * Needs a non-null activity; with null, nothing happens and no broadcast is sent. It picks a
     * cached web entry into randomIndex and marks loadedAd with the w constant, so a later render
     * draws a web ad.
     */
    public static void loadWebNativeAd(Activity activity, ShimmerFrameLayout shimmerFrameLayout, LinearLayout adsLayout, boolean isToBroadcast) {
        if (activity != null) {
            View nativeAdView = activity.getLayoutInflater().inflate(R.layout.web_native_layout_big, adsLayout, false);
            ImageView adImage = nativeAdView.findViewById(R.id.nativeImage);
            ImageView adLogo = nativeAdView.findViewById(R.id.imgLogo);

            // With cached entries the index is drawn uniformly. For example, a list of 3 gives an
            // index of 0, 1 or 2.
            if (AdCache.webAds != null && !AdCache.webAds.isEmpty() && AdCache.webAds.size() > 0) {
                randomIndex = new Random().nextInt(AdCache.webAds.size());
                String nImgUrl = AdCache.webAds.get(randomIndex).getImageUrl();
                String nImgLogoUrl = AdCache.webAds.get(randomIndex).getLogoUrl();
                Glide.with(activity).load(nImgUrl).into(adImage);
                Glide.with(activity).asDrawable().load(nImgLogoUrl).into(adLogo);

            } else {
                // no cached ad data, use local resources
                adImage.setImageResource(R.drawable.native1);
                adLogo.setImageResource(R.drawable.logo1);
            }

            // The tap target URL is looked up at click time from the id for the w sequence.
            adImage.setOnClickListener(v -> {
                String adUrl = AdIdManager.getWebUrlAdId(activity, AdSequence.w.name());
                ActivityLauncher.openUrl(activity, adUrl, null);
            });

            // A marker enum constant stands in for an ad object. renderNativeAd recognises it by
            // identity.
            loadedAd = AdSequence.w;
            if (isToBroadcast) {
                sendAdLoadBroadcast(activity, true);
            }
        }
    }

    /**
     * Cancels and clears the timeout first, so a finished load cannot later be followed by a
     * second, false report from the timer. With a null context the timer is still cleared but
     * nothing is sent. The result travels as the boolean extra "AD_LOAD".
     */
    public static void sendAdLoadBroadcast(Context context, boolean isAdLoad) {
        if (adLoadTimer != null) {
            adLoadTimer.cancel();
            adLoadTimer = null;
        }

        if (context != null) {
            AdLogger.log("PreloadNativeAd", "sendBroadcastOnADLoadORFail: " + isAdLoad);
            Intent intent = new Intent(context.getPackageName() + adLoadActionSuffix);
            intent.putExtra("AD_LOAD", isAdLoad);
            context.sendBroadcast(intent);
        }
    }

    /**
     * unregisterView comes first, so an ad drawn more than once can be registered again with the
     * new views. MEDIUM picks the medium layout, SMALL picks extra small, and any other size name
     * gets the big layout. The new view is appended to mAdsLayout without removing what is already
     * there.
     */
    public static void populateFacebookAd(NativeAd nativeAd, Activity activity, LinearLayout mAdsLayout, String nativeAdSize) {
        nativeAd.unregisterView();

        // Add the Ad view into the layout.
        LayoutInflater inflater = LayoutInflater.from(activity);
        NativeAdLayout adView = new NativeAdLayout(activity);

        int layoutRes = nativeAdSize.equals(AdSize.MEDIUM.name())
                ? R.layout.native_medium_facebook
                : nativeAdSize.equals(AdSize.SMALL.name()) ?
                R.layout.native_extra_small_facebook :
                R.layout.native_big_facebook;

        LinearLayout rootLayout = (LinearLayout) inflater.inflate(layoutRes, adView, false);
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot read.
        rootLayout.setBackgroundColor(Color.parseColor(getConfig().getBackgroundColor()));
        adView.addView(rootLayout);
        mAdsLayout.addView(adView);

        // Set the AdChoices icon
        LinearLayout adChoicesContainer = rootLayout.findViewById(R.id.ad_choices_container);
        // The container is emptied before the AdChoices view is added, so only one icon shows.
        AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, adView);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        MediaView nativeAdIconView = rootLayout.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = rootLayout.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = rootLayout.findViewById(R.id.native_ad_media);
        TextView nativeAdBody = rootLayout.findViewById(R.id.native_ad_body);
        Button nativeAdCallToAction = rootLayout.findViewById(R.id.native_ad_call_to_action);

        // Tint the call-to-action button, adding the missing "#" to the configured color if needed
        if (nativeAdCallToAction != null) {
            // The button colour needs more than 5 characters. A value with "#" is used as is, and
            // one without gets "#" prefixed, so "FF0000" becomes "#FF0000". A 5-character value
            // such as "12345" leaves the button untinted.
            if (AdManager.getConfig() != null && AdManager.getConfig().getButtonColor() != null && AdManager.getConfig().getButtonColor().length() > 5 && AdManager.getConfig().getButtonColor().contains("#")) {
                ColorStateList buttonTint = ColorStateList.valueOf(Color.parseColor(AdManager.getConfig().getButtonColor()));
                nativeAdCallToAction.setBackgroundTintList(buttonTint);
            } else if (AdManager.getConfig() != null && AdManager.getConfig().getButtonColor() != null && AdManager.getConfig().getButtonColor().length() > 5) {
                ColorStateList buttonTint = ColorStateList.valueOf(Color.parseColor("#" + AdManager.getConfig().getButtonColor()));
                nativeAdCallToAction.setBackgroundTintList(buttonTint);
            }
        }

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

        // Only the title and the button are listed as clickable; the media and icon views are
        // passed to registration separately.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                rootLayout,
                nativeAdMedia,
                nativeAdIconView,
                clickableViews);

    }

    /**
     * Binds each asset view by id, then fills or hides it depending on what the ad supplies. The
     * three known sizes all bind an icon view, but only BIG binds a media view. For any other size
     * name no icon view is set, so the icon step is skipped.
     */
    public static void populateGoogleAd(com.google.android.gms.ads.nativead.NativeAd nativeAd, NativeAdView adView, String nativeAdSize) {
        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));

        Button callToActionView = adView.findViewById(R.id.ad_call_to_action);
        adView.setCallToActionView(callToActionView);

        if (callToActionView != null) {
            // Uses the same colour rule as the Facebook button: more than 5 characters, with "#"
            // added when it is missing.
            if (AdManager.getConfig() != null && AdManager.getConfig().getButtonColor() != null && AdManager.getConfig().getButtonColor().length() > 5 && AdManager.getConfig().getButtonColor().contains("#")) {
                ColorStateList buttonTint = ColorStateList.valueOf(Color.parseColor(AdManager.getConfig().getButtonColor()));
                callToActionView.setBackgroundTintList(buttonTint);
            } else if (AdManager.getConfig() != null && AdManager.getConfig().getButtonColor() != null && AdManager.getConfig().getButtonColor().length() > 5) {
                ColorStateList buttonTint = ColorStateList.valueOf(Color.parseColor("#" + AdManager.getConfig().getButtonColor()));
                callToActionView.setBackgroundTintList(buttonTint);
            }
        }


        if (nativeAdSize.equals(AdSize.BIG.name())) {
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setMediaView(adView.findViewById(R.id.ad_media));
        }
        if (nativeAdSize.equals(AdSize.MEDIUM.name())) {
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        }
        if (nativeAdSize.equals(AdSize.SMALL.name())) {
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        }

        // A missing icon becomes INVISIBLE, so the surrounding layout keeps its shape.
        if (nativeAdSize.equals(AdSize.BIG.name()) || nativeAdSize.equals(AdSize.MEDIUM.name()) || nativeAdSize.equals(AdSize.SMALL.name())) {
            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(
                        nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        }

        if (nativeAd.getHeadline() == null) {
            adView.getHeadlineView().setVisibility(View.INVISIBLE);
        } else {
            adView.getHeadlineView().setVisibility(View.VISIBLE);
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }
        // Only the BIG layout has bound a media view, so smaller layouts skip the media content.
        if (adView.getMediaView() != null)
            adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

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
            ((Button) adView.getCallToActionView()).setText(
                    nativeAd.getCallToAction());
        }


        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Looks up the default adsLayout and shimmerLayout ids only when both arguments are null. If
     * just one of them is null, that null is passed on as is.
     */
    public static void showNativeAd(final Activity mActivity, final String nativeAdSize,
                                    LinearLayout mAdsLayout, ShimmerFrameLayout shimmerFrameLayout, boolean isToLoadNewAd) {

        if (mAdsLayout == null && shimmerFrameLayout == null) {
            mAdsLayout = mActivity.findViewById(R.id.adsLayout);
            shimmerFrameLayout = mActivity.findViewById(R.id.shimmerLayout);
        }

        renderNativeAd(mActivity, nativeAdSize, mAdsLayout, shimmerFrameLayout, isToLoadNewAd);
    }

    /**
     * Hides the shimmer, then draws loadedAd according to its type. With nothing loaded it draws
     * nothing, but it still checks whether to start the next load.
     */
    public static void renderNativeAd(Activity mActivity, String nativeAdSize, LinearLayout mAdsLayout,
                                      ShimmerFrameLayout shimmerFrameLayout, boolean isToLoadNewAd) {

        AdManager.hideShimmer(shimmerFrameLayout);


        if (loadedAd != null) {
            if (loadedAd instanceof com.google.android.gms.ads.nativead.NativeAd) {
                //populate google native ad
                mAdsLayout.setVisibility(View.VISIBLE);
                // MEDIUM and SMALL get their own layouts, and every other size name falls through
                // to the big layout. The layout is inflated without a parent and then appended to
                // mAdsLayout.
                NativeAdView adView = nativeAdSize.equals(AdSize.MEDIUM.name())
                        ? (NativeAdView) mActivity.getLayoutInflater().inflate(R.layout.native_medium_google, null)
                        : nativeAdSize.equals(AdSize.SMALL.name())
                        ? (NativeAdView) mActivity.getLayoutInflater().inflate(R.layout.native_extra_small_google, null)
                        : (NativeAdView) mActivity.getLayoutInflater().inflate(R.layout.native_big_google, null);

                adView.setBackgroundColor(Color.parseColor(getConfig().getBackgroundColor()));

                com.google.android.gms.ads.nativead.NativeAd googleAd = (com.google.android.gms.ads.nativead.NativeAd) loadedAd;
                populateGoogleAd(googleAd, adView, nativeAdSize);

                mAdsLayout.addView(adView);


            } else if (loadedAd instanceof NativeAd) {
                //populate facebook native ad
                mAdsLayout.setVisibility(View.VISIBLE);
                NativeAd nativeAd = (NativeAd) loadedAd;
                populateFacebookAd(nativeAd, mActivity, mAdsLayout, nativeAdSize);


            } else {
                //populate web ad
                if (loadedAd == AdSequence.w) {
                    renderWebNativeAd(mActivity, shimmerFrameLayout, mAdsLayout, nativeAdSize);
                }
            }

        }

        // The broadcast flag of the new load equals isToLoadNewAd. When that load completes, it
        // overwrites loadedAd, replacing the ad just drawn.
        if (isToLoadNewAd || AdIdManager.isNewAdRequest(mActivity))
            loadNativeSequenceAd(mActivity, shimmerFrameLayout, mAdsLayout, isToLoadNewAd);
    }


    /**
     * Chooses a web layout by size. Only BIG shows the large image and draws a new random entry.
     * Title, description, button text and logo come from AdCache.webAds at randomIndex when the
     * cache has entries, and from bundled resources otherwise. The view is added at once, or after
     * a short shimmer delay when the config's native flag is 2.
     */
    public static void renderWebNativeAd(final Activity activity, ShimmerFrameLayout shimmerFrameLayout, LinearLayout mAdsLayout, String nativeAdSize) {
        if (activity != null) {
            AdManager.hideShimmer(shimmerFrameLayout);

            View nativeAdView;
            // Every branch below assigns this again; the value only sets the declared type of the
            // local.
            int layoutID = R.layout.web_native_layout_mid;

            if (nativeAdSize.equals(AdSize.MEDIUM.name())) {
                layoutID = R.layout.web_native_layout_mid;
                nativeAdView = activity.getLayoutInflater().inflate(layoutID, mAdsLayout, false);

            } else if (nativeAdSize.equals(AdSize.BIG.name())) {
                layoutID = R.layout.web_native_layout_big;
                nativeAdView = activity.getLayoutInflater().inflate(layoutID, mAdsLayout, false);

                ImageView adImage = nativeAdView.findViewById(R.id.nativeImage);
                if (AdCache.webAds != null && !AdCache.webAds.isEmpty() && AdCache.webAds.size() > 0) {
                    randomIndex = new Random().nextInt(AdCache.webAds.size());
                    String nImgUrl = AdCache.webAds.get(randomIndex).getImageUrl();
                    Glide.with(activity).load(nImgUrl).into(adImage);

                } else {
                    // no cached ad data, use local resources
                    adImage.setImageResource(R.drawable.native1);
                }

                adImage.setOnClickListener(v -> {
                    String adUrl = AdIdManager.getWebUrlAdId(activity, AdSequence.w.name());
                    ActivityLauncher.openUrl(activity, adUrl, null);
                });

            } else if (nativeAdSize.equals(AdSize.SMALL.name())) {
                layoutID = R.layout.web_native_layout_small;

                nativeAdView = activity.getLayoutInflater().inflate(layoutID, mAdsLayout, false);

            } else {
                layoutID = R.layout.web_native_layout_mid;
                nativeAdView = activity.getLayoutInflater().inflate(layoutID, mAdsLayout, false);
            }


            ImageView adImgLogo = nativeAdView.findViewById(R.id.imgLogo);
            // Every web layout variant is expected to contain btnInstall, because it is used
            // without a null check.
            TextView btnInstall = nativeAdView.findViewById(R.id.btnInstall);

            btnInstall.setOnClickListener(v -> {
                String adUrl = AdIdManager.getWebUrlAdId(activity, AdSequence.w.name());
                ActivityLauncher.openUrl(activity, adUrl, null);
            });

            TextView txtAdTitle = nativeAdView.findViewById(R.id.txtAdTitle);
            TextView txtAdDescription = nativeAdView.findViewById(R.id.txtAdDescription);

            // The title and description views may be absent in some layouts, so they are
            // null-checked in this branch.
            if (AdCache.webAds != null && !AdCache.webAds.isEmpty() && AdCache.webAds.size() > 0) {
                btnInstall.setText(AdCache.webAds.get(randomIndex).getButtonText());

                if (txtAdTitle != null) {
                    txtAdTitle.setText(AdCache.webAds.get(randomIndex).getTitle());
                }

                if (txtAdDescription != null) {
                    txtAdDescription.setText(AdCache.webAds.get(randomIndex).getDescription());
                }

                String nImgLogoUrl = AdCache.webAds.get(randomIndex).getLogoUrl();
                Glide.with(activity).load(nImgLogoUrl).into(adImgLogo);


            } else {
                // no cached ad data, use local resources
                adImgLogo.setImageResource(R.drawable.logo1);
                txtAdTitle.setText(R.string.str_nativetitle1);
                txtAdDescription.setText(R.string.str_nativetitle2);
                btnInstall.setText(R.string.str_nativebtntitle);
            }

            // The inflated view is also stored in the static WebNativeAdHolder.adView, so whatever
            // reads that field gets the most recently rendered web ad.
            WebNativeAdHolder.adView = nativeAdView;

            boolean isAnimated = false;
            // A null config or any flag value other than 2 means the view is added straight away.
            if (AdManager.getConfig() != null && AdManager.getConfig().getNativeAdFlag() == 2) {
                isAnimated = true;
            }

            if (isAnimated) {
                final ShimmerFrameLayout finalShimmerFrame = shimmerFrameLayout;
                AdManager.showNativeShimmer(finalShimmerFrame);

                final View finalNativeAdView = nativeAdView;
                // A timer of its own, so other ads' timers do not cancel it.
                new CountDownTimer(750, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        AdManager.hideShimmer(finalShimmerFrame);

                        mAdsLayout.addView(finalNativeAdView);
                    }
                }.start();

            } else {
                mAdsLayout.addView(nativeAdView);
            }
        }
    }

    /**
     * Cancels any running timeout, so only one counts down at a time. It waits 15 seconds and logs
     * whole seconds left each second; for example, 14999 ms logs 14.
     */
    public static void startAdLoadTimer(final Context context) {
        if (adLoadTimer != null) {
            adLoadTimer.cancel();
        }
        adLoadTimer = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long l) {
                AdLogger.log("PreloadNativeAd", "startAdLoadTimer onTick: " + l / 1000);
            }

            @Override
            public void onFinish() {
                // A null field means sendAdLoadBroadcast already reported this load, so no late
                // failure is sent. The field is cleared before broadcasting.
                if (adLoadTimer != null) {
                    adLoadTimer.cancel();
                    adLoadTimer = null;
                    AdLogger.log("PreloadNativeAd", "onFinish: ");
                    sendAdLoadBroadcast(context, false);
                }

            }
        }.start();
    }

}
