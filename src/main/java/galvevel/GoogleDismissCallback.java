package galvevel;

import android.util.Log;

import elratec.AdLogger;
import elratec.AdManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class GoogleDismissCallback extends FullScreenContentCallback {

    final GoogleLoadCallback loadCallback;

    GoogleDismissCallback(GoogleLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        AdLogger.log("AdFailMethod", "onAdDismissedFullScreenContent: Google InterstitialAd");
        // Cleared so a dismissed ad is not shown again from the cache. A cached ad moves on from
        // the screen that showed it.
        FullscreenGalveVel.googleInterstitial = null;
        AdManager.setLoadClickTime(FullscreenGalveVel.foregroundActivity);
        AdManager.dismissLoadingDialog(FullscreenGalveVel.foregroundActivity);
        AdManager.launchNextActivity(FullscreenGalveVel.foregroundActivity, FullscreenGalveVel.pendingIntent);

    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // A show failure moves on as a dismissal does.
        super.onAdFailedToShowFullScreenContent(adError);
        AdLogger.log("AdFailMethod", "onAdFailedToShowFullScreenContent: Google InterstitialAd");
        onAdDismissedFullScreenContent();

    }

    @Override
    public void onAdShowedFullScreenContent() {
        Log.d("AdFailMethod", "onAdShowedFullScreenContent: Google InterstitialAd");

    }
}
