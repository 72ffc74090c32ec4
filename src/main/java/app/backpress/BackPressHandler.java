/*
 * Decides whether a back press shows a fullscreen ad or finishes the activity at once, and holds
 * the static flags the ad loaders in this package share. onBackPress makes the choice;
 * closeActivity is the common exit that ad paths end with, and it clears backPressed.
 */
package app.backpress;

import android.app.Activity;

import adconfig.AdConfig;

import elratec.AdIdManager;
import elratec.AdLogger;
import elratec.AdManager;

public class BackPressHandler {
    public static Activity currentActivity;

    /**
     * Set by onBackPress when it takes an ad route, and cleared by closeActivity.
     */
    public static boolean backPressed = false;
    /**
     * Cleared when a loader starts its timeout and set when that timeout finishes; ad callbacks
     * check it so that a late load or failure does nothing after the timeout.
     */
    public static boolean adFinished = false;

    public static AdConfig getAdConfig() {
        return AdManager.adConfig;
    }

    public static void closeActivity(Activity activity) {
        // Any exception from logging or finishing is logged and dropped here, so ad callbacks that
        // call this never see it.
        try {
            backPressed = false;
            AdLogger.log("BackButtonGeneralClass", "onBackButtonClick: " + activity.getClass().getSimpleName());
            activity.finish();
            if (!activity.isDestroyed()) {
                activity.finish();
            }
        } catch (Exception ex) {
            AdLogger.log("BackButtonGeneralClass", "onBackButtonClick:Exception " + ex.getMessage());
        }
    }

    public static void onBackPress(Activity activity) {
        if (AdManager.isAdTimeExpired(activity)) {
            currentActivity = activity;
            backPressed = true;
            AdLogger.log("BackButtonGeneralClass", "onBackPress13: " + currentActivity.getClass().getSimpleName());
            if (getAdConfig() != null && getAdConfig().getIsAdsOnBack() > 0
                    && AdIdManager.shouldShowFullscreenOnBackClick(activity)) {
                AdLogger.log("BackButtonGeneralClass", "showBackButtonFullscreenAd: ");
                // A preload setting of "1" or "2" uses the preloaded-ad path, and any other value,
                // null included, loads an ad now. Both branches return, which leaves the close to
                // the ad flow.
                if ((getAdConfig().getIsPreloadAds() != null && getAdConfig().getIsPreloadAds().equals("1"))
                        || "2".equals(getAdConfig().getIsPreloadAds())) {
                    BackFullscreenLoader.showBackFullscreenAd(activity);
                } else {
                    BackAdLoader.loadBackButtonAd(activity);
                }
                return;
            }
        }
        closeActivity(activity);
    }

}
