/*
 * Shows a second full-screen ad after a first one fails, then moves the user on to a pending
 * screen. showFallbackAd maps the failed sequence item to a secondary item and shows a cached
 * Google or Facebook interstitial when one exists and the app is in the foreground. Otherwise it
 * starts a fresh load through loadGoogleFallback or loadFacebookFallback. Each load races a 30
 * second timer through the shared AdManager.adTimedOut flag and AdManager.countDownTimer, and the
 * flag stops a load error or a late load from acting once the timer has fired. The static fields
 * are also read and written by GoogleLoadCallback and GoogleDismissCallback, so showFallbackAd
 * must set them before any ad is dismissed.
 */
package galvevel;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import elratec.AdIdManager;
import elratec.AdLogger;
import elratec.AdManager;

import webads.ActivityLauncher;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import com.google.android.gms.ads.AdRequest;

import adconfig.AdSequence;

public class FullscreenGalveVel {

    /**
     * Set by showFallbackAd. The dismiss listeners navigate with this intent and
     * foregroundActivity, not with the ones a load was started with, so a later call changes the
     * target of any ad still showing.
     */
    public static Intent pendingIntent;
    public static Activity foregroundActivity;
    /**
     * Holds a Google interstitial that loaded after the timeout or in the background.
     * GoogleLoadCallback fills it, and GoogleDismissCallback clears it when the ad is dismissed.
     */
    public static com.google.android.gms.ads.interstitial.InterstitialAd googleInterstitial;
    /**
     * Holds a late or background Facebook interstitial. showFallbackAd shows it only while
     * isAdLoaded() is still true.
     */
    public static InterstitialAd facebookInterstitial;

    /**
     * Load Facebook Interstitial when old ad fails or no ad is available in the queue
     */
    public static void loadFacebookFallback(final Activity activity, final Intent intent, String facebookId) {

        // A null, empty or whitespace-only id skips loading, and the else branch goes straight to
        // the next screen.
        if (facebookId != null && facebookId.trim().length() > 0) {
            // Resets the race before it starts: the flag is cleared and any earlier timer is
            // cancelled, so only this load's timer can time out.
            AdManager.adTimedOut = false;
            AdManager.cancelCountDownTimer();
            AdManager.countDownTimer = new CountDownTimer(30000L, 1000) {
                public void onTick(long millisUntilFinished) {
                    // The count is whole seconds left by integer division, e.g. 29500 ms logs 29.
                    AdLogger.log("AdFailMethod", "loadFacebookAdOnOldAdFail onTick: " + millisUntilFinished / 1000);
                }

                // No result arrived within 30 seconds, so the dialog is closed and the screen
                // moves on. adTimedOut is then set so that a later error or load no longer
                // navigates or shows.
                public void onFinish() {
                    AdManager.dismissLoadingDialog(activity);
                    AdManager.cancelCountDownTimer();
                    if (!AdManager.adTimedOut) {
                        AdManager.launchNextActivity(activity, intent);
                        AdManager.adTimedOut = true;
                    }
                }
            }.start();

            AdLogger.log("AdFailMethod", "loadFacebookAdOnOldAdFail:>>>>>> ");
            // A new ad object is made on each call. It is kept in facebookInterstitial only if it
            // loads after the timeout or while the app is in the background.
            final InterstitialAd interstitial = new InterstitialAd(activity, facebookId);
            InterstitialAdListener listener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.d("AdFailMethod", "onInterstitialDisplayed: Facebook InterstitialAd");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.d("AdFailMethod", "onInterstitialDismissed: Facebook InterstitialAd");
                    // Cleared so a shown ad is never reused from the cache. A cached ad moves on
                    // from the screen that showed it.
                    facebookInterstitial = null;
                    // Uses the statics set by showFallbackAd, not the activity and intent this
                    // load was started with.
                    AdManager.setLoadClickTime(foregroundActivity);
                    AdManager.dismissLoadingDialog(foregroundActivity);
                    AdManager.launchNextActivity(foregroundActivity, pendingIntent);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    AdLogger.log("AdFailMethod", "onError: Facebook InterstitialAd");
                    // Nothing is left to do once the timeout has navigated.
                    if (!AdManager.adTimedOut) {
                        AdManager.setLoadClickTime(activity);
                        AdManager.dismissLoadingDialog(activity);
                        AdManager.cancelCountDownTimer();
                        AdManager.launchNextActivity(activity, intent);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    AdLogger.log("AdFailMethod", "onAdLoaded: Facebook InterstitialAd");

                    // Cancelling the timer before show stops the timeout from navigating away
                    // underneath the ad.
                    if (!AdManager.adTimedOut && AdManager.isAppInForeground()) {
                        AdManager.cancelCountDownTimer();
                        interstitial.show();
                    } else {
                        // A late or blocked ad is kept for the next call to showFallbackAd; the
                        // timer, if still running, moves on.
                        facebookInterstitial = interstitial;
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d("AdFailMethod", "onAdClicked: Facebook InterstitialAd");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d("AdFailMethod", "onLoggingImpression: Facebook InterstitialAd");
                }
            };
            // The listener is attached through the load config, so the callbacks above answer for
            // this load only.
            InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitial.buildLoadAdConfig()
                    .withAdListener(listener)
                    .build();
            interstitial.loadAd(loadAdConfig);

        } else {
            // With no id there is nothing to wait for, so the screen moves on at once without a
            // timer.
            AdLogger.log("AdFailMethod", "loadFacebookAdOnOldAdFail: no ad id found");
            AdManager.dismissLoadingDialog(activity);
            AdManager.launchNextActivity(activity, intent);
        }
    }

    /**
     * Load Google Interstitial when old ad fails or no ad is available in the queue;
     */
    public static void loadGoogleFallback(final Activity activity, final Intent intent, String googleId) {


        // Runs the same race as loadFacebookFallback for a Google unit. A blank id navigates at
        // once; otherwise a 30 second timer competes with GoogleLoadCallback.
        if (googleId != null && googleId.trim().length() > 0) {
            AdManager.adTimedOut = false;
            AdManager.cancelCountDownTimer();
            AdManager.countDownTimer = new CountDownTimer(30000L, 1000) {
                public void onTick(long millisUntilFinished) {
                    AdLogger.log("AdFailMethod", "loadGoogleAdOnOldGoogleAdFail onTick: " + millisUntilFinished / 1000);
                }

                public void onFinish() {
                    AdManager.dismissLoadingDialog(activity);
                    AdManager.cancelCountDownTimer();
                    if (!AdManager.adTimedOut) {
                        AdManager.launchNextActivity(activity, intent);
                        AdManager.adTimedOut = true;
                    }
                }
            }.start();

            AdLogger.log("AdFailMethod", "loadGoogleAdOnOldGoogleAdFail:>>>>>> ");

            // GoogleLoadCallback keeps this activity and intent for its error path. It shows or
            // caches the loaded ad, and it hands dismissal to GoogleDismissCallback.
            com.google.android.gms.ads.interstitial.InterstitialAd.load(activity, googleId,
                    new AdRequest.Builder().build(), new GoogleLoadCallback(activity, intent));


        } else {
            AdLogger.log("AdFailMethod", "loadGoogleAdOnOldGoogleAdFail: no ad id found");
            AdManager.dismissLoadingDialog(activity);
            AdManager.launchNextActivity(activity, intent);
        }
    }

    /**
     * Load New Full Screen Ad Instantly if Old One Fails to Load
     */
    public static void showFallbackAd(final Activity activity, final Intent intent, String oldItem) {
        // Saved first so that the dismiss callbacks of the ad shown next, cached or newly loaded,
        // navigate to this call's target.
        foregroundActivity = activity;
        pendingIntent = intent;
        // A null mapping falls through to the last branch, which moves on without an ad.
        String nextItem = AdIdManager.getSecondaryMappedId(oldItem);
        Log.e("AdFailMethod", "showAdOnFullscreenFail Fail AD: " + oldItem + "  Load New Ad: " + nextItem);
        AdLogger.logSelectedAdType(activity, "showOnFailAd Fail AD: " + oldItem + "  Load New Ad: " + nextItem);

        if (nextItem != null) {
            // The Google branches match with contains, while the Facebook and web branches need
            // equals. gs is tested before g and both branches act the same way, e.g. an item of gs
            // takes the first branch and g the second.
            if (nextItem.contains(AdSequence.gs.name())) {
                // A cached Google ad already carries the content callback set when it loaded, so
                // its dismissal still navigates. No timer is started on this path.
                if (googleInterstitial != null && AdManager.isAppInForeground()) {
                    googleInterstitial.show(activity);
                } else {
                    String googleId = AdIdManager.getGoogleInterstitialAdId(activity, nextItem);
                    loadGoogleFallback(activity, intent, googleId);
                }
            } else if (nextItem.contains(AdSequence.g.name())) {
                if (googleInterstitial != null && AdManager.isAppInForeground()) {
                    googleInterstitial.show(activity);
                } else {
                    String googleId = AdIdManager.getGoogleInterstitialAdId(activity, nextItem);
                    loadGoogleFallback(activity, intent, googleId);
                }
            } else if (nextItem.equals(AdSequence.f.name())) {
                // A cached Facebook ad must still report isAdLoaded(). Otherwise a new one is
                // loaded with the id looked up for f.
                if (facebookInterstitial != null && facebookInterstitial.isAdLoaded() && AdManager.isAppInForeground()) {
                    facebookInterstitial.show();
                } else {
                    String facebookId = AdIdManager.getFacebookInterstitialAdId(activity, AdSequence.f.name());
                    loadFacebookFallback(activity, intent, facebookId);
                }
            } else if (nextItem.equals(AdSequence.fs.name())) {
                if (facebookInterstitial != null && facebookInterstitial.isAdLoaded() && AdManager.isAppInForeground()) {
                    facebookInterstitial.show();
                } else {
                    String facebookId = AdIdManager.getFacebookInterstitialAdId(activity, AdSequence.fs.name());
                    loadFacebookFallback(activity, intent, facebookId);
                }
            } else if (nextItem.equals(AdSequence.w.name())) {
                // The web item opens a URL instead of showing an ad. The intent goes to
                // ActivityLauncher.openUrl, and no timer is started.
                String url = AdIdManager.getWebUrlAdId(activity, AdSequence.w.name());
                AdManager.dismissLoadingDialog(activity);
                ActivityLauncher.openUrl(activity, url, intent);

            } else {
                // Items that match no branch end here: the timer is cancelled and the user moves
                // on without an ad.
                AdManager.setLoadClickTime(activity);
                AdManager.dismissLoadingDialog(activity);
                AdManager.cancelCountDownTimer();
                AdManager.launchNextActivity(activity, intent);
            }
        } else {
            AdManager.setLoadClickTime(activity);
            AdManager.dismissLoadingDialog(activity);
            AdManager.cancelCountDownTimer();
            AdManager.launchNextActivity(activity, intent);
        }
    }

}
