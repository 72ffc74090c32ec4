package app.backpress;

import android.app.Activity;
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
 * Preloaded back-press ad (is_preload_ads "1"/"2"): shows the ad preloaded from the back-press
 * sequence and closes the activity when it is dismissed. With nothing loaded it hands over to
 * FailAdLoader.showOnFailAd, which closes the activity on every outcome. Each call preloads the
 * next one.
 */
public class BackFullscreenLoader {

    public static Object preloadedAd;
    public static Activity backActivity;

    public static void showBackFullscreenAd(Activity activity) {
        backActivity = activity;
        Object cached = preloadedAd;
        preloadedAd = null;
        if (cached instanceof com.google.android.gms.ads.interstitial.InterstitialAd && AdManager.isAppInForeground()) {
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
            ((InterstitialAd) cached).show();
        } else {
            FailAdLoader.showOnFailAd(activity, AdIdManager.getPreloadFullscreenKeyOnBackPress(activity));
        }
        preloadBackAd(activity);
    }

    public static void preloadBackAd(Activity activity) {
        String key = AdIdManager.getNextPreloadFullscreenOnBackPress(activity);
        if (key.contains(AdSequence.gs.name()) || key.contains(AdSequence.g.name())) {
            String googleId = AdIdManager.getGoogleInterstitialAdId(activity, key);
            if (googleId == null || googleId.trim().length() == 0) {
                return;
            }
            com.google.android.gms.ads.interstitial.InterstitialAd.load(activity, googleId,
                    new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitial) {
                            AdLogger.log("PreloadBackButtonAd", "onAdLoaded: Google InterstitialAd");
                            preloadedAd = interstitial;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            AdLogger.log("PreloadBackButtonAd", "onAdFailedToLoad: Google InterstitialAd");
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
                    Log.d("PreloadBackButtonAd", "onInterstitialDisplayed: Facebook InterstitialAd");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    onAdClosed();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    AdLogger.log("PreloadBackButtonAd", "onError: Facebook InterstitialAd");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    AdLogger.log("PreloadBackButtonAd", "onAdLoaded: Facebook InterstitialAd");
                    preloadedAd = interstitial;
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d("PreloadBackButtonAd", "onAdClicked: Facebook InterstitialAd");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d("PreloadBackButtonAd", "onLoggingImpression: Facebook InterstitialAd");
                }
            };
            interstitial.loadAd(interstitial.buildLoadAdConfig().withAdListener(listener).build());
        }
    }

    // Dismissal records the click time and closes the activity the back press came from.
    static void onAdClosed() {
        AdManager.setLoadClickTime(backActivity);
        BackPressHandler.closeActivity(backActivity);
    }
}
