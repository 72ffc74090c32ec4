package app.backpress;

import android.app.Activity;

import elratec.AdIdManager;
import elratec.AdManager;
import galvevel.RatingPrompt;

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
        if (!RatingPrompt.show(activity, cached, BackFullscreenLoader::onAdClosed)) {
            FailAdLoader.showOnFailAd(activity, AdIdManager.getPreloadFullscreenKeyOnBackPress(activity));
        }
        RatingPrompt.loadInterstitial(activity, AdIdManager.getNextPreloadFullscreenOnBackPress(activity),
                "PreloadBackButtonAd", ad -> preloadedAd = ad, BackFullscreenLoader::onAdClosed);
    }

    // Dismissal records the click time and closes the activity the back press came from.
    static void onAdClosed() {
        AdManager.setLoadClickTime(backActivity);
        BackPressHandler.closeActivity(backActivity);
    }
}
