package elratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ads.AdTestSupport;

/**
 * What the splash does after the ad config, by the server's flags: the app-open ad (app_open_onstart = 1,
 * AdLogger.moveToNextScreen -> AdManager.loadAndShowAppOpenAd) and the update dialog (is_update, app_version_code).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdsTest {

    /**
     * AsyncTask work is queued here and run by hand, so each step happens exactly when the test
     * chooses.
     */
    private final List<Runnable> background = new ArrayList<>();
    private SplashActivity splash;

    /**
     * Starts the splash with the stub server; its config request runs, and the flags the stub server's data leaves
     * off are set on the config it sent, before the splash reads it.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The config is cleared so the splash has to fetch it from the stub server.
        AdManager.adConfig = null;
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first queued task is the config request; it runs now so the flags below can be
        // changed before the splash reads them.
        background.remove(0).run();
        AdManager.getConfig().setIsAdsLog("1");
    }

    @After
    public void tearDown() {
        // The splash leaves the app-open manager (watching the process lifecycle), its ad and the fetched web ads.
        AdTestSupport.reset();
    }

    @Test
    public void appOpenAdIsShownThenTheNextScreenOpens() {
        // app_open_onstart 1 has the splash request an app-open ad before it moves on.
        AdManager.getConfig().setAppOpenOnStart(1);
        Intent next = runSplash();

        assertEquals(TermsOfUseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ShadowLog.getLogsForTag("MasterCommanAdClass").stream()
                .anyMatch(item -> item.msg.equals("showAppOpenAdonStartActivity: close ad app_open_onstart")));
        // The loading text is hidden once the ad has loaded.
        assertEquals(View.GONE, splash.findViewById(R.id.txtAdloadText).getVisibility());
        // The static showing flag is reset when the ad closes; a leftover true would affect later
        // app-open ads.
        assertFalse(GoogleAppOpenAdManager.isShowing);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedAppOpenAdStillOpensTheNextScreen() {
        AdManager.getConfig().setAppOpenOnStart(1);
        MobileAds.failLoads = true;
        Intent next = runSplash();

        assertEquals(TermsOfUseActivity.class.getName(), next.getComponent().getClassName());
        // The "Loading ad..." text shown for the app-open request stays: no ad loaded.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.txtAdloadText).getVisibility());
        // The config records that the app-open fallback was taken.
        assertTrue(AdManager.getConfig().isAppOpenFallbackUsed());
    }

    @Test
    public void updateDialogOpensThePlayStoreOrGoesOn() {
        // is_update 2 is an optional update; a server version one above the installed one is what
        // makes the dialog appear.
        AdManager.getConfig().setIsUpdate(2);
        AdManager.getConfig().setAppVersionCode(AdLogger.getVersionCode(splash) + 1);
        // While the dialog is open, the splash starts nothing within the ten seconds.
        assertNull(runSplash());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.btn_update_app_title),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // The optional dialog stays usable after the store opens, so the negative button can still
        // be clicked below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(splash).getNextStartedActivity().getDataString().endsWith("details?id=" + splash.getPackageName()));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TermsOfUseActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forcedUpdateHasNoWayOn() {
        // is_update 1 forces the update, so the dialog offers no way past it.
        AdManager.getConfig().setIsUpdate(1);
        AdManager.getConfig().setAppVersionCode(AdLogger.getVersionCode(splash) + 1);
        assertNull(runSplash());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    /** Runs the splash (its web-ads request and ad loads) until it starts the next screen, or null after 10 s. */
    private Intent runSplash() {
        Intent next = null;
        // At most 100 rounds of 100 ms, which gives the ten seconds.
        for (int i = 0; i < 100 && next == null; i++) {
            // Tasks can queue further tasks, so the queue is drained until it is empty before the
            // clock moves on.
            while (!background.isEmpty()) {
                background.remove(0).run();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }
}
