package galvevel;

import android.app.Activity;
import android.content.Intent;

import elratec.AdLogger;
import elratec.AdManager;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Keeps the activity and intent the load was started for.
 */
class GoogleLoadCallback extends InterstitialAdLoadCallback {

    final Activity activity;
    final Intent intent;

    GoogleLoadCallback(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        AdLogger.log("AdFailMethod", "onAdFailedToLoad: Google InterstitialAd");
        // Nothing is left to do once the timeout has navigated.
        if (!AdManager.adTimedOut) {
            AdManager.setLoadClickTime(activity);
            AdManager.dismissLoadingDialog(activity);
            // The timer is cancelled so it does not navigate again after this failure.
            AdManager.cancelCountDownTimer();
            AdManager.launchNextActivity(activity, intent);
        }
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitial) {
        AdLogger.log("AdFailMethod", "onAdLoaded: Google InterstitialAd");
        // Set before showing so dismissal always reaches the navigation step.
        interstitial.setFullScreenContentCallback(new GoogleDismissCallback(this));
        if (!AdManager.adTimedOut && AdManager.isAppInForeground()) {
            AdManager.cancelCountDownTimer();
            interstitial.show(activity);
        } else {
            // Kept for a later fallback call when timed out or showing is disallowed; the timer,
            // if still running, moves on.
            FullscreenGalveVel.googleInterstitial = interstitial;
        }
    }
}
