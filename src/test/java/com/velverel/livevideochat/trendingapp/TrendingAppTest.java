/*
 * Robolectric tests for the splash and trending screens, which use the older ad config. Two tests
 * run the splash against the stub server and read the config, trending list and preferences it
 * stores. One of them first empties the credential value in a private copy of the server's data.
 * Another test runs the splash offline and checks its dialog. The last builds the trending screen
 * from a hand-made config and clicks through its grid.
 */
package com.velverel.livevideochat.trendingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import androidx.recyclerview.widget.RecyclerView;

import com.velverel.livevideochat.StubServer;
import com.velverel.livevideochat.activity.TermsOfUseActivity;
import com.velverel.randomvideo.livevideochat.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import adconfig.AdConfig;
import appstate.PrefKeys;
import ads.AdTestSupport;
import elratec.AdManager;
import elratec.PrefsHelper;

/**
 * The older version's screens (built and declared, not reached from the app): its splash loads the old ad
 * config with the trending apps, and the trending screen lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class TrendingAppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AdTestSupport.reset();
    }

    @Test
    public void splashLoadsTheOldConfigWithTheTrendingApps() throws Exception {
        StubServer.start();
        Intent next = splashNextScreen();
        assertEquals(TermsOfUseActivity.class.getName(), next.getComponent().getClassName());
        // The first trending app's name and the fullscreen ad sequence come from the stub server's
        // config data.
        assertEquals("Stub trending app", AdManager.getConfig().getTrendingApps().getJSONObject(0).getString("name"));
        assertEquals("g,f", AdManager.getConfig().getFullscreenAdSequence());
        // The splash also stores the user count range in preferences.
        assertEquals("1000-5000", PrefsHelper.getString(app, PrefKeys.userCountRange, ""));
    }

    @Test
    public void aCredentialWithoutItsSeparatorStillLeadsOn() throws Exception {
        // The stub data is copied into a temporary directory, so editing trending.json leaves the
        // files under stubs/server/data as they are.
        File data = Files.createTempDirectory("stub-data").toFile();
        for (File file : new File("stubs/server/data").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        JSONObject trending = new JSONObject(new String(Files.readAllBytes(new File(data, "trending.json").toPath())));
        // Only the value of Flags.credential changes. The test then checks that the splash still
        // moves on and still loads the trending apps.
        trending.getJSONObject("Flags").getJSONObject("credential").put("value", "");
        Files.write(new File(data, "trending.json").toPath(), trending.toString().getBytes());
        // The server runs on the copied data for this test only.
        StubServer.startWithData(data);
        try {
            splashNextScreen();
            assertEquals("Stub trending app", AdManager.getConfig().getTrendingApps().getJSONObject(0).getString("name"));
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it serving
            // the edited copy.
            StubServer.stop();
        }
    }

    /** Starts the old splash on this device id and waits for the screen it opens. */
    private Intent splashNextScreen() throws InterruptedException {
        // The device id is set before the splash is built.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "trending-device");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        // Up to 200 rounds, each idling the main looper and then sleeping 50 ms. That gives
        // background loading about 10 seconds of real time to post its result and start the next
        // screen.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
            Thread.sleep(50);
        }
        // Fails the test if no screen was started in that time.
        assertNotNull(next);
        return next;
    }

    @Test
    public void splashOfflineShowsTheInternetIssueAndCloses() {
        // A null active network makes the device look offline to the splash.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The latest dialog is the one the offline splash showed during setup.
        Dialog issue = ShadowDialog.getLatestDialog();
        assertTrue(issue.isShowing());
        issue.findViewById(R.id.btnClose).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void trendingScreenListsTheAppsAndOpensOne() throws Exception {
        AdConfig config = new AdConfig();
        // Two apps with empty icon values and distinct URLs. The second one is the one checked and
        // clicked below.
        config.setTrendingApps(new JSONArray()
                .put(new JSONObject().put("name", "First").put("icon", "").put("url", "https://example.org/1"))
                .put(new JSONObject().put("name", "Second").put("icon", "").put("url", "https://example.org/2")));
        AdManager.adConfig = config;
        Activity trending = Robolectric.buildActivity(TrendingAppActivity.class).setup().get();
        // Idling lets the grid lay out its rows, so both are child views by the time they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = trending.findViewById(R.id.recyclerView);
        assertEquals(2, grid.getChildCount());
        // Each row's second child is the text view that holds the app name.
        assertEquals("Second", ((TextView) ((ViewGroup) grid.getChildAt(1)).getChildAt(1)).getText().toString());
        grid.getChildAt(1).performClick();
        assertEquals("https://example.org/2", shadowOf(app).getNextStartedActivity().getDataString());

        trending.findViewById(R.id.btnClose).performClick();
        assertTrue(trending.isFinishing());
    }
}
