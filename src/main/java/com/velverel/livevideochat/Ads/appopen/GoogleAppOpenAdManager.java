/*
 * Loads and shows a Google app-open ad each time the app process returns to the foreground. The
 * constructor registers for activity callbacks and process lifecycle events, then starts the first
 * load. The activity callbacks keep currentActivity pointing at the latest started or resumed
 * screen. On each process ON_START, onStart posts a delayed call to showAppOpenAdIfAvailable,
 * which either shows the loaded ad on that activity or starts a new load. The static ad and flags
 * are shared with every instance, and the AdManager config flags track the in-flight load and the
 * single retry across the load and show paths.
 */
package com.velverel.livevideochat.Ads.appopen;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import elratec.AdIdManager;
import elratec.AdLogger;
import elratec.AdManager;

import com.velverel.livevideochat.Ads.webad.AppOpenActivity;
import com.velverel.livevideochat.Ads.webad.WebViewActivity;
import com.velverel.livevideochat.BaseApplication;
import com.velverel.livevideochat.activity.SplashActivity;
import com.facebook.ads.AudienceNetworkActivity;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class GoogleAppOpenAdManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Holds the loaded ad, and non-null means it is ready to show. It is cleared after a dismissal
     * or a failed show, so the next show needs a fresh load.
     */
    public static AppOpenAd appOpenAd;
    protected AppOpenAd.AppOpenAdLoadCallback loadCallback;
    protected BaseApplication application;
    /**
     * True from the start of a request until its load callback runs, which blocks overlapping
     * loads.
     */
    public static boolean isLoading;
    public static boolean isShowing;
    /**
     * When this is set, showAppOpenAdIfAvailable returns without showing anything.
     */
    public static boolean isSuppressed;
    /**
     * Read when the delayed start task runs, not when it is posted, so setting it within the 100
     * ms window still skips the ad.
     */
    public static boolean skipStartAd;

    /**
     * The ad is shown on this activity. It is set on start and resume, and cleared to null
     * whenever any activity is destroyed.
     */
    private Activity currentActivity;


    /**
     * The first load uses the next sequence id from AdIdManager and the Google ad unit id looked
     * up for that sequence.
     */
    public GoogleAppOpenAdManager(BaseApplication application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        AdLogger.log("GoogleAppOpenAdManager", "0 fetchAd: GoogleAppOpenAdManager: 3410");
        String adSequenceId = AdIdManager.getNextAppOpenAdSequence(BaseApplication.getInstance());
        loadAppOpenAd(AdIdManager.getGoogleAppOpenAdId(BaseApplication.getInstance(), adSequenceId), adSequenceId);

    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public boolean isAdLoaded() {
        return appOpenAd != null;
    }

    /**
     * Starts one load for adId and keeps serverId as the sequence used to find a fallback on
     * failure. It returns without loading when the config is absent, the id is blank, app open is
     * not set to "1", a load is running or an ad is already held.
     */
    public void loadAppOpenAd(String adId, final String serverId) {
        AdLogger.log("GoogleAppOpenAdManager", "loadAppOpenAd: >>>>>>>>>>>>>");
        if (AdManager.getConfig() == null || adId == null || adId.trim().length() <= 0) {
            Log.e("GoogleAppOpenAdManager", "7 loadAppOpenAd: App Open ad id not found");
            return;
        }
        if (AdManager.getConfig().getAppOpen() == null || !AdManager.getConfig().getAppOpen().equals("1")) {
            Log.e("GoogleAppOpenAdManager", "6 loadAppOpenAd: Google App Open No show Server side change Recive");
            return;
        }
        if (isLoading || isAdLoaded()) {
            return;
        }
        isLoading = true;
        AdLogger.log("GoogleAppOpenAdManager", "1 loadAppOpenAd:ID  " + adId);
        // Mirrors isLoading into the shared config so the show path can tell that a load is in
        // flight.
        AdManager.adConfig.setAppOpenLoading(true);
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        AdLogger.log("GoogleAppOpenAdManager", "2 loadAppOpenAd: App Open Loaded ad");
                        // Storing the ad makes isAdLoaded true, so the next foreground start shows
                        // it.
                        appOpenAd = ad;
                        isLoading = false;
                        AdManager.adConfig.setAppOpenLoading(false);
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        AdLogger.log("GoogleAppOpenAdManager", "3 loadAppOpenAd: Google AppOpenAd onAdFailedToLoad:   " + loadAdError.getMessage());
                        isLoading = false;
                        // The retried flag limits each chain to two attempts. The first failure
                        // sets it and may retry with the id mapped from serverId; the second
                        // failure clears it and stops. For example, sequence A fails and retries
                        // with A's mapped id; if that also fails, no load starts until the next
                        // show call or dismissal.
                        if (AdManager.adConfig.isAppOpenRetried()) {
                            AdManager.adConfig.setAppOpenLoading(false);
                            Log.e("GoogleAppOpenAdManager", "6 loadAppOpenAd: 2 time done: " + serverId);
                            AdManager.adConfig.setAppOpenRetried(false);
                        } else {
                            // First failure: retry once with the mapped fallback id when enabled
                            AdManager.adConfig.setAppOpenRetried(true);
                            AdManager.adConfig.setAppOpenLoading(false);
                            // The fallback runs only when the config's app-open-fail value is
                            // non-blank and not "0". Otherwise the chain ends after one attempt
                            // with retried still set.
                            if (AdManager.getConfig() != null && AdManager.getConfig().getIsAppOpenFail().trim().length() > 0 && !AdManager.getConfig().getIsAppOpenFail().equals("0")) {
                                Log.e("GoogleAppOpenAdManager", "4 loadAppOpenAd: onAdFailedToLoad: " + serverId);
                                String nextId = AdIdManager.getPrimaryMappedId(serverId);
                                String nextAdId = AdIdManager.getGoogleAppOpenAdId(BaseApplication.getInstance(), nextId);
                                loadAppOpenAd(nextAdId, nextId);
                            }
                        }

                    }

                };
        AdRequest request = createAdRequest();
        AppOpenAd.load(application, adId, request,
                1, loadCallback);

    }


    /**
     * Guards run in this order. The app must be in the foreground with a tracked activity that is
     * not the splash, web app-open or web view screen. Then no ad may be showing or suppressed,
     * and no Google or Audience Network ad activity may be on screen. With no ad held, a load for
     * the next sequence starts unless one is already running, and nothing is shown this time.
     */
    public void showAppOpenAdIfAvailable() {
        if (AdManager.isAppInForeground()) {
            if (currentActivity == null || currentActivity.getComponentName() == null || currentActivity.getComponentName().getClassName() == null || currentActivity.getComponentName().getClassName().equals(SplashActivity.class.getName()) || currentActivity.getComponentName().getClassName().equals(AppOpenActivity.class.getName()) || currentActivity.getComponentName().getClassName().equals(WebViewActivity.class.getName()))
                return;
        } else {
            Log.e("GoogleAppOpenAdManager", "showAdIfAppOpenAdAvailable Lifecycle State : " + ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
            return;
        }
        if (isShowing || isSuppressed || currentActivity instanceof AdActivity || currentActivity instanceof AudienceNetworkActivity) {
            Log.e("GoogleAppOpenAdManager", "8 showAdIfAppOpenAdAvailable: App open ad is already showing.");
            return;
        }
        if (!isAdLoaded()) {
            if (!AdManager.adConfig.isAppOpenLoading()) {
                Log.e("GoogleAppOpenAdManager", "9 showAdIfAppOpenAdAvailable:");
                // Resetting the retry flag gives this new sequence its own single fallback
                // attempt.
                AdManager.adConfig.setAppOpenRetried(false);
                String adSequenceId = AdIdManager.getNextAppOpenAdSequence(BaseApplication.getInstance());
                loadAppOpenAd(AdIdManager.getGoogleAppOpenAdId(BaseApplication.getInstance(), adSequenceId), adSequenceId);
            }
            return;
        }
        // Set before show, so a start event arriving meanwhile is rejected by the isShowing guard.
        isShowing = true;
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Clearing the ad and the flags lets loadAppOpenAd pass its guards, so the
                        // ad for the following sequence is preloaded as soon as this one is
                        // closed.
                        appOpenAd = null;
                        isShowing = false;
                        AdManager.adConfig.setAppOpenLoading(false);
                        AdManager.adConfig.setAppOpenRetried(false);
                        Log.e("GoogleAppOpenAdManager", "10 showAdIfAppOpenAdAvailable: onAdDismissed App Open");
                        String adSequenceId = AdIdManager.getNextAppOpenAdSequence(BaseApplication.getInstance());
                        String adId = AdIdManager.getGoogleAppOpenAdId(BaseApplication.getInstance(), adSequenceId);
                        loadAppOpenAd(adId, adSequenceId);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // The ad is dropped but no reload starts here; the next show call starts
                        // one.
                        appOpenAd = null;
                        isShowing = false;


                    }

                    @Override
                    public void onAdShowedFullScreenContent() {

                    }

                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        isShowing = true;
        appOpenAd.show(currentActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    /**
     * Whichever activity is destroyed, the tracked activity becomes null until a later start or
     * resume sets it again.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * Reached through the lifecycle adapter on each process-level ON_START, which fires when the
     * app's first activity becomes visible again after all were stopped.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {

        // Short delay so the resumed activity is tracked before showing the ad
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (GoogleAppOpenAdManager.skipStartAd) {

                    return;
                }
                Log.e("GoogleAppOpenAdManager", "app open app time : " + AdManager.getCurrentTime());
                showAppOpenAdIfAvailable();

            }
        }, 100);
    }
}
