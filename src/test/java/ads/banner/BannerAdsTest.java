/*
 * Robolectric tests that start StartCallActivity under a config from AdTestSupport and check which
 * banner ends up last in adsLayout. The failLoads switches on MobileAds and AudienceNetworkAds,
 * together with AdCache.banners, steer the fallback chain. Each screen start idles the main looper
 * so posted ad work finishes before the asserts. tearDown resets all static ad state, so one
 * test's config or preloaded banner cannot leak into the next.
 */
package ads.banner;

import static ads.AdTestSupport.shownAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAdLayout;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.velverel.livevideochat.Ads.webad.WebViewActivity;
import com.velverel.livevideochat.activity.StartCallActivity;
import com.velverel.randomvideo.livevideochat.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import adconfig.AdConfig;
import admodel.BannerAd;
import ads.AdTestSupport;
import elratec.AdManager;
import webads.AdCache;

/** The banner the main screen (StartCallActivity) shows in its adsLayout, picked by the server's ad config. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {

    @After
    public void tearDown() {
        AdTestSupport.reset();
    }

    private static StartCallActivity startScreen() {
        StartCallActivity activity = Robolectric.buildActivity(StartCallActivity.class).setup().get();
        // Idling runs the ad callbacks that the activity posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void mainScreenShowsGoogleBanner() {
        AdTestSupport.setConfig();

        assertTrue(shownAd(startScreen()) instanceof AdView);
    }

    @Test
    public void failedBannerFallsBackToFacebookNativeBannerThenWebBanner() {
        AdConfig config = AdTestSupport.setConfig();
        // "g-f,f-w" makes a failed Google banner fall back to Facebook and a failed Facebook
        // banner fall back to web; with Google loads failing, a Facebook native banner is
        // expected.
        config.setIsBannerFail("g-f,f-w");
        MobileAds.failLoads = true;

        assertTrue(shownAd(startScreen()) instanceof NativeAdLayout);

        // Second screen: Facebook is now first and also fails, so the web banner from
        // AdCache.banners is shown, and tapping its image must open WebViewActivity with that url.
        config.setShowBanner("f");
        AudienceNetworkAds.failLoads = true;
        AdCache.banners = new ArrayList<>();
        AdCache.banners.add(new BannerAd(AdTestSupport.WEB_URL));

        StartCallActivity screen = startScreen();
        shownAd(screen).findViewById(R.id.bannerImage).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AdTestSupport.WEB_URL, page.getStringExtra("url"));
    }

    @Test
    public void preloadModeShowsTheBannerLoadedOnTheScreenBefore() {
        // Preload mode 1: each screen shows the banner the previous screen preloaded and preloads
        // the next one from "g,f,w" in turn.
        AdTestSupport.setConfig().setIsPreloadBannerAds(1);
        AdManager.getConfig().setShowBanner("g,f,w");

        startScreen();
        // The first screen only fills the preload slot; the second screen must show that same
        // Google banner, the third a Facebook one, and the fourth a web banner with a click
        // handler.
        Object preloaded = PreloadBannerAds.preloadedAd;
        assertTrue(preloaded instanceof AdView);
        assertEquals(preloaded, shownAd(startScreen()));
        assertTrue(shownAd(startScreen()) instanceof NativeAdLayout);
        assertTrue(shownAd(startScreen()).findViewById(R.id.bannerImage).hasOnClickListeners());
    }

    @Test
    public void googleBannerOfflineStopsTheShimmer() {
        AdTestSupport.setConfig().setIsPreloadBannerAds(2);
        StartCallActivity screen = startScreen();
        ShimmerFrameLayout shimmer = screen.findViewById(R.id.shimmerLayout);
        AdManager.showBannerShimmer(shimmer);
        // With no active network, loadGoogleBanner must still hide the shimmer instead of leaving
        // it running.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        BannerAds.loadGoogleBanner(screen.findViewById(R.id.adsLayout), screen, "stub-google-banner", shimmer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, shimmer.getChildAt(0).getVisibility());
    }

    @Test
    public void preloadedBannerIsShownOnceAndStaysWhenNothingMoreIsPreloaded() {
        AdTestSupport.setConfig().setIsPreloadBannerAds(1);
        AdManager.getConfig().setShowBanner("f");
        startScreen();
        // Going offline after the first screen's Facebook preload means nothing more gets
        // preloaded.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        StartCallActivity screen = startScreen();
        assertTrue(shownAd(screen) instanceof NativeAdLayout);
        // Calling showPreloadBanner again with nothing new preloaded must leave the single shown
        // banner in place, one child.
        AdManager.showPreloadBanner(screen, false);
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.adsLayout)).getChildCount());
    }

    @Test
    public void delayedWebBannersInTwoSlotsBothAppear() {
        AdTestSupport.setConfig().setIsPreloadBannerAds(2);
        StartCallActivity screen = startScreen();
        // Two separate slots check that each delayed web banner lands in its own layout and hides
        // its own shimmer.
        LinearLayout[] slots = {new LinearLayout(screen), new LinearLayout(screen)};
        ShimmerFrameLayout[] shimmers = {new ShimmerFrameLayout(screen), new ShimmerFrameLayout(screen)};

        for (int i = 0; i < slots.length; i++) {
            // The check below reads child 0 of each shimmer, so each one gets a child first.
            shimmers[i].addView(new View(screen));
            app.ads2.BannerAds.showWebBanner(screen, shimmers[i], slots[i]);
        }
        // One second of looper time lets the delayed web banner posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < slots.length; i++) {
            assertEquals(1, slots[i].getChildCount());
            assertEquals(View.GONE, shimmers[i].getChildAt(0).getVisibility());
        }
    }
}
