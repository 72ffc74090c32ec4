package galvevel;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import adconfig.AdSequence;
import elratec.AdIdManager;
import elratec.AdLogger;
import elratec.AdManager;

/**
 * Preloaded interstitial (is_preload_ads "1"/"2"): init loads the next ad of the fullscreen
 * sequence into AdManager.cachedInterstitial, and showInterstitial shows it before moving on.
 * With nothing loaded it hands over to FullscreenGalveVel.showFallbackAd.
 */
public class RatingPrompt {

    public static Activity foregroundActivity;
    public static Intent pendingIntent;

    public static void init(Activity activity) {
        AdManager.cachedInterstitial = null;
        String key = AdIdManager.getNextPreloadInterstitialKey(activity);
        if (key.contains(AdSequence.gs.name()) || key.contains(AdSequence.g.name())) {
            String googleId = AdIdManager.getGoogleInterstitialAdId(activity, key);
            if (googleId == null || googleId.trim().length() == 0) {
                return;
            }
            com.google.android.gms.ads.interstitial.InterstitialAd.load(activity, googleId,
                    new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitial) {
                            AdLogger.log("PreloadInterstitialAd", "onAdLoaded: Google InterstitialAd");
                            AdManager.cachedInterstitial = interstitial;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            AdLogger.log("PreloadInterstitialAd", "onAdFailedToLoad: Google InterstitialAd");
                        }
                    });
        } else if (key.equals(AdSequence.f.name()) || key.equals(AdSequence.fs.name())) {
            String facebookId = AdIdManager.getFacebookInterstitialAdId(activity, key);
            if (facebookId == null || facebookId.trim().length() == 0) {
                return;
            }
            final InterstitialAd interstitial = new InterstitialAd(activity, facebookId);
            InterstitialAdListener listener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.d("PreloadInterstitialAd", "onInterstitialDisplayed: Facebook InterstitialAd");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    onAdClosed();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    AdLogger.log("PreloadInterstitialAd", "onError: Facebook InterstitialAd");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    AdLogger.log("PreloadInterstitialAd", "onAdLoaded: Facebook InterstitialAd");
                    AdManager.cachedInterstitial = interstitial;
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d("PreloadInterstitialAd", "onAdClicked: Facebook InterstitialAd");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d("PreloadInterstitialAd", "onLoggingImpression: Facebook InterstitialAd");
                }
            };
            interstitial.loadAd(interstitial.buildLoadAdConfig().withAdListener(listener).build());
        }
    }

    public static void showInterstitial(Activity activity, Intent intent) {
        foregroundActivity = activity;
        pendingIntent = intent;
        Object cached = AdManager.cachedInterstitial;
        if (cached instanceof com.google.android.gms.ads.interstitial.InterstitialAd && AdManager.isAppInForeground()) {
            AdManager.cachedInterstitial = null;
            com.google.android.gms.ads.interstitial.InterstitialAd interstitial = (com.google.android.gms.ads.interstitial.InterstitialAd) cached;
            interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    onAdClosed();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    onAdClosed();
                }
            });
            interstitial.show(activity);
        } else if (cached instanceof InterstitialAd && ((InterstitialAd) cached).isAdLoaded() && AdManager.isAppInForeground()) {
            AdManager.cachedInterstitial = null;
            ((InterstitialAd) cached).show();
        } else {
            FullscreenGalveVel.showFallbackAd(activity, intent, AdIdManager.getInterstitialPreloadKey(activity));
            init(activity);
        }
    }

    // Dismissal moves on to the pending screen and preloads the next ad.
    static void onAdClosed() {
        AdManager.setLoadClickTime(foregroundActivity);
        AdManager.launchNextActivity(foregroundActivity, pendingIntent);
        init(foregroundActivity);
    }
}
