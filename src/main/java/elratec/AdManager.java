/*
 * Holds the shared ad state and the rules that decide whether moving between screens goes through
 * a full-screen ad. The config stored by setAdConfig is read by many methods here and in AdLogger,
 * and the click time stored by setLoadClickTime limits interstitials through isAdTimeExpired. The
 * app-open path runs loadAndShowAppOpenAd, then AppOpenLoadCallback and its close callback, and on
 * failure showAppOpenAdOnFail. That method allows one retry before moveToNextActivity leaves the
 * splash. Banner, native and shimmer helpers choose what to display from config flags and
 * AdIdManager checks.
 */
package elratec;

import static elratec.AdLogger.log;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.velverel.livevideochat.Ads.appopen.GoogleAppOpenAdManager;
import com.velverel.livevideochat.BaseApplication;
import com.velverel.livevideochat.activity.SplashActivity;
import com.velverel.randomvideo.livevideochat.R;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

import ads.banner.NormalBannerAds;
import ads.banner.PreloadBannerAds;
import ads.preload.NativeAdLoader;
import ads.preload.NativeAdPreloader;
import adconfig.AdConfig;
import galvevel.InterstitialLoadFallback;
import galvevel.RatingPrompt;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AdManager {


    /**
     * cancelCountDownTimer cancels this timer and resets it to null, so calling it twice is
     * harmless.
     */
    public static CountDownTimer countDownTimer = null;
    /**
     * Stored by setAdConfig and read through getConfig; it stays null until then, and callers here
     * check for that before reading fields.
     */
    public static AdConfig adConfig;
    /**
     * Replaced on every showAdLoadingDialog call, so dismissLoadingDialog closes only the latest
     * instance.
     */
    public static Dialog loadingDialog;
    public static int adClickCount = 0;
    public static boolean adTimedOut = false;
    /**
     * Assigned by initAppOpenAd, replacing any earlier manager.
     */
    public static GoogleAppOpenAdManager appOpenAd;
    public static Object cachedInterstitial;
    /**
     * Intent extra keys. launchNextActivity reads FINISH_ACTIVITY_KEY and ON_BACK_KEY, and
     * AdLogger.moveToNextScreen sets both finish keys.
     */
    public static String FINISH_ACTIVITY_KEY = "FINISH_MY_ACTIVITY";
    public static String FINISH_ON_SPLASH_KEY = "FINISH_MY_ACTIVITY_ON_SPLASH";
    public static String ON_BACK_KEY = "ON_BACK";
    public static String SHOW_RATE_SCREEN_KEY = "showRateScreen";
    public static String IS_WEBRTC_KEY = "isWebrtc";
    public static String SKIP_LOGIN_KEY = "skipLogin";

    public static void cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * True while the process lifecycle is at least STARTED, which means some activity of the app
     * is visible.
     */
    public static boolean isAppInForeground() {
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /**
     * Skips dismissal when the activity is null, finishing or destroyed, so a dialog tied to a
     * dead window is left alone; a null or hidden dialog is ignored too.
     */
    public static void dismissLoadingDialog(Activity activity) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

    }

    /**
     * The yyyy-MM-dd HH:mm:ss text has one-second precision. setLoadClickTime stores this same
     * text and isAdTimeExpired parses it back, so the two patterns must stay identical.
     */
    public static String getCurrentTime() {

        Date todayDate = new Date();
        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(todayDate);

        Log.e("MasterCommanAdClass", "getCurrentTime: " + currentTime);
        return currentTime;
    }

    public static AdConfig getConfig() {
        return adConfig;
    }

    /**
     * Stops and hides the animation and also hides the first child, which the show helpers below
     * make visible again; hideShimmer does exactly the same.
     */
    public static void stopShimmer(ShimmerFrameLayout shimmerView) {
        if (shimmerView != null) {
            shimmerView.stopShimmer();
            shimmerView.hideShimmer();
            if (shimmerView.getChildCount() > 0) {
                shimmerView.getChildAt(0).setVisibility(View.GONE);
            }
        }
    }

    public static void hideShimmer(ShimmerFrameLayout shimmerView) {
        if (shimmerView != null) {
            shimmerView.stopShimmer();
            shimmerView.hideShimmer();
            if (shimmerView.getChildCount() > 0) {
                shimmerView.getChildAt(0).setVisibility(View.GONE);
            }
        }
    }

    /**
     * True means an ad may be shown. With no config or a click interval of 0 or less there is no
     * limit. An empty stored time (no click recorded) or one that fails to parse also counts as
     * expired.
     */
    public static boolean isAdTimeExpired(Context activityContext) {

        if (getConfig() != null && getConfig().getClickInterval() > 0) {
            String clickTime = PrefsHelper.getString(activityContext, "MyTimeClick", "");
            if (clickTime != null && clickTime.equals("")) {
                return true;
            }
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                Date previousTime = format.parse(clickTime);
                String currentTimeString = getCurrentTime();
                Date currentTime = format.parse(currentTimeString);

                // Example: interval 30, last click 10:00:00, now 10:00:31 gives 31 seconds, and 31
                // > 30 returns true; at exactly 10:00:30 it returns false.
                long differenceInSeconds = (currentTime.getTime() - previousTime.getTime()) / 1000;
                // true once more seconds than the configured interval have passed since the last click
                return differenceInSeconds > getConfig().getClickInterval();


            } catch (ParseException e) {
                Log.e("MasterCommanAdClass", "isLoadAdInTimeBase: ");
                return true;
            }

        }
        return true;
    }

    /**
     * Builds the manager from the application instance rather than an activity.
     */
    public static void initAppOpenAd() {
        appOpenAd = new GoogleAppOpenAdManager(BaseApplication.getInstance());
    }


    /**
     * An ad is attempted only if the click interval has expired, AdIdManager allows an
     * interstitial, and a non-blank fullscreen sequence exists. isPreloadAds "1" or "2" takes the
     * RatingPrompt path, and any other value goes to InterstitialLoadFallback. Otherwise the
     * intent is launched directly through launchNextActivity.
     */
    public static void moveToNextActivityWithAd(Activity activity, Intent myIntent) {

        if (isAdTimeExpired(activity) && AdIdManager.shouldShowInterstitialAd(activity) && getConfig() != null && getConfig().getFullscreenAdSequence() != null && getConfig().getFullscreenAdSequence().trim().length() > 0) {

            if (getConfig().getIsPreloadAds().equals("1")||getConfig().getIsPreloadAds().equals("2")) {
                RatingPrompt.showInterstitial(activity, myIntent);
                return;
            }
            InterstitialLoadFallback.showInterstitial(activity, myIntent);

        } else {
            launchNextActivity(activity, myIntent);
        }
    }

    /**
     * Same as moveToNextActivityWithAd without the AdIdManager interstitial check.
     * moveToNextActivityFlagged and moveToNextActivityIfAllowed run their own screen-specific
     * check before calling it.
     */
    public static void moveToNextActivityNoCheck(Activity activity, Intent myIntent) {


        if (isAdTimeExpired(activity) && getConfig() != null && getConfig().getFullscreenAdSequence() != null && getConfig().getFullscreenAdSequence().trim().length() > 0) {

            if (getConfig().getIsPreloadAds().equals("1")|| getConfig().getIsPreloadAds().equals("2")) {
                RatingPrompt.showInterstitial(activity, myIntent);
                return;
            }

            InterstitialLoadFallback.showInterstitial(activity, myIntent);

        } else {
            launchNextActivity(activity, myIntent);
        }
    }

    /**
     * The cast requires a SplashActivity. When backClickActive is true, it starts the intent and
     * finishes the splash 500 ms later on the main looper; when false, nothing navigates and only
     * a log line is written.
     */
    public static void moveToNextActivity(Activity activity, Intent myIntent) {

        if (((SplashActivity) activity).backClickActive) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(myIntent);
                    activity.finish();
                }
            }, 500);

        } else {
            Log.e("MasterCommanAdClass", "moveToNextActivity: back click active");
        }

    }

    /**
     * A null intent does nothing. ON_BACK_KEY true skips the start and only finishes the current
     * activity. Otherwise the intent is started, and the current activity is finished only when
     * FINISH_ACTIVITY_KEY is true.
     */
    public static void launchNextActivity(Activity activity, Intent intent) {
        if (intent != null) {
            if (!intent.getBooleanExtra(ON_BACK_KEY, false)) {
                activity.startActivity(intent);
                if (!intent.getBooleanExtra(FINISH_ACTIVITY_KEY, false)) {

                    return;
                }

            }
            activity.finish();
        }
    }

    /**
     * Stores the time only when a click interval is configured, the same condition under which
     * isAdTimeExpired reads it.
     */
    public static void setLoadClickTime(Activity activity) {

        if (getConfig() != null && getConfig().getClickInterval() > 0) {
            String currentTime = getCurrentTime();
            Log.e("MasterCommanAdClass", "setLoadClickAdInTimeBase: " + currentTime);
            PrefsHelper.putString(activity, "MyTimeClick", currentTime);
        }

    }

    /**
     * Replaces the shared config; the context is used only to read the version string that is
     * logged.
     */
    public static void setAdConfig(AdConfig adConfig, Context appContext) {
        Log.e("MasterCommanAdClass", "adCodeVersion: " + appContext.getResources().getString(R.string.adCodeVersion));

        AdManager.adConfig = adConfig;
    }

    /**
     * AdIdManager decides whether the start-call screen gets an ad at all; if so, the interval and
     * sequence checks of moveToNextActivityNoCheck still apply.
     */
    public static void moveToNextActivityFlagged(Activity activity, Intent myIntent) {


        if (AdIdManager.shouldShowStartCallFullscreen(activity)) {
            moveToNextActivityNoCheck(activity, myIntent);
        } else {

            launchNextActivity(activity, myIntent);
        }

    }

    /**
     * Allows one retry per reset of appOpenFallbackUsed. The flag is set before retrying, so a
     * second failure, like one with no config, goes straight to moveToNextActivity.
     */
    public static void showAppOpenAdOnFail(Activity activity, Intent intent, String servAdId) {

        if (adConfig == null || adConfig.isAppOpenFallbackUsed()) {
            log("MasterCommanAdClass", "showAppOpenAdOnFailInStartScreen: 3110");
            moveToNextActivity(activity, intent);
        } else {
            adConfig.setAppOpenFallbackUsed(true);

            // Retrying needs a non-blank isAppOpenFail other than "0", for example "1".
            if (getConfig() != null && getConfig().getIsAppOpenFail().trim().length() > 0 && !getConfig().getIsAppOpenFail().equals("0")) {
                log("MasterCommanAdClass", "showAppOpenAdOnFailInStartScreen: 3105");

                // The retry uses the id AdIdManager maps from the failed one; a null or blank
                // mapping ends at moveToNextActivity instead.
                servAdId = AdIdManager.getPrimaryMappedId(servAdId);

                if (servAdId != null && servAdId.trim().length() > 0) {
                    log("MasterCommanAdClass", "showAppOpenAdOnFailInStartScreen: 3107");
                    String appOpenAdId = AdIdManager.getGoogleAppOpenAdId(activity, servAdId);
                    loadAndShowAppOpenAd(activity, intent, appOpenAdId, servAdId);

                } else {
                    log("MasterCommanAdClass", "showAppOpenAdOnFailInStartScreen: 3106");
                    AdManager.moveToNextActivity(activity, intent);
                }

            } else {
                log("MasterCommanAdClass", "showAppOpenAdOnFailInStartScreen: 3104");
                AdManager.moveToNextActivity(activity, intent);
            }


        }


    }

    /**
     * A null or blank unit id skips loading and goes straight to the failure path, which may retry
     * once. The load callback keeps the activity, intent and server id so either outcome can
     * continue navigation.
     */
    public static void loadAndShowAppOpenAd(Activity activity, Intent intent, String appOpenAdId, String servAdId) {
        if (appOpenAdId != null && appOpenAdId.trim().length() > 0) {

            AppOpenLoadCallback loadCallback =
                    new AppOpenLoadCallback(activity, intent, servAdId);

            AdRequest request = new AdRequest.Builder().build();

            // Loading uses the application context, while showing later needs the activity. The
            // int argument is the orientation parameter of this AppOpenAd.load overload.
            AppOpenAd.load(activity.getApplicationContext(), appOpenAdId, request, 1, loadCallback);

        } else {
            log("MasterCommanAdClass", "showAppOpenAdonStartActivity: 3103");
            AdManager.showAppOpenAdOnFail(activity, intent, servAdId);
        }
    }

    /**
     * Shown only when AdIdManager allows a banner on this activity; isForcefullyShow is passed
     * through unchanged. showPreloadBanner follows the same rule with the preload variant.
     */
    public static void showNormalBanner(Activity activity, boolean isForcefullyShow) {

        if (AdIdManager.shouldShowBannerAd(activity)) {

            NormalBannerAds.showNormalBanner(activity, null, null, false, isForcefullyShow);
        }
    }

    public static void showPreloadBanner(Activity activity, boolean isForcefullyShow) {

        if (AdIdManager.shouldShowBannerAd(activity)) {

            PreloadBannerAds.showPreloadBanner(activity, null, null, false, isForcefullyShow);
        }
    }

    public static void moveToNextActivityIfAllowed(Activity activity, Intent startIntent) {


        if (AdIdManager.shouldShowEndCallFullscreen(activity)) {
            moveToNextActivityNoCheck(activity, startIntent);
        } else {

            launchNextActivity(activity, startIntent);
        }

    }

    /**
     * Creates a fresh full-screen, non-cancelable dialog on every call and stores it in
     * loadingDialog, so dismissLoadingDialog closes the most recent one.
     */
    public static void showAdLoadingDialog(Activity activity) {
        // ad loading...
        loadingDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        //for transparent background
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        loadingDialog.setContentView(R.layout.ad_may_occur_dialog);
        loadingDialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = loadingDialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        loadingDialog.getWindow().setAttributes(layoutParams);
        // Any hideNavigationMenu value above 0 hides the navigation bar over the dialog.
        if (getConfig() != null && getConfig().getHideNavigationMenu() > 0) {
            loadingDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        // The dialog is built even for a finishing or destroyed activity, but it is shown only
        // while the activity is alive.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    public static void showNativeAd(Activity activity, String nativeAdSize) {
        if (AdIdManager.shouldShowNativeAd(activity)) {
            NativeAdLoader.loadNativeAdIntoDefaultLayout(activity, nativeAdSize, null, null);
        }
    }

    /**
     * When native ads are not allowed and isForcefullyShow is true, it sends NativeAdPreloader's
     * load broadcast with false instead of showing anything.
     */
    public static void showNativeAdOrRetry(Activity activity, String nativeAdSize, boolean isForcefullyShow) {

        if (AdIdManager.shouldShowNativeAd(activity)) {

            NativeAdPreloader.showNativeAd(activity, nativeAdSize, null, null, isForcefullyShow);
        } else {
            if (isForcefullyShow) {
                NativeAdPreloader.sendAdLoadBroadcast(activity, false);
            }
        }

    }

    /**
     * isPreloadBannerAds equal to 2 starts a visible shimmer with its first child shown. Any other
     * value, or no config, gets the same stop-and-hide as stopShimmer plus a log line.
     */
    public static void showBannerShimmer(ShimmerFrameLayout shimmerView) {
        if (getConfig() != null && getConfig().getIsPreloadBannerAds() == 2) {
            if (shimmerView != null) {

                if (shimmerView.getChildCount() > 0) {
                    shimmerView.getChildAt(0).setVisibility(View.VISIBLE);

                }
                shimmerView.showShimmer(true);
                shimmerView.startShimmer();
            }

        } else {

            if (shimmerView != null) {
                shimmerView.stopShimmer();
                shimmerView.hideShimmer();
                if (shimmerView.getChildCount() > 0) {
                    shimmerView.getChildAt(0).setVisibility(View.GONE);
                }
            }

            AdLogger.log("MasterCommanAdClass", "showShimmerForBanner: No Shimmer effect active ");
        }
    }

    /**
     * Same rule for native ads, keyed on getNativeAdFlag.
     */
    public static void showNativeShimmer(ShimmerFrameLayout shimmerView) {
        if (getConfig() != null && getConfig().getNativeAdFlag() == 2) {
            if (shimmerView != null) {

                if (shimmerView.getChildCount() > 0) {
                    shimmerView.getChildAt(0).setVisibility(View.VISIBLE);

                }
                shimmerView.showShimmer(true);
                shimmerView.startShimmer();
            }

        } else {
            if (shimmerView != null) {
                shimmerView.stopShimmer();
                shimmerView.hideShimmer();
                if (shimmerView.getChildCount() > 0) {
                    shimmerView.getChildAt(0).setVisibility(View.GONE);
                }
            }

            AdLogger.log("MasterCommanAdClass", "showShimmerForNativeAd: No Shimmer effect active ");
        }
    }

    /**
     * Stores the notification times of pref NOTI_TIME (comma separated) as the JSON array in pref
     * TIME_SLOT, where "[]" means no notifications.
     */
    public static void scheduleNotifications(Context context) {
        JSONArray timeSlots = new JSONArray();
        // Example: "09:00, ,21:00" becomes ["09:00","21:00"], because each piece is trimmed and
        // blank pieces are dropped. An unset pref splits to one empty piece and yields "[]".
        for (String time : PrefsHelper.getString(context, "NOTI_TIME", "").split(",")) {
            if (time.trim().length() > 0) {
                timeSlots.put(time.trim());
            }
        }
        PrefsHelper.putString(context, "TIME_SLOT", timeSlots.toString());
    }
}
