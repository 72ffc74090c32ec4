/*
 * Runs a backup ad after a back-press ad fails. showOnFailAd maps the failed sequence to a backup
 * sequence, then hands off to a Google or Facebook interstitial loader or a web URL, or closes the
 * activity. The loaders share AdManager.countDownTimer and BackPressHandler.adFinished with the
 * primary loaders, and each starts a fresh 30-second timeout that closes the activity unless an ad
 * is shown first. Neither loader opens a loading dialog. They dismiss the one the primary loader
 * left up, and in the loaders a load error, dismissal, show failure, timeout or missing id always
 * ends in closeActivity.
 */
package app.backpress;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import webads.ActivityLauncher;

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

public class FailAdLoader {

    /**
     * Loads a Facebook interstitial as the backup ad. A null or blank id closes the activity right
     * away.
     */
    public static void loadFacebookFailAd(Activity activity, String adId) {
        if (adId != null && adId.trim().length() > 0) {
            // The flag is reset so the callbacks below treat this load as live. The cancel stops
            // any timer still running from the failed primary load, which could otherwise close
            // the activity in the middle of this attempt.
            BackPressHandler.adFinished = false;
            AdManager.cancelCountDownTimer();
            // Runs 30000 ms with a tick every 1000 ms. Ticks only log the whole seconds left, so
            // only onFinish acts.
            AdManager.countDownTimer = new CountDownTimer(30000L,
                    1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    AdLogger.log("LoadAdOnFailBackButtonAd",
                            "loadFacebookInterstitialAdOnFail onTick: " +
                                    millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    AdManager.dismissLoadingDialog(activity);
                    AdManager.cancelCountDownTimer();
                    // The guard makes the timeout close the activity at most once. The flag is set
                    // afterwards, so a callback that arrives later sees the load as over.
                    if (!BackPressHandler.adFinished) {
                        BackPressHandler.closeActivity(activity);
                        BackPressHandler.adFinished = true;
                    }
                }
            }.start();
            InterstitialAd interstitialAd = new InterstitialAd(activity, adId);
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.d("LoadAdOnFailBackButtonAd",
                            "onInterstitialDisplayed: Facebook InterstitialAd");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    AdLogger.log("LoadAdOnFailBackButtonAd",
                            "loadFacebookInterstitialAdOnFail onAdLoaded: Facebook " +
                                    "InterstitialAd");
                    // The timer is cancelled only when the ad is shown, so the timeout can no
                    // longer close the activity under it; in the background it still closes.
                    if (!BackPressHandler.adFinished) {
                        if (AdManager.isAppInForeground()) {
                            AdManager.cancelCountDownTimer();
                            interstitialAd.show();
                        }
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // A failed backup has no further fallback: the click time is recorded, the
                    // dialog and timer are cleared, and the activity closes.
                    AdLogger.log("LoadAdOnFailBackButtonAd",
                            "loadFacebookInterstitialAdOnFail onError: Facebook " +
                                    "InterstitialAd");
                    AdManager.setLoadClickTime(activity);
                    AdManager.dismissLoadingDialog(activity);
                    AdManager.cancelCountDownTimer();
                    BackPressHandler.closeActivity(activity);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d("LoadAdOnFailBackButtonAd", "onAdClicked: Facebook InterstitialAd");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d("LoadAdOnFailBackButtonAd", "onLoggingImpression: Facebook InterstitialAd");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.d("LoadAdOnFailBackButtonAd",
                            "onInterstitialDismissed: Facebook InterstitialAd");
                    // Dismissal ends the flow. No timer is cancelled here because onAdLoaded
                    // already cancelled it just before show().
                    AdManager.setLoadClickTime(activity);
                    AdManager.dismissLoadingDialog(activity);
                    BackPressHandler.closeActivity(activity);
                }
            };

            // The listener has to be attached through the load config before loadAd, because every
            // outcome reaches this code only through it.
            InterstitialAd.InterstitialLoadAdConfig interstitialLoadAdConfig = interstitialAd.buildLoadAdConfig()
                    .withAdListener(interstitialAdListener)
                    .build();
            interstitialAd.loadAd(interstitialLoadAdConfig);
        } else {
            AdLogger.log("LoadAdOnFailBackButtonAd",
                    "loadFacebookInterstitialAdOnFail: no ad id found");
            BackPressHandler.closeActivity(activity);
        }
    }

    /**
     * Same flow as loadFacebookFailAd, but through the Google Mobile Ads interstitial API. A null
     * or blank id closes the activity at once.
     */
    public static void loadGoogleFailAd(Activity activity, String adId) {
        if (adId != null && adId.trim().length() > 0) {
            // As in the Facebook loader: reset the flag and replace any running timer before the
            // 30-second timeout starts.
            BackPressHandler.adFinished = false;
            AdManager.cancelCountDownTimer();
            AdManager.countDownTimer = new CountDownTimer(30000L,
                    1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    AdLogger.log("LoadAdOnFailBackButtonAd",
                            "loadGoogle onTick: " + millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    AdManager.dismissLoadingDialog(activity);
                    AdManager.cancelCountDownTimer();
                    if (!BackPressHandler.adFinished) {
                        BackPressHandler.closeActivity(activity);
                        BackPressHandler.adFinished = true;
                    }
                }
            }.start();
            AdRequest adRequest = new AdRequest.Builder().build();
            // The request is built with default settings, and the result arrives later through
            // this callback.
            com.google.android.gms.ads.interstitial.InterstitialAd.load(activity, adId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                    // Set before show(activity) so that a dismissal or a show failure reaches the
                    // closing handlers below.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d("LoadAdOnFailBackButtonAd",
                                    "onAdShowedFullScreenContent: Google " +
                                            "InterstitialAd");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            AdLogger.log("LoadAdOnFailBackButtonAd",
                                    "onAdFailedToShowFullScreenContent: Google " +
                                            "InterstitialAd");
                            // A show failure closes as a dismissal does.
                            onAdDismissedFullScreenContent();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            AdLogger.log("LoadAdOnFailBackButtonAd",
                                    "loadGoogleInterstitialAdOnFail " +
                                            "onAdDismissedFullScreenContent: Google InterstitialAd");
                            AdManager.setLoadClickTime(activity);
                            AdManager.dismissLoadingDialog(activity);
                            BackPressHandler.closeActivity(activity);
                        }
                    });
                    AdLogger.log("LoadAdOnFailBackButtonAd",
                            "loadGoogleInterstitialAdOnFail onAdLoaded: Google " +
                                    "InterstitialAd");
                    // As in the Facebook path, cancel only when showing, so a timeout cannot close
                    // under the ad.
                    if (!BackPressHandler.adFinished) {
                        if (AdManager.isAppInForeground()) {
                            AdManager.cancelCountDownTimer();
                            interstitialAd.show(activity);
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    AdLogger.log("LoadAdOnFailBackButtonAd",
                            "loadGoogleInterstitialAdOnFail onAdFailedToLoad: Google " +
                                    "InterstitialAd");
                    // A failed backup load is final and takes the same closing steps as the
                    // Facebook onError.
                    AdManager.setLoadClickTime(activity);
                    AdManager.dismissLoadingDialog(activity);
                    AdManager.cancelCountDownTimer();
                    BackPressHandler.closeActivity(activity);
                }
            });
        } else {
            AdLogger.log("LoadAdOnFailBackButtonAd",
                    "loadGoogleInterstitialAdOnFail: no ad id found");
            BackPressHandler.closeActivity(activity);
        }
    }

    /**
     * Shows on-fail ad based on the provided failing ad ID.
     * Attempts to load an alternative ad if available; closes activity if no ad is found.
     *
     * @param activity    Current activity context.
     * @param failedAdId failed Ad ID used for mapping to a backup ad.
     */
    public static void showOnFailAd(Activity activity,String failedAdId) {
        // Callers pass the failed sequence name, not an ad id, and it is mapped to a backup
        // sequence. The result is then dispatched much like the primary sequence.
        final String adIdToLoadOnFail = AdIdManager.getSecondaryMappedId(failedAdId);
        Log.e("LoadAdOnFailBackButtonAd", "showOnFailAd Fail AD: " + failedAdId + "  Load New Ad: " + adIdToLoadOnFail);
        AdLogger.logSelectedAdType(activity, "showOnFailAd Fail AD: " + failedAdId + "  Load New Ad: " + adIdToLoadOnFail);

        if (adIdToLoadOnFail != null && !adIdToLoadOnFail.trim().isEmpty()) {

            // Google is tested first and with contains, so any value containing either Google name
            // comes here. The Facebook and web names below need an exact match.
            if (adIdToLoadOnFail.contains(AdSequence.gs.name()) || adIdToLoadOnFail.contains(AdSequence.g.name())) {
                loadGoogleFailAd(activity, AdIdManager.getGoogleInterstitialAdId(activity, adIdToLoadOnFail));
            } else if (adIdToLoadOnFail.equals(AdSequence.f.name())) {
                // Each Facebook branch looks up the interstitial id for its own sequence name, so
                // f and fs can use different ids.
                loadFacebookFailAd(activity, AdIdManager.getFacebookInterstitialAdId(activity, AdSequence.f.name()));
            } else if (adIdToLoadOnFail.equals(AdSequence.fs.name())) {
                loadFacebookFailAd(activity, AdIdManager.getFacebookInterstitialAdId(activity, AdSequence.fs.name()));
            } else if (adIdToLoadOnFail.equals(AdSequence.w.name())) {
                // Opens the web URL ad with FINISH_ACTIVITY_KEY set to true in the intent extras.
                // This branch does not touch the dialog or the timer.
                Intent intent = new Intent();
                intent.putExtra(AdManager.FINISH_ACTIVITY_KEY, true);
                ActivityLauncher.openUrl(activity, AdIdManager.getWebUrlAdId(activity, AdSequence.w.name()), intent);
            } else {
                // An unrecognised backup sequence ends the flow in the same way as having no
                // backup.
                AdManager.setLoadClickTime(activity);
                AdManager.dismissLoadingDialog(activity);
                AdManager.cancelCountDownTimer();
                BackPressHandler.closeActivity(activity);
            }

        } else {
            // No backup is mapped: record the click time, clear the dialog and any timer, and
            // close the activity.
            AdManager.setLoadClickTime(activity);
            AdManager.dismissLoadingDialog(activity);
            AdManager.cancelCountDownTimer();
            BackPressHandler.closeActivity(activity);
        }
    }

}
