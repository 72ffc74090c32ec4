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

/**
 * These first-stage back-press loaders are chosen from the fullscreen back-press sequence. Load
 * failures hand the sequence to FailAdLoader.showOnFailAd, which tries one mapped backup. The
 * loading dialog shown here stays up across that hand-off until a terminal outcome dismisses it.
 */
public class BackAdLoader {

    /**
     * Determines which ad type to load (Google, Facebook, WebURL) based on the sequence ID.
     * Initiates the appropriate ad loader or closes the activity if no ad is found.
     *
     * @param activity Current activity context.
     */
    public static void loadBackButtonAd(Activity activity) {
        String fullscreenBackAdSequence = AdIdManager.getFullscreenBackpressSequence(activity);
        // The sequence must not be null, because contains is called on it directly. Google is
        // matched by substring and checked first, so any value containing "g" goes to Google.
        // Facebook and web require an exact name match.
        if (fullscreenBackAdSequence.contains(AdSequence.gs.name()) || fullscreenBackAdSequence.contains(AdSequence.g.name())) {
            loadGoogleBackAd(activity, AdIdManager.getGoogleInterstitialAdId(activity, fullscreenBackAdSequence), fullscreenBackAdSequence);
        } else if (fullscreenBackAdSequence.equals(AdSequence.f.name()) || fullscreenBackAdSequence.equals(AdSequence.fs.name())) {
            loadFacebookBackAd(activity, AdIdManager.getFacebookInterstitialAdId(activity, fullscreenBackAdSequence), fullscreenBackAdSequence);
        } else if (fullscreenBackAdSequence.equals(AdSequence.w.name())) {
            /*
             * Display progress dialog for 500ms and then load web url.
             */
            AdManager.showAdLoadingDialog(activity);
            BackPressHandler.adFinished = false;
            AdManager.cancelCountDownTimer();
            // The interval exceeds the duration, so the tick logs 500 / 1000 = 0, and onFinish
            // follows after about 500 ms.
            AdManager.countDownTimer = new CountDownTimer(500L,
                    1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    AdLogger.log("LoadBackButtonProgressAd",
                            "loadFacebook onTick: " + millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    AdManager.dismissLoadingDialog(activity);
                    AdManager.cancelCountDownTimer();
                    if (!BackPressHandler.adFinished) {
                        BackPressHandler.adFinished = true;
                    }
                    // The activity is not finished here; FINISH_ACTIVITY_KEY=true is passed to the
                    // launcher instead.
                    Intent intent = new Intent();
                    intent.putExtra(AdManager.FINISH_ACTIVITY_KEY, true);
                    ActivityLauncher.openUrl(activity, AdIdManager.getWebUrlAdId(activity, AdSequence.w.name()), intent);
                }
            }.start();
        } else {
            // An unknown sequence closes immediately, with no dialog.
            BackPressHandler.closeActivity(activity);
        }
    }

    /**
     * Loads a Facebook interstitial ad on back press.
     * Shows a loading dialog with a timeout.
     * Closes the activity if no ad ID is found; falls back to a backup ad if the ad fails to load.
     *
     * @param activity         Current activity context.
     * @param adId             Facebook ad ID.
     * @param fullScreenAdSeq  Ad sequence identifier.
     */
    public static void loadFacebookBackAd(Activity activity, String adId, String fullScreenAdSeq) {
        // A null or blank id closes at once without showing the dialog.
        if (adId != null && adId.trim().length() > 0) {
            // The dialog is shown before the timer starts, so the 30 s timeout can always dismiss
            // it.
            AdManager.showAdLoadingDialog(activity);
            BackPressHandler.adFinished = false;
            // Cancel before assigning so only this attempt's timer can fire. adFinished was reset
            // first so a previous timeout does not suppress this ad.
            AdManager.cancelCountDownTimer();
            AdManager.countDownTimer = new CountDownTimer(30000L,
                    1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    AdLogger.log("LoadBackButtonProgressAd",
                            "loadFacebook onTick: " + millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    AdManager.dismissLoadingDialog(activity);
                    AdManager.cancelCountDownTimer();
                    // The timeout ends the attempt once: it marks the attempt finished so a late
                    // onAdLoaded skips show(), then closes.
                    if (!BackPressHandler.adFinished) {
                        BackPressHandler.adFinished = true;
                        BackPressHandler.closeActivity(activity);
                    }
                }
            }.start();
            InterstitialAd interstitialAd = new InterstitialAd(activity, adId);
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.d("LoadBackButtonProgressAd",
                            "onInterstitialDisplayed: Facebook InterstitialAd");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    AdLogger.log("LoadBackButtonProgressAd",
                            "onAdLoaded: Facebook InterstitialAd");
                    // show() runs only if the timeout has not fired and the app is in the
                    // foreground; the timeout is cancelled only then, so in the background it
                    // still closes.
                    if (!BackPressHandler.adFinished) {
                        if (AdManager.isAppInForeground()) {
                            AdManager.cancelCountDownTimer();
                            interstitialAd.show();
                        }
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    AdLogger.log("LoadBackButtonProgressAd",
                            "onError: Facebook InterstitialAd");
                    // The timer is cancelled but the dialog stays; FailAdLoader dismisses it on
                    // its own terminal outcomes. The sequence, not the ad id, is passed for
                    // mapping. Nothing is left to do once the timeout has closed.
                    if (!BackPressHandler.adFinished) {
                        AdManager.cancelCountDownTimer();
                        FailAdLoader.showOnFailAd(activity, fullScreenAdSeq);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d("LoadBackButtonProgressAd", "onAdClicked: Facebook InterstitialAd");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d("LoadBackButtonProgressAd", "onLoggingImpression: Facebook InterstitialAd");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.d("LoadBackButtonProgressAd",
                            "onInterstitialDismissed: Facebook InterstitialAd");
                    AdManager.setLoadClickTime(activity);
                    AdManager.dismissLoadingDialog(activity);
                    BackPressHandler.closeActivity(activity);
                }
            };

            InterstitialAd.InterstitialLoadAdConfig interstitialLoadAdConfig = interstitialAd.buildLoadAdConfig()
                    .withAdListener(interstitialAdListener)
                    .build();
            interstitialAd.loadAd(interstitialLoadAdConfig);
        } else {
            AdLogger.log("LoadBackButtonProgressAd",
                    "loadFacebookInterstitialOnBackPress: no ad id found");
            BackPressHandler.closeActivity(activity);
        }
    }

    /**
     * Loads a Google interstitial ad on back press.
     * Shows a loading dialog with a timeout.
     * Closes the activity if no ad ID is found; falls back to a backup ad if the ad fails to load.
     *
     * @param activity         Current activity context.
     * @param adId             Google ad ID.
     * @param fullScreenAdSeq  Ad sequence identifier.
     */
    public static void loadGoogleBackAd(Activity activity, String adId, String fullScreenAdSeq) {
        // A null or blank id closes at once without showing the dialog.
        if (adId != null && adId.trim().length() > 0) {
            AdManager.showAdLoadingDialog(activity);
            BackPressHandler.adFinished = false;
            AdManager.cancelCountDownTimer();
            // Same 30 s timeout and single-timer rule as the Facebook loader.
            AdManager.countDownTimer = new CountDownTimer(30000L,
                    1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    AdLogger.log("LoadBackButtonProgressAd",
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
            com.google.android.gms.ads.interstitial.InterstitialAd.load(activity, adId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                    AdLogger.log("LoadBackButtonProgressAd",
                            "onAdLoaded: Google InterstitialAd");
                    // The callbacks are passed to setFullScreenContentCallback before
                    // show(activity) is called.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d("LoadBackButtonProgressAd",
                                    "onAdShowedFullScreenContent: Google InterstitialAd");
                        }

                        // A show failure closes as a dismissal does.
                        @Override
                        public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            AdLogger.log("LoadBackButtonProgressAd",
                                    "onAdFailedToShowFullScreenContent: Google InterstitialAd");
                            onAdDismissedFullScreenContent();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.d("LoadBackButtonProgressAd",
                                    "onAdDismissedFullScreenContent: Google InterstitialAd");
                            AdManager.setLoadClickTime(activity);
                            AdManager.dismissLoadingDialog(activity);
                            BackPressHandler.closeActivity(activity);
                        }
                    });
                    // show(activity) runs only if the timeout has not fired and the app is in the
                    // foreground; as in the Facebook path, the timeout is cancelled only then.
                    if (!BackPressHandler.adFinished) {
                        if (AdManager.isAppInForeground()) {
                            AdManager.cancelCountDownTimer();
                            interstitialAd.show(activity);
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    AdLogger.log("LoadBackButtonProgressAd",
                            "onAdFailedToLoad: Google InterstitialAd");
                    // Timer cancelled, dialog kept; the backup lookup uses the sequence, as in the
                    // Facebook path, and is skipped once the timeout has closed.
                    if (!BackPressHandler.adFinished) {
                        AdManager.cancelCountDownTimer();
                        FailAdLoader.showOnFailAd(activity, fullScreenAdSeq);
                    }
                }
            });
        } else {
            AdLogger.log("LoadBackButtonProgressAd",
                    "loadGoogleInterstitialOnBackPress: no ad id found");
            BackPressHandler.closeActivity(activity);
        }
    }

}
