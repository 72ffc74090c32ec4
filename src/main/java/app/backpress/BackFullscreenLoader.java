package app.backpress;

import android.app.Activity;
import android.content.Intent;

import adconfig.AdSequence;
import elratec.AdIdManager;
import elratec.AdManager;
import galvevel.RatingPrompt;
import webads.ActivityLauncher;

/**
 * Preloaded back-press ad (is_preload_ads "1"/"2"): shows the ad preloaded from the back-press
 * sequence and closes the activity when it is dismissed. A web item (w) opens the web ad, which
 * closes the activity; with nothing else loaded it hands over to FailAdLoader.showOnFailAd, which
 * closes the activity on every outcome. Each call preloads the next one.
 */
public class BackFullscreenLoader {

    /**
     * Static, so an ad preloaded on one back press survives until the next. Null means nothing is
     * ready.
     */
    public static Object preloadedAd;
    public static Activity backActivity;

    public static void showBackFullscreenAd(Activity activity) {
        // Stored first so onAdClosed knows which activity to close. A later back press on another
        // activity overwrites it.
        backActivity = activity;
        Object cached = preloadedAd;
        // The cached ad is taken and cleared before showing, so one preloaded ad is never shown
        // twice.
        preloadedAd = null;
        if (!RatingPrompt.show(activity, cached, BackFullscreenLoader::onAdClosed)) {
            String key = AdIdManager.getPreloadFullscreenKeyOnBackPress(activity);
            if (key.equals(AdSequence.w.name())) {
                // As BackAdLoader: the launcher closes the activity after the web ad.
                Intent intent = new Intent();
                intent.putExtra(AdManager.FINISH_ACTIVITY_KEY, true);
                ActivityLauncher.openUrl(activity, AdIdManager.getWebUrlAdId(activity, AdSequence.w.name()), intent);
            } else {
                FailAdLoader.showOnFailAd(activity, key);
            }
        }
        // Runs whether or not an ad was shown, so the next back press always has a fresh preload
        // requested.
        RatingPrompt.loadInterstitial(activity, AdIdManager.getNextPreloadFullscreenOnBackPress(activity),
                "PreloadBackButtonAd", ad -> preloadedAd = ad, BackFullscreenLoader::onAdClosed);
    }

    // Dismissal records the click time and closes the activity the back press came from.
    static void onAdClosed() {
        AdManager.setLoadClickTime(backActivity);
        BackPressHandler.closeActivity(backActivity);
    }
}
