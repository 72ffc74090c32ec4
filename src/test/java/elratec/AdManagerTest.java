/*
 * Runs AdManager.moveToNextActivityWithAd through its fallback chain and checks that each case
 * reaches the next screen with the loading dialog closed. setUp sets a config in which g falls
 * back to f and f to w, marks the process as started, and builds a plain activity whose intent to
 * TermsOfUseActivity is the target. Each test then sets one sequence item and the static fail
 * flags, idles the main looper, and reads the started intents and logs. tearDown undoes the
 * lifecycle, config and fail flags, because all of them are static and would leak into later
 * tests.
 */
package elratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.velverel.livevideochat.Ads.webad.WebViewActivity;
import com.velverel.livevideochat.activity.SplashActivity;
import com.velverel.livevideochat.activity.TermsOfUseActivity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import adconfig.AdConfig;

/** The interstitial before the next screen (AdManager.moveToNextActivityWithAd, used by the screens). */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private Activity activity;
    private Intent next;

    @Before
    public void setUp() {
        AdConfig config = new AdConfig();
        config.setAdsPriority(1);
        // "0" means the interstitial is loaded only when a screen moves on, not ahead of time.
        config.setIsPreloadAds("0");
        config.setClickInterval(60);
        config.setIsInterstitialFail("g-f,f-w");
        config.setWebUrl("http://127.0.0.1/offer.html");
        AdManager.adConfig = config;
        // Marks the process as started, as it is while a screen is shown; inForeground says why
        // this is done by hand.
        inForeground(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        next = new Intent(activity, TermsOfUseActivity.class);
    }

    @After
    public void tearDown() {
        inForeground(false);
        AdManager.adConfig = null;
        MobileAds.failLoads = false;
        AudienceNetworkAds.failLoads = false;
    }

    @Test
    public void googleInterstitialIsShownThenTheNextScreenOpens() {
        AdManager.getConfig().setFullscreenAdSequence("g");
        AdManager.moveToNextActivityWithAd(activity, next);
        // The ad flow runs as work on the main looper, and idle runs it to the end, including the
        // dismissal.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(TermsOfUseActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(logged("InterstitialLoadDialogAd", "onAdDismissedFullScreenContent: Google InterstitialAd"));
        // The click time that spaces the ads out is set when the ad is dismissed.
        assertFalse(PrefsHelper.getString(activity, "MyTimeClick", "").isEmpty());
        // The dialog shown while the ad loaded must be closed once the next screen opens.
        assertFalse(AdManager.loadingDialog.isShowing());
    }

    @Test
    public void googleFailureFallsBackToFacebook() {
        // Google loads fail, so the "g-f" pair sends the item to Facebook. That path logs under
        // AdFailMethod rather than InterstitialLoadDialogAd.
        MobileAds.failLoads = true;
        AdManager.getConfig().setFullscreenAdSequence("g");
        AdManager.moveToNextActivityWithAd(activity, next);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(TermsOfUseActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(logged("AdFailMethod", "onInterstitialDismissed: Facebook InterstitialAd"));
    }

    @Test
    public void facebookFailureFallsBackToTheWebAdWhichLeadsToTheNextScreen() {
        // With Facebook failing, the "f-w" pair leads to the web ad, the last link of the chain.
        AudienceNetworkAds.failLoads = true;
        AdManager.getConfig().setFullscreenAdSequence("f");
        AdManager.moveToNextActivityWithAd(activity, next);
        shadowOf(Looper.getMainLooper()).idle();

        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/offer.html", web.getStringExtra("url"));
        // The next screen is not started directly; the web ad opens it when the user leaves.
        assertNull(nextStarted());
        // The loading dialog does not stay over the screen the user comes back to.
        assertFalse(AdManager.loadingDialog.isShowing());

        // skip_ad_time: back does nothing until the web ad's seconds have passed.
        AdManager.getConfig().setWebAdTimerSeconds(5);
        // The web activity is built from the very intent the fallback started, so it carries the
        // url and its way on to TermsOfUseActivity.
        WebViewActivity webAd = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        webAd.onBackPressed();
        // Before five seconds have passed, back is ignored and nothing is started.
        assertNull(shadowOf(webAd).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After the full five seconds of looper time, the same back press opens the next screen.
        webAd.onBackPressed();
        assertEquals(TermsOfUseActivity.class.getName(),
                shadowOf(webAd).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedAppOpenAdBeforeTheConfigStillLeavesTheSplash() {
        // No config has arrived yet, the case the app-open fallback must handle on the splash.
        AdManager.adConfig = null;
        // get() without setup(): the splash's own startup flow does not run, and it serves only to
        // start from and to finish.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        AdManager.showAppOpenAdOnFail(splash, next, "g");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // nextStarted asks the test's own activity even though the splash starts the intent. This
        // works because Robolectric keeps started intents in one queue for the whole app.
        assertEquals(TermsOfUseActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * Robolectric creates the manifest's content providers only when first used, so lifecycle-process never tracks
     * the activities; the process lifecycle is moved as Android moves it while a screen is shown.
     */
    static void inForeground(boolean started) {
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle())
                .handleLifecycleEvent(started ? Lifecycle.Event.ON_START : Lifecycle.Event.ON_STOP);
    }

    private static boolean logged(String tag, String message) {
        // Looks for an exact match of the whole message among every entry logged under the tag
        // during the test.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }

    private Intent nextStarted() {
        // Each call removes the next intent from the queue, so a second call after a single start
        // returns null.
        return shadowOf(activity).getNextStartedActivity();
    }
}
