/*
 * Drives the call-start path through the app's screens in Robolectric and checks which activity
 * each click starts. Each test installs a fresh AdConfig with call sequence "1" as AdManager's
 * static config. tearDown clears that config and the static call and match state, since these
 * statics outlive a single test. Navigation uses OnboardingTest's nextIntent and next helpers,
 * which idle the main looper and then read or build the activity last started. The stub server is
 * started before each test so the video list can be fetched.
 */
package com.velverel.livevideochat.activity;

import static com.velverel.livevideochat.activity.OnboardingTest.next;
import static com.velverel.livevideochat.activity.OnboardingTest.nextIntent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.velverel.livevideochat.StubServer;
import com.velverel.livevideochat.webRtcModule.DummyVideoCallFromServerActivity;
import com.velverel.livevideochat.webRtcModule.WebrtcVideoCallActivity;
import com.velverel.randomvideo.livevideochat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import adconfig.AdConfig;
import appstate.CallState;
import appstate.MatchState;
import elratec.AdManager;

/**
 * From the main screen to a call: restriction notice, room, age range, permissions, Remote Config, and the call
 * screen that the server's call sequence names; the stub server answers the video list.
 */
@RunWith(RobolectricTestRunner.class)
public class CallFlowTest {
    /**
     * Built with the same environment lookup and default as StubServer.PORT, so expected URLs such
     * as BASE + "/call/" match what the app stores.
     */
    private static final String BASE = "http://127.0.0.1:" + System.getenv().getOrDefault("STUB_SERVER_PORT", "18080");
    /**
     * Order matters: the denied-permission test compares this array with the requested one through
     * assertArrayEquals.
     */
    private static final String[] CALL_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private final Application app = RuntimeEnvironment.getApplication();
    private AdConfig config;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        config = new AdConfig();
        config.setCallSequence("1");
        // Every test sets the static config here and tearDown nulls it; with sequence "1" the
        // start click leads to WebrtcVideoCallActivity.
        AdManager.adConfig = config;
    }

    @After
    public void tearDown() {
        AdManager.adConfig = null;
        // These statics are written by the flows; resetting them keeps one test's call path, video
        // list or load status from leaking into the next.
        CallState.adminWebPath = MatchState.videoJsonUrl = null;
        MatchState.videoUrls.clear();
        MatchState.videoLoadStatus = 0;
    }

    @Test
    public void startingACallGoesThroughRoomAndAgeRangeToTheCallScreen() {
        Activity main = Robolectric.buildActivity(StartCallActivity.class).setup().get();
        main.findViewById(R.id.img_call_start).performClick();
        Dialog restriction = ShadowDialog.getLatestDialog();
        assertTrue(restriction.isShowing());
        // While the restriction dialog is open, nothing has been started; only its confirm button
        // leads on to the room screen.
        assertNull(nextIntent());
        restriction.findViewById(R.id.tv_confirm).performClick();
        assertFalse(restriction.isShowing());

        Activity room = next(RoomActivity.class);
        room.findViewById(R.id.ly_room3).performClick();
        room.findViewById(R.id.txtnext).performClick();
        Activity range = next(AgeRangeActivity.class);
        range.findViewById(R.id.ly_age_range2).performClick();
        // With both permissions already granted, the start click goes straight to the call screen
        // instead of first requesting them, as the denied-permission test shows.
        shadowOf(app).grantPermissions(CALL_PERMISSIONS);
        range.findViewById(R.id.txtstart).performClick();
        assertEquals(WebrtcVideoCallActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals(BASE + "/call/", CallState.adminWebPath);

        // The notice is shown once; with the external screens skipped, start goes straight to the call.
        main.findViewById(R.id.img_call_start).performClick();
        assertEquals(RoomActivity.class.getName(), nextIntent().getComponent().getClassName());
        // The skip flag is set on the same object AdManager.adConfig still refers to, so it takes
        // effect on the very next click.
        config.setSkipExtCallScreen(1);
        main.findViewById(R.id.img_call_start).performClick();
        assertEquals(WebrtcVideoCallActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void sequenceTwoOpensTheServerVideoCallWithTheServersVideoList() throws InterruptedException {
        config.setCallSequence("2");
        shadowOf(app).grantPermissions(CALL_PERMISSIONS);
        Robolectric.buildActivity(AgeRangeActivity.class).setup().get().findViewById(R.id.txtstart).performClick();
        assertEquals(DummyVideoCallFromServerActivity.class.getName(), nextIntent().getComponent().getClassName());
        // The list arrives asynchronously, so the loop idles the looper and sleeps 50 ms up to 100
        // times, about 5 s, until the load status reaches 2.
        for (int i = 0; i < 100 && MatchState.videoLoadStatus != 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(2, MatchState.videoLoadStatus);
        // (A list that an earlier test's fetch answers late may add the same URLs again.)
        assertTrue(MatchState.videoUrls.containsAll(Arrays.asList(BASE + "/files/video1.mp4", BASE + "/files/video2.mp4")));
    }

    @Test
    public void deniedPermissionKeepsTheUserOffTheCall() {
        AgeRangeActivity range = Robolectric.buildActivity(AgeRangeActivity.class).setup().get();
        range.findViewById(R.id.txtstart).performClick();
        // Robolectric records the runtime permission request instead of showing a system dialog;
        // its code and permissions are replayed into the callback below.
        ShadowActivity.PermissionsRequest request = shadowOf(range).getLastRequestedPermission();
        assertArrayEquals(CALL_PERMISSIONS, request.requestedPermissions);
        // The request also appears as a started intent with the platform's permission action, and
        // reading it here removes it from the queue, so the null check after the denial sees only
        // what the denial starts.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextIntent().getAction());

        // The result is fed to the activity's callback by hand, first with both permissions
        // denied.
        range.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission need, if you want to use this app.", ShadowToast.getTextOfLatestToast());
        assertNull(nextIntent());

        // Permissions are granted in the shadow too, so the app's state agrees with the GRANTED
        // results passed next.
        shadowOf(app).grantPermissions(CALL_PERMISSIONS);
        range.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(WebrtcVideoCallActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void callIsNotStartedWithoutRemoteConfigOrACallSequence() {
        shadowOf(app).grantPermissions(CALL_PERMISSIONS);
        AgeRangeActivity range = Robolectric.buildActivity(AgeRangeActivity.class).setup().get();
        // The sequence is emptied after setup, so only the click sees it; an empty sequence ends
        // the start with a toast.
        config.setCallSequence("");
        range.findViewById(R.id.txtstart).performClick();
        assertNull(nextIntent());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());

        // Pointing remoteconfig.file at a file that does not exist produces the Remote Config
        // failure toast; the finally block puts the earlier value back for later tests.
        String file = System.getProperty("remoteconfig.file");
        System.setProperty("remoteconfig.file", "target/no-such-remote-config.properties");
        try {
            range.findViewById(R.id.txtstart).performClick();
            assertNull(nextIntent());
            assertEquals("oops, something went wrong, please try later", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("remoteconfig.file", file);
        }
        // Whatever dialog these clicks showed last must not stay open after a failed start.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
