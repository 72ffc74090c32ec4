/*
 * Keeps one preloaded fullscreen ad in AdManager.cachedInterstitial and uses it to stand between
 * the current screen and the next. init clears that slot and starts loading the ad for the next
 * preload key. showInterstitial saves the activity and intent in static fields, takes the cached
 * ad and shows it. If nothing can be shown, it at once sends the user through the web ad or the
 * fallback and starts a new preload. When a shown ad is dismissed, onAdClosed launches the saved
 * intent from the saved activity and preloads again.
 */
package galvevel;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.function.Consumer;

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
import webads.ActivityLauncher;

/**
 * Preloaded interstitial (is_preload_ads "1"/"2"): init loads the next ad of the fullscreen
 * sequence into AdManager.cachedInterstitial, and showInterstitial shows it before moving on.
 * A web item (w) opens the web ad; with nothing else loaded it hands over to
 * FullscreenGalveVel.showFallbackAd.
 */
public class RatingPrompt {

    /**
     * Set by showInterstitial and read by onAdClosed, so a second show before dismissal replaces
     * the screen that the first one leads to.
     */
    public static Activity foregroundActivity;
    public static Intent pendingIntent;

    public static void init(Activity activity) {
        // Cleared first, so a show while the new load is still running finds nothing and takes the
        // fallback path.
        AdManager.cachedInterstitial = null;
        // A loaded ad lands in cachedInterstitial; if loading fails or the key has no id, the slot
        // stays null.
        loadInterstitial(activity, AdIdManager.getNextPreloadInterstitialKey(activity), "PreloadInterstitialAd",
                ad -> AdManager.cachedInterstitial = ad, RatingPrompt::onAdClosed);
    }

    public static void showInterstitial(Activity activity, Intent intent) {
        foregroundActivity = activity;
        pendingIntent = intent;
        Object cached = AdManager.cachedInterstitial;
        // Taken out of the slot before showing, so a cached ad is shown at most once.
        AdManager.cachedInterstitial = null;
        if (!show(activity, cached, RatingPrompt::onAdClosed)) {
            // This key chooses the route when nothing was shown: "w" opens the web ad for its url,
            // and any other key goes to FullscreenGalveVel.
            String key = AdIdManager.getInterstitialPreloadKey(activity);
            if (key.equals(AdSequence.w.name())) {
                ActivityLauncher.openUrl(activity, AdIdManager.getWebUrlAdId(activity, AdSequence.w.name()), intent);
            } else {
                FullscreenGalveVel.showFallbackAd(activity, intent, key);
            }
            // Preloading restarts here because onAdClosed, which normally does it, does not run on
            // this path.
            init(activity);
        }
    }

    /**
     * Loads the interstitial that a preload key names (Google for g/gs, Facebook for f/fs) and hands
     * it to loaded; closed runs when it is dismissed after being shown.
     */
    public static void loadInterstitial(Activity activity, String key, String tag, Consumer<Object> loaded,
                                        Runnable closed) {
        // contains, not equals: any key holding "g" takes the Google branch, and since it is
        // tested first, the Facebook branch only sees keys that equal "f" or "fs" exactly.
        if (key.contains(AdSequence.gs.name()) || key.contains(AdSequence.g.name())) {
            String googleId = AdIdManager.getGoogleInterstitialAdId(activity, key);
            if (googleId == null || googleId.trim().length() == 0) {
                // A blank id ends here without calling loaded or closed.
                return;
            }
            com.google.android.gms.ads.interstitial.InterstitialAd.load(activity, googleId,
                    new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitial) {
                            AdLogger.log(tag, "onAdLoaded: Google InterstitialAd");
                            // For Google, closed is not wired at load time; show attaches the
                            // close callback instead.
                            loaded.accept(interstitial);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            AdLogger.log(tag, "onAdFailedToLoad: Google InterstitialAd");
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
                    Log.d(tag, "onInterstitialDisplayed: Facebook InterstitialAd");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Facebook reports dismissal only through this load-time listener, which is
                    // why loadInterstitial takes closed.
                    closed.run();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    AdLogger.log(tag, "onError: Facebook InterstitialAd");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    AdLogger.log(tag, "onAdLoaded: Facebook InterstitialAd");
                    // Hands on the ad object itself, not the Ad argument, so show can call
                    // isAdLoaded and show on it.
                    loaded.accept(interstitial);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d(tag, "onAdClicked: Facebook InterstitialAd");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d(tag, "onLoggingImpression: Facebook InterstitialAd");
                }
            };
            interstitial.loadAd(interstitial.buildLoadAdConfig().withAdListener(listener).build());
        }
    }

    /**
     * Shows a loaded interstitial while the app is in the foreground; a Google one runs closed when it
     * is dismissed or fails to show. False when there is nothing to show.
     */
    public static boolean show(Activity activity, Object cached, Runnable closed) {
        // Foreground is checked at show time: if the app has gone to the background, this returns
        // false and the caller takes its fallback, while the ad already removed from the slot is
        // dropped.
        if (cached instanceof com.google.android.gms.ads.interstitial.InterstitialAd && AdManager.isAppInForeground()) {
            com.google.android.gms.ads.interstitial.InterstitialAd interstitial = (com.google.android.gms.ads.interstitial.InterstitialAd) cached;
            interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    closed.run();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    // closed also runs when the ad fails to show, so the pending screen is still
                    // reached.
                    closed.run();
                }
            });
            interstitial.show(activity);
            return true;
        } else if (cached instanceof InterstitialAd && ((InterstitialAd) cached).isAdLoaded() && AdManager.isAppInForeground()) {
            ((InterstitialAd) cached).show();
            return true;
        }
        return false;
    }

    // Dismissal moves on to the pending screen and preloads the next ad.
    static void onAdClosed() {
        // Uses the activity saved by the last showInterstitial, not whichever screen is current
        // when the ad is dismissed.
        AdManager.setLoadClickTime(foregroundActivity);
        AdManager.launchNextActivity(foregroundActivity, pendingIntent);
        init(foregroundActivity);
    }
}
