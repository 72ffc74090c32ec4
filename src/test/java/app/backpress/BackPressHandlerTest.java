/*
 * Tests back on AgeRangeActivity and RoomActivity with the ads from AdTestSupport.setConfig: the
 * loading dialog while an interstitial is sought, the Google ad, the Facebook fallback or the web
 * ad it shows, and that the screen finishes on every path, including failed loads or shows, back
 * ads switched off and a preloaded ad. A successful show is read from ShadowLog messages under the
 * loader's tag. tearDown resets the shared static config, the SDK failure flags and the loading
 * dialog through AdTestSupport.reset.
 */
package app.backpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.velverel.livevideochat.Ads.webad.WebViewActivity;
import com.velverel.livevideochat.activity.AgeRangeActivity;
import com.velverel.livevideochat.activity.RoomActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import adconfig.AdConfig;
import ads.AdTestSupport;
import elratec.AdManager;

/** Back on a screen (AgeRangeActivity, RoomActivity): with back-press ads on, an interstitial shows and then the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class BackPressHandlerTest {

    @After
    public void tearDown() {
        AdTestSupport.reset();
    }

    private static boolean logged(String tag, String message) {
        // Looks for an exact message among the logs Robolectric captured for the tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }

    @Test
    public void backShowsInterstitialThenClosesTheScreen() {
        AdTestSupport.setConfig();
        AgeRangeActivity screen = Robolectric.buildActivity(AgeRangeActivity.class).setup().get();

        // Before the looper runs, the dialog is showing and the screen is not finishing: closing
        // waits for the ad.
        screen.onBackPressed();
        assertTrue(AdManager.loadingDialog.isShowing());
        assertFalse(screen.isFinishing());

        // Idling delivers the load and show callbacks; only then is the dialog dismissed and the
        // screen finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("LoadBackButtonProgressAd", "onAdShowedFullScreenContent: Google InterstitialAd"));
        assertFalse(AdManager.loadingDialog.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failedBackAdShowsTheMappedFacebookAdAndWithoutOneCloses() {
        AdConfig config = AdTestSupport.setConfig();
        // Maps a failed Google load to Facebook only.
        config.setIsInterstitialFail("g-f");
        MobileAds.failLoads = true;
        AgeRangeActivity screen = Robolectric.buildActivity(AgeRangeActivity.class).setup().get();
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("LoadAdOnFailBackButtonAd", "onInterstitialDisplayed: Facebook InterstitialAd"));
        assertTrue(screen.isFinishing());

        // With this fail map the room's failed back ad has no mapped fallback, and the screen
        // still closes.
        config.setIsInterstitialFail("0");
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class).setup().get();
        backCloses(room);
    }

    @Test
    public void aBackAdThatFailsToShowStillClosesTheScreen() {
        AdConfig config = AdTestSupport.setConfig();
        // Loads succeed but the show fails; backCloses checks that the screen finishes anyway.
        MobileAds.failShows = true;
        AgeRangeActivity screen = Robolectric.buildActivity(AgeRangeActivity.class).setup().get();
        backCloses(screen);

        // The mapped Google backup of a Facebook back ad that failed to load.
        config.setFullscreenAdSequence("f");
        config.setIsInterstitialFail("f-g");
        // Facebook loads fail, so the f-g entry hands over to Google, whose show still fails
        // because failShows is set.
        AudienceNetworkAds.failLoads = true;
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class).setup().get();
        backCloses(room);
    }

    @Test
    public void webBackAdOpensTheWebPageAndClosesTheScreen() {
        // Only the web network is in the sequence.
        AdTestSupport.setConfig().setFullscreenAdSequence("w");
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class).setup().get();

        room.onBackPressed();
        assertTrue(AdManager.loadingDialog.isShowing());
        // The web path needs a second of looper time before the page opens; WebViewActivity then
        // gets WEB_URL as its "url" extra.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent web = shadowOf(room).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(AdTestSupport.WEB_URL, web.getStringExtra("url"));
        assertFalse(AdManager.loadingDialog.isShowing());
        assertTrue(room.isFinishing());
    }

    @Test
    public void withBackAdsOffBackJustCloses() {
        // With back ads at 0, back finishes the screen at once and the loading dialog is never
        // created.
        AdTestSupport.setConfig().setIsAdsOnBack(0);
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class).setup().get();

        room.onBackPressed();
        assertTrue(room.isFinishing());
        assertTrue(AdManager.loadingDialog == null);
    }

    @Test
    public void preloadedBackAdShowsOnTheNextBackPress() {
        AdTestSupport.setConfig().setIsPreloadAds("1");
        RoomActivity first = Robolectric.buildActivity(RoomActivity.class).setup().get();
        // With preloading on, the first back closes at once; idling then lets BackFullscreenLoader
        // load and keep a Google interstitial.
        first.onBackPressed();
        assertTrue(first.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BackFullscreenLoader.preloadedAd instanceof com.google.android.gms.ads.interstitial.InterstitialAd);

        AgeRangeActivity second = Robolectric.buildActivity(AgeRangeActivity.class).setup().get();
        // The second screen uses the preloaded ad: it stays open until the looper runs the show.
        second.onBackPressed();
        assertFalse(second.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }

    /** Back on the screen: once the ad path settles, the loading dialog is gone and the screen closes. */
    private static void backCloses(Activity screen) {
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Requires the back path to have created the loading dialog; otherwise this check throws a
        // NullPointerException.
        assertFalse(AdManager.loadingDialog.isShowing());
        assertTrue(screen.isFinishing());
    }
}
