/*
 * Checks the preloaded-interstitial path. RatingPrompt.init loads an ad into
 * AdManager.cachedInterstitial, RoomActivity's next button shows it or a fallback, and
 * AgeRangeActivity opens afterwards. The next helper separates the tap from the looper work, so
 * each test can check that nothing opens until the ad flow has run. AdTestSupport supplies the
 * config, and its reset runs after every test.
 */
package galvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;
import com.velverel.livevideochat.Ads.webad.WebViewActivity;
import com.velverel.livevideochat.activity.AgeRangeActivity;
import com.velverel.livevideochat.activity.RoomActivity;
import com.velverel.randomvideo.livevideochat.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import ads.AdTestSupport;
import elratec.AdManager;

/**
 * The preloaded interstitial (is_preload_ads "1"): loaded when the config arrives (RatingPrompt.init, as ApiManager
 * calls it), shown when the room screen moves on to the age range, then the next one is preloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    @After
    public void tearDown() {
        AdTestSupport.reset();
    }

    /** Taps "next" on the room screen and returns the screen that opens after the ad. */
    private static Intent next(RoomActivity room) {
        room.findViewById(R.id.txtnext).performClick();
        // Nothing opens on the tap itself; the ad has to be shown and closed first.
        assertNull(shadowOf(room).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(room).getNextStartedActivity();
    }

    @Test
    public void roomShowsThePreloadedInterstitialThenOpensAgeRange() {
        AdTestSupport.setConfig().setIsPreloadAds("1");
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class).setup().get();
        // Called by hand, as ApiManager calls it once the config arrives; idling lets the load
        // finish.
        RatingPrompt.init(room);
        shadowOf(Looper.getMainLooper()).idle();
        Object preloaded = AdManager.cachedInterstitial;
        assertTrue(preloaded instanceof com.google.android.gms.ads.interstitial.InterstitialAd);

        assertEquals(AgeRangeActivity.class.getName(), next(room).getComponent().getClassName());
        assertTrue(AdManager.cachedInterstitial instanceof com.google.android.gms.ads.interstitial.InterstitialAd);
        // A different instance: once the first ad is used, another is preloaded in its place.
        assertTrue(AdManager.cachedInterstitial != preloaded);
    }

    @Test
    public void withNothingPreloadedTheMappedGoogleAdLoadsAndShows() {
        AdTestSupport.setConfig().setIsPreloadAds("1");
        // "g-gs" maps a failed Google item to "gs", which AdIdManagerTest shows takes its id from
        // the server config rather than the bundled one.
        AdManager.getConfig().setIsInterstitialFail("g-gs");
        MobileAds.failLoads = true;
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class).setup().get();
        RatingPrompt.init(room);
        shadowOf(Looper.getMainLooper()).idle();
        // The preload failed, so nothing is cached when the tap comes.
        assertNull(AdManager.cachedInterstitial);
        // Loads succeed again, so only the load at tap time can produce the ad.
        MobileAds.failLoads = false;

        assertEquals(AgeRangeActivity.class.getName(), next(room).getComponent().getClassName());
        // The ad is logged under AdFailMethod, which marks the fallback path rather than the
        // cached ad.
        assertTrue(ShadowLog.getLogsForTag("AdFailMethod").stream()
                .anyMatch(item -> item.msg.equals("onAdShowedFullScreenContent: Google InterstitialAd")));
    }

    @Test
    public void aWebItemOpensTheWebAdThatLeadsToAgeRange() {
        AdTestSupport.setConfig().setIsPreloadAds("1");
        AdManager.getConfig().setFullscreenAdSequence("w");
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class).setup().get();
        // No idling after init, because the web item needs no preload.
        RatingPrompt.init(room);

        room.findViewById(R.id.txtnext).performClick();
        // Unlike the on-demand path, the web page starts right on the tap, with no looper time.
        Intent page = shadowOf(room).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AdTestSupport.WEB_URL, page.getStringExtra("url"));
        assertEquals(AgeRangeActivity.class.getName(), page.getStringExtra("Activity_intent"));
    }
}
