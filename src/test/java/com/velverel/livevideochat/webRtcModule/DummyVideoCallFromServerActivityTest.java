/*
 * Robolectric tests for call sequence "2", where DummyVideoCallFromServerActivity plays a video
 * from a list loaded from a URL in MatchState. Each test sets that URL, builds the screen through
 * start and calls loadVideos itself. It then waits with WebrtcVideoCallActivityTest.waitUntil,
 * which idles the main looper between checks. One test loads the list, plays one of its videos and
 * ends the call into the Thanks screen. The other loads a missing list and checks that the call
 * closes with load status -1. tearDown destroys the screen and resets the static config and
 * MatchState fields.
 */
package com.velverel.livevideochat.webRtcModule;

import static com.velverel.livevideochat.webRtcModule.WebrtcVideoCallActivityTest.BASE;
import static com.velverel.livevideochat.webRtcModule.WebrtcVideoCallActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.velverel.livevideochat.StubServer;
import com.velverel.livevideochat.activity.ThanksActivity;
import com.velverel.randomvideo.livevideochat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import adconfig.AdConfig;
import appstate.MatchState;
import elratec.AdManager;
import elratec.PrefsHelper;

/**
 * Call sequence "2": the other caller is one of the stub server's videos (/api/videos).
 */
@RunWith(RobolectricTestRunner.class)
public class DummyVideoCallFromServerActivityTest {
    private ActivityController<DummyVideoCallFromServerActivity> controller;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The click count is static, so it is reset before each test.
        AdManager.adClickCount = 0;
    }

    @After
    public void tearDown() {
        // tearDown relies on each test having called start, which assigns the controller.
        controller.pause().stop().destroy();
        AdManager.adConfig = null;
        MatchState.videoJsonUrl = null;
        MatchState.videoUrls.clear();
        MatchState.videoLoadStatus = 0;
    }

    @Test
    public void callWaitsForTheVideoListThenPlaysOneOfItsVideosAndEndsWithIt() throws Exception {
        AdConfig config = new AdConfig();
        // The rate screen is set to every 1 call, both in the config and in preferences, so ending
        // this call opens the Thanks screen.
        config.setShowRateScreen(1);
        AdManager.adConfig = config;
        PrefsHelper.putInt(RuntimeEnvironment.getApplication(), AdManager.SHOW_RATE_SCREEN_KEY, 1);
        MatchState.videoJsonUrl = BASE + "/api/videos";
        DummyVideoCallFromServerActivity call = start();
        ShadowVideoView video = shadowOf((VideoView) call.findViewById(R.id.videoView));
        // No video is set until the list has loaded.
        assertNull(video.getVideoURIString());

        // The list loads while the call screen is open, as after BaseActivity.fetchConfigAndNavigate.
        call.loadVideos();
        waitUntil(() -> video.getVideoURIString() != null);
        // The stub list holds two URLs, and the one playing must be one of them.
        assertEquals(2, MatchState.videoUrls.size());
        assertTrue(MatchState.videoUrls.contains(video.getVideoURIString()));
        // The connecting view stays up while the video has not been prepared yet.
        assertEquals(View.VISIBLE, call.findViewById(R.id.connectingView).getVisibility());

        // The prepared and completion listeners are fired by hand with a null player, because
        // Robolectric's VideoView plays nothing on its own.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, call.findViewById(R.id.connectingView).getVisibility());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Completion of the video ends the call.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(ThanksActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(call.isFinishing());
    }

    @Test
    public void aVideoListThatFailsToLoadEndsTheCall() throws Exception {
        // The stub server serves no list at this path.
        MatchState.videoJsonUrl = BASE + "/api/no-such-list";
        DummyVideoCallFromServerActivity call = start();
        call.loadVideos();
        waitUntil(call::isFinishing);
        // A status of -1 records the failed load, and the call closes without starting another
        // screen.
        assertEquals(-1, MatchState.videoLoadStatus);
        assertNull(nextStarted());
    }

    private DummyVideoCallFromServerActivity start() {
        controller = Robolectric.buildActivity(DummyVideoCallFromServerActivity.class).setup();
        return controller.get();
    }

    private static Intent nextStarted() {
        // Idling first runs posted work, so any activity start is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
