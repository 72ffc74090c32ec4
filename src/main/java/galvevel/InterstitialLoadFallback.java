/*
 * Shows the first full-screen ad of a sequence before a pending screen, and hands any load failure
 * to FullscreenGalveVel.showFallbackAd. showInterstitial stores the activity and intent and asks
 * AdIdManager for the next sequence item. It then either shows a cached interstitial or loads one
 * through loadGoogleInterstitial or loadFacebookInterstitial. Each loader opens a loading dialog
 * and starts a 30 second timer. The timer, a load error and the ad's dismissal race through the
 * shared AdManager.adTimedOut flag and AdManager.countDownTimer. The two loaders read
 * pendingIntent instead of taking an intent, so showInterstitial must run before them.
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
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import adconfig.AdSequence;

public class InterstitialLoadFallback {

    /**
     * Read by both loaders, their timers and their dismiss listeners. It holds the intent of the
     * latest showInterstitial call.
     */
    public static Intent pendingIntent;
    public static Activity foregroundActivity;
    /**
     * Google ad kept when it loads after the timeout or while the app is in the background. It is
     * set to null once dismissed.
     */
    public static com.google.android.gms.ads.interstitial.InterstitialAd googleInterstitial;
    /**
     * Facebook ad kept in the same cases. showInterstitial reuses it only while it still reports
     * isAdLoaded().
     */
    public static InterstitialAd facebookInterstitial;

    /**
     * Load Interstitial Ads when next in queue is loading
     */
    public static void loadFacebookInterstitial(final Activity activity, String facebookId, final String oldItem) {

        // A null or blank id shows no dialog and navigates at once with pendingIntent.
        if (facebookId != null && facebookId.trim().length() > 0) {
            // The dialog stays up until the timer fires or the ad is dismissed. On a load error,
            // the fallback path decides when it closes.
            AdManager.showAdLoadingDialog(activity);
            AdManager.adTimedOut = false;
            AdManager.cancelCountDownTimer();
            // The timer is replaced only after the old one is cancelled, so only one timer is ever
            // counting down here.
            AdManager.countDownTimer = new CountDownTimer(30000L, 1000) {
                public void onTick(long millisUntilFinished) {
                    AdLogger.log("InterstitialLoadDialogAd", "loadInterstitialForFacebook onTick: " + millisUntilFinished / 1000);
                }

                // Unlike the Google timer below, this one sets adTimedOut and navigates with
                // pendingIntent without first checking the flag.
                public void onFinish() {
                    AdManager.dismissLoadingDialog(activity);
                    AdManager.cancelCountDownTimer();
                    AdManager.adTimedOut = true;
                    AdManager.launchNextActivity(activity, pendingIntent);

                }
            }.start();

            AdLogger.log("InterstitialLoadDialogAd", "loadInterstitialForFacebook:>>>>>> ");

            // A new ad object is made on each load; the listener below decides whether it is shown
            // or cached.
            final InterstitialAd interstitial = new InterstitialAd(activity, facebookId);
            InterstitialAdListener listener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.d("InterstitialLoadDialogAd", "onInterstitialDisplayed: Facebook InterstitialAd");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.d("InterstitialLoadDialogAd", "onInterstitialDismissed: Facebook InterstitialAd");
                    // Cleared so a shown ad is not taken from the cache again. Navigation then
                    // uses the statics of the latest showInterstitial call.
                    facebookInterstitial = null;
                    AdManager.setLoadClickTime(foregroundActivity);
                    AdManager.dismissLoadingDialog(foregroundActivity);
                    AdManager.launchNextActivity(foregroundActivity, pendingIntent);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    AdLogger.log("InterstitialLoadDialogAd", "onError: Facebook InterstitialAd");
                    // A failed load cancels the timer and moves on to the mapped fallback item
                    // instead of navigating, unless the timeout has already navigated.
                    if (!AdManager.adTimedOut) {
                        // showFallbackAd receives the same item, maps it to its secondary item and
                        // starts its own load and timer.
                        AdManager.cancelCountDownTimer();
                        FullscreenGalveVel.showFallbackAd(activity, pendingIntent, oldItem);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    AdLogger.log("InterstitialLoadDialogAd", "onAdLoaded: Facebook InterstitialAd");

                    // e.g. a load at 12 s with the app in front cancels the timer and shows. A
                    // load at 31 s finds adTimedOut true and is only cached.
                    if (!AdManager.adTimedOut && AdManager.isAppInForeground()) {
                        AdManager.cancelCountDownTimer();
                        interstitial.show();
                    } else {
                        // Cached for reuse by the next showInterstitial call; the timer, if still
                        // running, moves on.
                        facebookInterstitial = interstitial;
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d("InterstitialLoadDialogAd", "onAdClicked: Facebook InterstitialAd");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d("InterstitialLoadDialogAd", "onLoggingImpression: Facebook InterstitialAd");
                }
            };
            // The listener is attached through the load config, so these callbacks belong to this
            // load alone.
            InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitial.buildLoadAdConfig()
                    .withAdListener(listener)
                    .build();
            interstitial.loadAd(loadAdConfig);

        } else {
            // With no id there is no dialog or timer to clean up, only the move to the next
            // screen.
            AdLogger.log("InterstitialLoadDialogAd", "loadInterstitialForFacebook: no ad id found");
            AdManager.launchNextActivity(activity, pendingIntent);
        }
    }

    /**
     * Follows the same flow as loadFacebookInterstitial for a Google unit: dialog, 30 second
     * timer, load, then show, cache or fall back. The parameters are final so the anonymous
     * callbacks can read them.
     */
    public static void loadGoogleInterstitial(final Activity activity, final String googleId, final String oldItem) {


        // A null or blank id skips the dialog and timer and navigates at once.
        if (googleId != null && googleId.trim().length() > 0) {
            AdManager.showAdLoadingDialog(activity);
            AdManager.adTimedOut = false;
            AdManager.cancelCountDownTimer();
            AdManager.countDownTimer = new CountDownTimer(30000L, 1000) {
                public void onTick(long millisUntilFinished) {
                    AdLogger.log("InterstitialLoadDialogAd", "loadInterstitialForGoogle onTick: " + millisUntilFinished / 1000);
                }

                // Navigates and sets adTimedOut only while the flag is still false.
                public void onFinish() {
                    AdManager.dismissLoadingDialog(activity);
                    AdManager.cancelCountDownTimer();
                    if (!AdManager.adTimedOut) {
                        AdManager.launchNextActivity(activity, pendingIntent);
                        AdManager.adTimedOut = true;
                    }
                }
            }.start();

            AdLogger.log("InterstitialLoadDialogAd", "loadInterstitialForGoogle:>>>>>> ");

            com.google.android.gms.ads.interstitial.InterstitialAd.load(activity, googleId,
                    new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            AdLogger.log("InterstitialLoadDialogAd", "onAdFailedToLoad: Google InterstitialAd");
                            // On failure the sequence continues with the fallback ad for the same
                            // item, unless the timeout has already navigated.
                            if (!AdManager.adTimedOut) {
                                AdManager.cancelCountDownTimer();
                                FullscreenGalveVel.showFallbackAd(activity, pendingIntent, oldItem);
                            }
                        }

                        @Override
                        public void onAdLoaded(final com.google.android.gms.ads.interstitial.InterstitialAd interstitial) {

                            AdLogger.log("InterstitialLoadDialogAd", "onAdLoaded: Google InterstitialAd");
                            // The content callback is set before the ad is shown or cached. This
                            // way a cached ad that showInterstitial shows later still navigates
                            // when dismissed.
                            interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    Log.d("InterstitialLoadDialogAd", "onAdDismissedFullScreenContent: Google InterstitialAd");
                                    // Cleared so the dismissed ad cannot be shown again from the
                                    // cache.
                                    googleInterstitial = null;
                                    AdManager.setLoadClickTime(foregroundActivity);
                                    AdManager.dismissLoadingDialog(foregroundActivity);
                                    AdManager.launchNextActivity(foregroundActivity, pendingIntent);

                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                    // A show failure moves on as a dismissal does.
                                    super.onAdFailedToShowFullScreenContent(adError);
                                    AdLogger.log("InterstitialLoadDialogAd", "onAdFailedToShowFullScreenContent: Google InterstitialAd");
                                    onAdDismissedFullScreenContent();

                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    Log.d("InterstitialLoadDialogAd", "onAdShowedFullScreenContent: Google InterstitialAd");

                                }
                            });

                            // A load arriving after the timeout is cached rather than shown over
                            // the next screen; one arriving in the background is cached and the
                            // timer moves on.
                            if (!AdManager.adTimedOut && AdManager.isAppInForeground()) {
                                AdManager.cancelCountDownTimer();
                                interstitial.show(activity);
                            } else {
                                googleInterstitial = interstitial;
                            }
                        }
                    });


        } else {
            AdLogger.log("InterstitialLoadDialogAd", "loadInterstitialForGoogle: no ad id found");
            // With no id, the move to pendingIntent happens without a dialog.
            AdManager.launchNextActivity(activity, pendingIntent);
        }


    }

    /**
     * Load Interstitial Ads when current is loading
     */
    public static void showInterstitial(final Activity activity, final Intent intent) {

        // Stored before branching because the loaders, timers and dismiss listeners read these
        // statics instead of parameters.
        foregroundActivity = activity;
        pendingIntent = intent;
        // The item chooses the network. gs and g are matched with contains, with gs tested first,
        // while f, fs and w must match exactly. Anything else moves on without an ad.
        String item = AdIdManager.getNextInterstitialSequence(activity);

        if (item.contains(AdSequence.gs.name())) {
            // A cached ad is shown directly; no dialog or timer is started on this path.
            if (googleInterstitial != null && AdManager.isAppInForeground()) {
                googleInterstitial.show(activity);
            } else {
                String googleId = AdIdManager.getGoogleInterstitialAdId(activity, item);
                InterstitialLoadFallback.loadGoogleInterstitial(activity, googleId, item);
            }
        } else if (item.contains(AdSequence.g.name())) {
            if (googleInterstitial != null && AdManager.isAppInForeground()) {
                googleInterstitial.show(activity);
            } else {
                String googleId = AdIdManager.getGoogleInterstitialAdId(activity, item);
                InterstitialLoadFallback.loadGoogleInterstitial(activity, googleId, item);
            }
        } else if (item.equals(AdSequence.f.name())) {
            InterstitialAd interstitial = facebookInterstitial;
            // A cached ad is used only while it still reports isAdLoaded() and the app is in
            // front. Otherwise one is loaded with the id for f.
            if (interstitial != null && interstitial.isAdLoaded() && AdManager.isAppInForeground()) {
                facebookInterstitial.show();
            } else {
                String facebookId = AdIdManager.getFacebookInterstitialAdId(activity, AdSequence.f.name());
                InterstitialLoadFallback.loadFacebookInterstitial(activity, facebookId, item);
            }
        } else if (item.equals(AdSequence.fs.name())) {
            InterstitialAd interstitial = facebookInterstitial;
            if (interstitial != null && interstitial.isAdLoaded() && AdManager.isAppInForeground()) {
                facebookInterstitial.show();
            } else {
                String facebookId = AdIdManager.getFacebookInterstitialAdId(activity, AdSequence.fs.name());
                InterstitialLoadFallback.loadFacebookInterstitial(activity, facebookId, item);
            }
        } else if (item.equals(AdSequence.w.name())) {
            // The web item has no ad to load. A 500 ms timer keeps the dialog up briefly before
            // the URL opens.
            AdManager.showAdLoadingDialog(activity);
            AdManager.adTimedOut = false;
            AdManager.cancelCountDownTimer();
            // The total is 500 ms and the interval 1000 ms, so onFinish comes after about half a
            // second.
            AdManager.countDownTimer = new CountDownTimer(500L, 1000) {
                public void onTick(long millisUntilFinished) {
                    AdLogger.log("InterstitialLoadDialogAd", "loadInterstitialForGoogle onTick: " + millisUntilFinished / 1000);
                }

                public void onFinish() {
                    AdManager.dismissLoadingDialog(activity);
                    AdManager.cancelCountDownTimer();
                    // After this block, adTimedOut is true whether or not it was already.
                    if (!AdManager.adTimedOut) {
                        AdManager.adTimedOut = true;
                    }
                    // The URL is looked up only when the timer finishes, and openUrl is given the
                    // intent argument rather than pendingIntent.
                    String url = AdIdManager.getWebUrlAdId(activity, AdSequence.w.name());
                    ActivityLauncher.openUrl(activity, url, intent);
                }
            }.start();
        } else {
            // Items that match no branch move on without a dialog, timer or ad.
            AdManager.launchNextActivity(activity, intent);
        }

    }

}
