package ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.MobileAds;
import com.velverel.livevideochat.Ads.appopen.GoogleAppOpenAdManager;
import com.velverel.randomvideo.livevideochat.R;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.robolectric.RuntimeEnvironment;

import adconfig.AdConfig;
import ads.banner.PreloadBannerAds;
import ads.preload.NativeAdLoader;
import ads.preload.NativeAdPreloader;
import app.backpress.BackFullscreenLoader;
import elratec.AdManager;
import galvevel.FullscreenGalveVel;
import galvevel.InterstitialLoadFallback;
import webads.AdCache;

/** The ad config the ad tests start from (every slot on, like the stub server's), and the reset of the ads' static state. */
public final class AdTestSupport {

    /**
     * Port 18080 is the stub server's port when STUB_SERVER_PORT is unset. It serves as the
     * config's web url and as the test web ads' links.
     */
    public static final String WEB_URL = "http://127.0.0.1:18080/files/offer.html";

    private AdTestSupport() {
    }

    /**
     * Sets a config as ApiManager would: each ad type shown on every call, all sequences "g", no fallbacks. The
     * process is moved to the foreground as Android moves it while a screen is shown (Robolectric creates the
     * manifest's lifecycle-process provider only when first used, so nothing else moves it).
     */
    public static AdConfig setConfig() {
        AdConfig config = new AdConfig();
        config.setAdsPriority(1);
        config.setBannerAdPriority(1);
        config.setNativeAdPriority(1);
        config.setIsAdsOnBack(1);
        config.setShowBanner("g");
        config.setNativeSequence("g");
        config.setFullscreenAdSequence("g");
        config.setIsPreloadAds("0");
        config.setIsBannerFail("0");
        // Fail maps take pairs such as "g-f,f-w" (failed network, then its backup). "0" gives no
        // backup.
        config.setIsNativeFail("0");
        config.setIsInterstitialFail("0");
        config.setBackgroundColor("#FFFFFF");
        config.setButtonColor("#3F51B5");
        config.setGoogleBannerId("stub-google-banner");
        config.setGoogleNativeId("stub-google-native");
        config.setGoogleInterstitialId("stub-google-interstitial");
        config.setFacebookNativeBanner("stub-fb-native-banner");
        config.setFacebookNativeId("stub-fb-native");
        config.setFacebookInterstitialId("stub-fb-interstitial");
        config.setWebUrl(WEB_URL);
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_START);
        Context context = RuntimeEnvironment.getApplication();
        AdManager.setAdConfig(config, context);
        return config;
    }

    /**
     * Undoes setConfig and clears every static the ads keep, so no test sees another's ads, timers
     * or failure switches. ON_STOP moves the process back out of the foreground that setConfig put
     * it in.
     */
    public static void reset() {
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // The app-open manager watches the process lifecycle. It is removed as an observer before
        // being dropped, so later tests' lifecycle events don't reach it.
        if (AdManager.appOpenAd != null) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(AdManager.appOpenAd);
            AdManager.appOpenAd = null;
        }
        GoogleAppOpenAdManager.appOpenAd = null;
        GoogleAppOpenAdManager.isLoading = false;
        GoogleAppOpenAdManager.isShowing = false;
        AdManager.adConfig = null;
        // The timer is cancelled rather than only dropped, so it can't fire during a later test.
        AdManager.cancelCountDownTimer();
        AdManager.cachedInterstitial = null;
        AdManager.loadingDialog = null;
        AdCache.banners = null;
        AdCache.webAds = null;
        // These are the test ad SDKs' failure switches. Tests that turn them on rely on this to
        // turn them off.
        MobileAds.failLoads = false;
        MobileAds.failShows = false;
        AudienceNetworkAds.failLoads = false;
        PreloadBannerAds.preloadedAd = null;
        NativeAdLoader.loadedAd = null;
        NativeAdPreloader.loadedAd = null;
        NativeAdPreloader.adLoadTimer = null;
        BackFullscreenLoader.preloadedAd = null;
        FullscreenGalveVel.googleInterstitial = null;
        FullscreenGalveVel.facebookInterstitial = null;
        InterstitialLoadFallback.googleInterstitial = null;
        InterstitialLoadFallback.facebookInterstitial = null;
    }

    /** The last view in the screen's adsLayout, after checking that the shimmer is hidden. */
    public static View shownAd(Activity activity) {
        LinearLayout adsLayout = activity.findViewById(R.id.adsLayout);
        ShimmerFrameLayout shimmer = activity.findViewById(R.id.shimmerLayout);
        // Child 0 of the shimmer is its placeholder. GONE means loading has ended.
        assertEquals(View.GONE, shimmer.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, adsLayout.getVisibility());
        // The newest ad is the last child, because earlier ones may still be in the layout.
        return adsLayout.getChildAt(adsLayout.getChildCount() - 1);
    }
}
