package elratec;

import static elratec.AdLogger.showHintLog;

import com.velverel.livevideochat.Ads.appopen.AppOpenAdManager;

import q6.b_2;
import q6.m_2;

class AppOpenCloseCallback extends m_2  {

    final AppOpenLoadCallback loadCallback;

    AppOpenCloseCallback(AppOpenLoadCallback loadCallback) {
        this.loadCallback = loadCallback;

    }

    @Override
    public void e() {

    }

    @Override
    public void b() {
        // Cleared before navigating, and c() does the same.
        AppOpenAdManager.isShowing = false;
        showHintLog("MasterCommanAdClass", "showAppOpenAdonStartActivity: close ad app_open_onstart");
        AdManager.moveToNextActivity(loadCallback.activity, loadCallback.intent);
    }

    @Override
    public void c(b_2 adError) {
        // Called when fullscreen content failed to show.
        showHintLog("MasterCommanAdClass", "showAppOpenAdonStartActivity: Fail 1 app_open_onstart" + adError.c());
        AppOpenAdManager.isShowing = false;
        // Same exit as b(), so either ending leaves the splash through moveToNextActivity.
        AdManager.moveToNextActivity(loadCallback.activity, loadCallback.intent);
    }
}
