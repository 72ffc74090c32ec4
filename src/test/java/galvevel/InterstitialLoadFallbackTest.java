/*
 * Exercises InterstitialLoadFallback and FullscreenGalveVel, which load an interstitial when a
 * screen moves on and fall back by the config's failure pairs. They are driven from RoomActivity's
 * next button and from plain activities. Each test takes its config from AdTestSupport.setConfig
 * and changes the sequence, the fail pairs or the static MobileAds and AudienceNetworkAds flags.
 * It then idles the main looper and checks which intent starts and that the loading dialog has
 * closed. keptAdIsShownByTheNextScreen moves the process lifecycle by hand to show that an ad
 * loaded while the app is stopped is held in a static field until the next screen shows and clears
 * it.
 */
package galvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.ads.AudienceNetworkAds;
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
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.Supplier;

import adconfig.AdConfig;
import ads.AdTestSupport;
import elratec.AdManager;

/** The interstitial loaded on demand (is_preload_ads "0") when the room screen moves on, per item of the sequence. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialLoadFallbackTest {

    @After
    public void tearDown() {
        // The tests leave fail flags, config and kept ads set and never undo them, so they rely on
        // this reset between tests.
        AdTestSupport.reset();
    }

    @Test
    public void facebookItemShowsItsAdThenOpensAgeRange() {
        AdTestSupport.setConfig().setFullscreenAdSequence("f");
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class).setup().get();

        room.findViewById(R.id.txtnext).performClick();
        // The loading dialog appears on the tap itself, before the looper delivers any load
        // result.
        assertTrue(AdManager.loadingDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("InterstitialLoadDialogAd").stream()
                .anyMatch(item -> item.msg.equals("onInterstitialDismissed: Facebook InterstitialAd")));
        // AgeRangeActivity opens only after the Facebook ad has been dismissed.
        assertEquals(AgeRangeActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AdManager.loadingDialog.isShowing());
    }

    @Test
    public void webItemOpensTheWebPageThatLeadsToAgeRange() {
        AdTestSupport.setConfig().setFullscreenAdSequence("w");
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class).setup().get();

        room.findViewById(R.id.txtnext).performClick();
        // The web item does not open the page on the tap; it needs looper time first.
        assertNull(shadowOf(room).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent page = shadowOf(room).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AdTestSupport.WEB_URL, page.getStringExtra("url"));
        // The page gets the class name of the screen to open after it, under "Activity_intent".
        assertEquals(AgeRangeActivity.class.getName(), page.getStringExtra("Activity_intent"));
        assertFalse(AdManager.loadingDialog.isShowing());
    }

    @Test
    public void aGoogleAdThatFailsToShowStillOpensAgeRange() {
        AdConfig config = AdTestSupport.setConfig();
        // Google shows fail for the item that AdTestSupport.setConfig's sequence gives. This flag
        // stays set for the second half of the test as well.
        MobileAds.failShows = true;
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class).setup().get();
        room.findViewById(R.id.txtnext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AgeRangeActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AdManager.loadingDialog.isShowing());

        // The Google fallback of a Facebook item that failed to load.
        config.setFullscreenAdSequence("f");
        // A Facebook item falling back to Google. Because failShows is still set, the Google
        // fallback also fails to show, and the room must move on anyway.
        config.setIsInterstitialFail("f-g");
        AudienceNetworkAds.failLoads = true;
        room = Robolectric.buildActivity(RoomActivity.class).setup().get();
        room.findViewById(R.id.txtnext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AgeRangeActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AdManager.loadingDialog.isShowing());
    }

    @Test
    public void adsLoadedInTheBackgroundAreKeptAndShownByTheNextScreen() {
        AdConfig config = AdTestSupport.setConfig();
        // The Google item's ad is expected in InterstitialLoadFallback.googleInterstitial.
        keptAdIsShownByTheNextScreen(() -> InterstitialLoadFallback.googleInterstitial);

        config.setFullscreenAdSequence("f");
        // The same path for a Facebook item, kept in its own field.
        keptAdIsShownByTheNextScreen(() -> InterstitialLoadFallback.facebookInterstitial);
    }

    @Test
    public void fallbackAdsLoadedInTheBackgroundAreKeptAndShownByTheNextScreen() {
        AdConfig config = AdTestSupport.setConfig();
        config.setIsInterstitialFail("g-f");
        // Google loads fail, so the "g-f" pair loads a Facebook ad, which is kept in
        // FullscreenGalveVel rather than in InterstitialLoadFallback.
        MobileAds.failLoads = true;
        keptAdIsShownByTheNextScreen(() -> FullscreenGalveVel.facebookInterstitial);

        MobileAds.failLoads = false;
        AudienceNetworkAds.failLoads = true;
        config.setFullscreenAdSequence("f");
        config.setIsInterstitialFail("f-g");
        // The reverse case: Facebook fails and the "f-g" fallback keeps a Google ad.
        keptAdIsShownByTheNextScreen(() -> FullscreenGalveVel.googleInterstitial);
    }

    @Test
    public void aFallbackThatFailsAfterTheTimeoutMovesOnOnlyOnce() {
        AdConfig config = AdTestSupport.setConfig();
        // Each pair points at the other network and both networks fail, so every fallback load
        // fails as well.
        config.setIsInterstitialFail("g-f,f-g");
        AudienceNetworkAds.failLoads = true;
        MobileAds.failLoads = true;
        // A plain activity calls showFallbackAd directly, as if the item named in the loop had
        // just failed.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        for (String failed : new String[] {"g", "f"}) {
            // The fallback's load answers only after its thirty seconds are up.
            FullscreenGalveVel.showFallbackAd(screen, new Intent(screen, AgeRangeActivity.class), failed);
            // Moving the clock the full thirty seconds before idling lets both the timeout and the
            // late failure fire in the same idle.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(AgeRangeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            // Whichever of the two fires second must not start the screen again.
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    /**
     * Moves on from a screen while the app goes to the background: its ad is only kept, and the timeout moves on.
     * A second screen then shows the kept ad and moves on from there (the intents finish the screen they leave).
     */
    private static void keptAdIsShownByTheNextScreen(Supplier<Object> kept) {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent carries FINISH_ACTIVITY_KEY, so moving on must finish first; this is checked
        // below.
        InterstitialLoadFallback.showInterstitial(first, finishing(first));
        // Stopping the process right after the call, before the looper runs the load, makes the ad
        // arrive while the app is in the background.
        process().handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // Past the thirty-second timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The timeout moved on even though the ad was never shown.
        assertTrue(first.isFinishing());
        // The loaded ad is held rather than dropped, in the static field the caller's supplier
        // reads.
        assertNotNull(kept.get());

        // Back in the foreground, so the second screen can show the kept ad.
        process().handleLifecycleEvent(Lifecycle.Event.ON_START);
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialLoadFallback.showInterstitial(second, finishing(second));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
        // Showing the ad clears the field, so the same ad is not shown twice.
        assertNull(kept.get());
    }

    private static Intent finishing(Activity screen) {
        // The extra tells the ad code to finish the screen it leaves when it starts this intent.
        return new Intent(screen, AgeRangeActivity.class).putExtra(AdManager.FINISH_ACTIVITY_KEY, true);
    }

    private static LifecycleRegistry process() {
        // ProcessLifecycleOwner's lifecycle is a LifecycleRegistry, so events can be pushed by
        // hand, as in AdManagerTest.inForeground.
        return (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
    }
}
