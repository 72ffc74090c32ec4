package elratec;

import static elratec.AdLogger.log;

import com.velverel.livevideochat.Ads.appopen.GoogleAppOpenAdManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class AppOpenCloseCallback extends FullScreenContentCallback  {

    final AppOpenLoadCallback loadCallback;

    AppOpenCloseCallback(AppOpenLoadCallback loadCallback) {
        this.loadCallback = loadCallback;

    }

    @Override
    public void onAdShowedFullScreenContent() {

    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Cleared before navigating, and a failed show does the same.
        GoogleAppOpenAdManager.isShowing = false;
        log("MasterCommanAdClass", "showAppOpenAdonStartActivity: close ad app_open_onstart");
        AdManager.moveToNextActivity(loadCallback.activity, loadCallback.intent);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Called when fullscreen content failed to show.
        log("MasterCommanAdClass", "showAppOpenAdonStartActivity: Fail 1 app_open_onstart" + adError.getMessage());
        GoogleAppOpenAdManager.isShowing = false;
        // Same exit as on dismissal, so either ending leaves the splash through moveToNextActivity.
        AdManager.moveToNextActivity(loadCallback.activity, loadCallback.intent);
    }
}
