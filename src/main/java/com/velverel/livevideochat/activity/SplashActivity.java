/*
 * Runs the splash launch flow in stages: it clears statically cached ads and a stored click time,
 * then hands the native baseURL() value to an ApiManager and requests the ad config. A successful
 * config triggers a second ApiManager request for banner and native ads, and either failure shows
 * the internet-issue dialog. showAdAndProceed then opens the next screen at once, or shows a big
 * native ad and waits for its load broadcast. openNextScreen picks between the update dialog and
 * the next screen, and it only navigates while backClickActive is still true.
 */
package com.velverel.livevideochat.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import ads.preload.NativeAdPreloader;
import elratec.AdIdManager;
import elratec.AdLogger;
import elratec.AdManager;
import elratec.PrefsHelper;

import com.velverel.livevideochat.Ads.appopen.GoogleAppOpenAdManager;
import com.velverel.livevideochat.BaseApplication;
import com.velverel.randomvideo.livevideochat.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.ads.ApiManager;
import ads.banner.PreloadBannerAds;
import adconfig.AdSize;

public class SplashActivity extends BaseActivity {
    public boolean backClickActive = true;
    private BroadcastReceiver adLoadReceiver;
    @Override
    public void onBackPressed() {
        // Once this is false, any config, ad or broadcast callback that later reaches
        // openNextScreen only logs and does not launch the next screen after the user has left.
        backClickActive = false;
        finish();
    }

    static {
        System.loadLibrary("native-lib");
    }

    public native String baseURL();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        window.setStatusBarColor(Color.WHITE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // These static caches outlive the activity within the process, so they are cleared here to
        // keep earlier ads from being reused on a new launch.
        AdManager.cachedInterstitial = null;
        NativeAdPreloader.loadedAd =null;
        PreloadBannerAds.preloadedAd =null;
        GoogleAppOpenAdManager.appOpenAd = null;
        GoogleAppOpenAdManager.isShowing = false;
        PrefsHelper.putString(getApplicationContext(), "MyTimeClick", "");
        BaseApplication.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        runOnUiThread(() -> {
            ApiManager apiManager = new ApiManager();
            apiManager.initialize(getApplicationContext());
            // The native value is saved into the ApiManager before requestAdConfig is called at
            // the end of this block.
            apiManager.saveDecodedValue(getApplicationContext(), baseURL());
            apiManager.setListener(new ApiManager.ConfigListener() {
                @Override
                public void onSuccess(Activity activity) {
                    // The first stage has succeeded, so the banner and native ad request starts
                    // next.
                    loadAdsThenProceed();
                }

                @Override
                public void onFailure(Activity activity) {
                    runOnUiThread(() -> showInternetIssueDialog(activity));
                }

                @Override
                public void onShowAds(Activity activity) {
                    activity.findViewById(R.id.txtAdloadText).setVisibility(View.VISIBLE);
                }
            });
            apiManager.requestAdConfig(this);
        });
    }

    public void loadAdsThenProceed() {
        runOnUiThread(() -> {
            ApiManager apiManager = new ApiManager();
            apiManager.setNativeListener(new ApiManager.BannerNativeListener() {
                @Override
                public void onSuccess(Activity activity) {
                    AdManager.dismissLoadingDialog(SplashActivity.this);
                    showAdAndProceed(activity);
                }

                @Override
                public void onFailure(Activity activity) {

                    runOnUiThread(() -> showInternetIssueDialog(activity));
                }
            });
            apiManager.requestBannerAndNativeAds(this);
        });
    }

    public void showAdAndProceed(Activity activity) {

        // This skips the ad wait when there is no config or the native flag is zero or negative.
        // For example, a flag of 0 opens the next screen here, while a flag of 1 or 2 registers
        // the receiver and shows the ad.
        if (AdManager.getConfig() == null ||
                (AdManager.getConfig() != null && AdManager.getConfig().getNativeAdFlag() <= 0)) {
            openNextScreen();
            return;
        }

        // Move on to the next screen once the ad broadcast arrives
        IntentFilter filter =
                new IntentFilter(getPackageName() + NativeAdPreloader.adLoadActionSuffix);

        // The receiver must be registered before showNativeAdOrRetry below, or a broadcast sent right
        // away would be missed and the splash would stay open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            registerReceiver(adLoadReceiver =
                    new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // The receiver unregisters itself and clears the field so that
                            // onDestroy does not unregister it a second time, which would throw
                            // IllegalArgumentException.
                            unregisterReceiver(this);
                            adLoadReceiver = null;
                            openNextScreen();
                        }
                    },filter, Context.RECEIVER_EXPORTED);
        else
            registerReceiver(adLoadReceiver =
                    new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            unregisterReceiver(this);
                            adLoadReceiver = null;
                            openNextScreen();
                        }
                    },filter);

        // The extra new-request call is made only for flag value 1. A flag of 2 goes straight to
        // showing the ad.
        if(AdManager.getConfig() != null && AdManager.getConfig().getNativeAdFlag() == 1){
            AdIdManager.isNewAdRequest(activity);
        }

        AdManager.showNativeAdOrRetry(activity, AdSize.BIG.name(), true);
    }



    public void openNextScreen(){
        if(backClickActive){
            // The update dialog is shown only when the update flag is positive and the server's
            // version code is greater than the installed one. Otherwise the next screen opens.
            if (
                    (AdManager.getConfig() != null && AdManager.getConfig().getIsUpdate() > 0)
                            && ( AdManager.getConfig().getAppVersionCode() > AdLogger.getVersionCode(getApplicationContext()) )
            ) {
                AdLogger.showUpdateDialog(this);
            } else {
                AdLogger.moveToNextScreen(this);
            }
        } else {
            Log.e("TAG", "setData isBackClickNotActive : "+backClickActive);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This releases the receiver when the activity is destroyed before the ad broadcast
        // arrives.
        if (adLoadReceiver != null)
            unregisterReceiver(adLoadReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On every resume, the same condition as openNextScreen decides whether to show the
        // update dialog.
        if ( (AdManager.getConfig() != null && AdManager.getConfig().getIsUpdate() > 0)
                && ( AdManager.getConfig().getAppVersionCode() > AdLogger.getVersionCode(getApplicationContext()) )
        ) {
            AdLogger.showUpdateDialog(this);
        }
    }
}
