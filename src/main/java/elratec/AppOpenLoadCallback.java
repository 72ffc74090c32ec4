/*
 * Receives the result of the app-open load started in AdManager.loadAndShowAppOpenAd. A failed
 * load goes to AdManager.showAppOpenAdOnFail with the stored server id, which may retry once. A
 * loaded ad is shown on the splash with AppOpenCloseCallback attached, and that callback moves on
 * when the ad closes or fails to show.
 */
package elratec;

import static elratec.AdLogger.log;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.velverel.livevideochat.Ads.appopen.GoogleAppOpenAdManager;
import com.velverel.livevideochat.activity.SplashActivity;
import com.velverel.randomvideo.livevideochat.R;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback  {

    final Activity activity;
    final Intent intent;
    /**
     * Server-side id handed back to showAppOpenAdOnFail, which maps it to the retry id.
     */
    final String adKey;

    AppOpenLoadCallback(Activity activity, Intent intent, String adKey) {
        this.activity = activity;
        this.intent = intent;
        this.adKey = adKey;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Handle the error.
        log("MasterCommanAdClass", "showAppOpenAdonStartActivity: Fail 2 app_open_onstart");
        AdManager.showAppOpenAdOnFail(activity, intent, adKey);
    }

    @Override
    public void onAdLoaded(AppOpenAd ad) {

        log("MasterCommanAdClass", "showAppOpenAdonStartActivity: Loaded ad app_open_onstart");
        if (activity != null) {
            if (activity instanceof SplashActivity) {
                View txtAdloadText = activity.findViewById(R.id.txtAdloadText);
                txtAdloadText.setVisibility(View.GONE);
            }
        }
        AppOpenCloseCallback closeCallback = new AppOpenCloseCallback(this);
        if (activity != null) {

            if (activity instanceof SplashActivity) {

                // When backClickActive is false, the ad is neither shown nor followed by
                // navigation. A loaded ad on a non-splash activity is also left unshown.
                if (((SplashActivity) activity).backClickActive) {
                    GoogleAppOpenAdManager.isShowing = true;
                    ad.setFullScreenContentCallback(closeCallback);
                    ad.show(activity);
                } else {
                    Log.e("MasterCommanAdClass", "moveToNextActivity: back click active");
                }

            }

        }

    }
}
