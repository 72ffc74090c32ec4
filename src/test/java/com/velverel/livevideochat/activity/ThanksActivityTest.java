/*
 * Robolectric tests for the screen shown after a call, driving its buttons against the main
 * looper's fake clock. setUp starts the stub server, installs an ad config with call sequence "1"
 * and builds the activity through setup. tearDown resets the static state that the screen and its
 * "Call Again" path change, so each test starts from the same values.
 */
package com.velverel.livevideochat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.velverel.livevideochat.Ads.appopen.GoogleAppOpenAdManager;
import com.velverel.livevideochat.StubServer;
import com.velverel.livevideochat.webRtcModule.WebrtcVideoCallActivity;
import com.velverel.randomvideo.livevideochat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import adconfig.AdConfig;
import appstate.CallState;
import appstate.MatchState;
import elratec.AdManager;

/**
 * The screen after a call: "Call Again" after its countdown, "Rate Us" (store, no app-open ad meanwhile), home.
 */
@RunWith(RobolectricTestRunner.class)
public class ThanksActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ThanksActivity> controller;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The config is installed statically before the activity is built, because setup runs
        // onCreate at once and reads it there.
        AdConfig config = new AdConfig();
        config.setCallSequence("1");
        AdManager.adConfig = config;
        controller = Robolectric.buildActivity(ThanksActivity.class).setup();
    }

    @After
    public void tearDown() {
        AdManager.adConfig = null;
        // The countdown timer is reached only through a static method, so it is cancelled here
        // rather than through the activity instance.
        ThanksActivity.cancelTimer();
        GoogleAppOpenAdManager.isSuppressed = false;
        // "Call Again" fetched Remote Config and the video list.
        CallState.adminWebPath = MatchState.videoJsonUrl = null;
        MatchState.videoUrls.clear();
        MatchState.videoLoadStatus = 0;
    }

    @Test
    public void callAgainOpensTheNextCallOnceTheCountdownEnds() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity thanks = controller.get();
        TextView callAgain = thanks.findViewById(R.id.tv_call_again);
        // After 2 seconds of fake time the label still shows the counting form "Call Again (", and
        // a click during the count leaves the screen open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(callAgain.getText().toString().startsWith("Call Again ("));
        callAgain.performClick();
        assertFalse(thanks.isFinishing());

        // After 5 more seconds, 7 in all, the label has lost its count, so the countdown ends
        // within that time and the next click acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Call Again", callAgain.getText().toString());
        callAgain.performClick();
        assertTrue(thanks.isFinishing());
        // Idling runs the posted work, so the start of the call screen is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WebrtcVideoCallActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateUsOpensTheStoreWithoutAnAppOpenAdAndHomeCloses() {
        Activity thanks = controller.get();
        thanks.findViewById(R.id.tv_rate_us).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(GoogleAppOpenAdManager.isSuppressed);
        // Pausing and resuming stands in for leaving to the store and coming back. Within 200 ms
        // of fake time after that, the suppression flag is cleared again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(GoogleAppOpenAdManager.isSuppressed);

        thanks.findViewById(R.id.iv_home).performClick();
        assertTrue(thanks.isFinishing());
        // Home only finishes the screen and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
