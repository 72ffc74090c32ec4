package elratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.MobileAds;
import com.velverel.livevideochat.Ads.appopen.GoogleAppOpenAdManager;
import com.velverel.livevideochat.StubServer;
import com.velverel.livevideochat.activity.SplashActivity;
import com.velverel.livevideochat.activity.TermsOfUseActivity;
import com.velverel.randomvideo.livevideochat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The app-open ad of the splash (server flag app_open_onstart = 1): AdLogger.moveToNextScreen -> loadAndShowAppOpenAd. */
@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {

    private SplashActivity splash;
    private View adLoadText;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        AdManager.adConfig = null;
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        adLoadText = splash.findViewById(R.id.txtAdloadText);
        // The stub server's config has app_open_onstart 0: the flag is set on the config it sent, before the splash
        // (whose looper is not run yet) reads it.
        for (int i = 0; i < 500 && AdManager.getConfig() == null; i++) {
            Thread.sleep(20);
        }
        AdManager.getConfig().setAppOpenOnStart(1);
    }

    @After
    public void tearDown() {
        AdManager.adConfig = null;
        MobileAds.failLoads = false;
        GoogleAppOpenAdManager.appOpenAd = null;
    }

    @Test
    public void splashShowsTheAppOpenAdThenOpensTheNextScreen() throws Exception {
        Intent next = runSplash();

        assertEquals(TermsOfUseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ShadowLog.getLogsForTag("MasterCommanAdClass").stream()
                .anyMatch(item -> item.msg.equals("showAppOpenAdonStartActivity: close ad app_open_onstart")
                        || item.msg.equals("showHintLogMessage: Hint Log Message Hidden")));
        assertEquals(View.GONE, adLoadText.getVisibility());
        assertFalse(GoogleAppOpenAdManager.isShowing);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedAppOpenAdStillOpensTheNextScreen() throws Exception {
        MobileAds.failLoads = true;
        Intent next = runSplash();

        assertEquals(TermsOfUseActivity.class.getName(), next.getComponent().getClassName());
        // The "Loading ad..." text shown for the app-open request stays: no ad loaded.
        assertEquals(View.VISIBLE, adLoadText.getVisibility());
        assertTrue(AdManager.getConfig().isAppOpenFallbackUsed());
    }

    /** Runs the splash (its config, web ads and ad requests) until it starts the next screen, for at most 10 s. */
    private Intent runSplash() throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(20);
        }
        return next;
    }
}
