/*
 * Tests AgoraActivity against the stub server's channel endpoints, using helpers from
 * WebrtcVideoCallActivityTest: state for the server's JSON state, get for a raw request and
 * waitUntil for polling. setUp starts the server, grants audio, camera and storage permissions,
 * and fetches Remote Config, which supplies the channel API address. Each caller's identity is set
 * through Settings.Secure.ANDROID_ID, so two screens in one test appear as two channel members.
 * Every controller made is kept in controllers and torn down after the test. The tests cover
 * joining and leaving, two callers pairing, no server answer, and back before the answer.
 */
package com.velverel.livevideochat;

import static com.velverel.livevideochat.webRtcModule.WebrtcVideoCallActivityTest.BASE;
import static com.velverel.livevideochat.webRtcModule.WebrtcVideoCallActivityTest.get;
import static com.velverel.livevideochat.webRtcModule.WebrtcVideoCallActivityTest.state;
import static com.velverel.livevideochat.webRtcModule.WebrtcVideoCallActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.velverel.randomvideo.livevideochat.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Agora call screen (declared, not reached from the app's menus) against the stub server's Agora
 * channel API (Remote Config agora_base_url).
 */
@RunWith(RobolectricTestRunner.class)
public class AgoraActivityTest {
    /**
     * Every controller a test builds is added here, so tearDown can pause, stop and destroy each
     * one.
     */
    private final List<ActivityController<AgoraActivity>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As before any call, Remote Config is fetched first; the channel API's address comes from it.
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
    }

    @After
    public void tearDown() {
        for (ActivityController<AgoraActivity> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void withPermissionsTheCallJoinsTheServersChannelAndLeavingReportsLeave() throws Exception {
        AgoraActivity call = join("agora-caller");
        // The join leaves the channel name in the static AppConfig.channelName.
        String channel = AppConfig.channelName;
        // The server records the device id as the first member of that channel.
        assertEquals("agora-caller", state().getJSONObject("channels").getJSONObject(channel)
                .getJSONArray("members").getString(0));
        // One child means the local video view is attached.
        assertEquals(1, childCount(call, R.id.local_video_view_container));

        // Ending the call finishes the screen and removes the local view at once; the server's
        // leaves list and the cleared AppConfig.channelName follow asynchronously, hence the
        // waits.
        call.findViewById(R.id.btn_call).performClick();
        assertTrue(call.isFinishing());
        assertEquals(0, childCount(call, R.id.local_video_view_container));
        waitUntil(() -> state().getJSONArray("leaves").toString().contains("\"" + channel + "\""));
        waitUntil(() -> AppConfig.channelName.isEmpty());
    }

    @Test
    public void twoCallersOnOneChannelSeeEachOtherAndWhenOneEndsTheOtherTearsDown() throws Exception {
        AgoraActivity first = join("agora-first");
        AgoraActivity second = join("agora-second");
        for (AgoraActivity call : new AgoraActivity[] {first, second}) {
            // Pairing is seen when img_block becomes visible on each screen; then the menu shows,
            // the message hides and one remote view is attached.
            waitUntil(() -> call.findViewById(R.id.img_block).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, call.findViewById(R.id.img_menu).getVisibility());
            assertEquals(View.GONE, call.findViewById(R.id.txt_msg).getVisibility());
            assertEquals(1, childCount(call, R.id.remote_video_view_container));
        }

        first.findViewById(R.id.btn_call).performClick();
        // The second screen is not touched: it finishes by itself and removes both of its video
        // views.
        waitUntil(second::isFinishing);
        assertEquals(0, childCount(second, R.id.remote_video_view_container));
        assertEquals(0, childCount(second, R.id.local_video_view_container));
    }

    @Test
    public void withoutAnAnswerFromTheChannelApiTheScreenCloses() throws Exception {
        // With the server stopped, the channel request gets no answer and the screen must finish
        // on its own.
        StubServer.stop();
        ActivityController<AgoraActivity> controller = Robolectric.buildActivity(AgoraActivity.class).setup();
        controllers.add(controller);
        waitUntil(controller.get()::isFinishing);
    }

    @Test
    public void backBeforeTheChannelAnswerEndsEverything() throws Exception {
        // A distinct device id, so this caller's channel can be found by member name below.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "agora-gone");
        // Cleared, so that a non-null token marks the arrival of the server's answer.
        AppConfig.token = null;
        // Created only: the answer waits for the main looper.
        ActivityController<AgoraActivity> controller = Robolectric.buildActivity(AgoraActivity.class).create();
        AgoraActivity call = controller.get();
        // Back is pressed before the screen has started, so the call ends before the answer.
        call.onBackPressed();

        // The server's answer comes after the call ended: it joins nothing.
        waitUntil(() -> AppConfig.token != null);
        assertEquals(0, childCount(call, R.id.local_video_view_container));
        // The channel the server gave is left, so that later callers are not paired into it.
        JSONObject channels = state().getJSONObject("channels");
        for (Iterator<String> names = channels.keys(); names.hasNext(); ) {
            String name = names.next();
            // Only the first member is checked, where the server recorded this caller's device id.
            if (channels.getJSONObject(name).getJSONArray("members").getString(0).equals("agora-gone")) {
                get(BASE + "/agora/leave?channel=" + name);
            }
        }

        // Once the screen is gone, its waiting dots stop.
        controller.destroy();
        TextView dots = call.findViewById(R.id.txt_dot);
        // The dots text is sampled after a first two-second window and compared after a second
        // one; an unchanged text shows nothing still updates it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String shown = dots.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, dots.getText().toString());
    }

    /** Starts the screen as the given device and waits until it has joined the server's channel. */
    private AgoraActivity join(String deviceId) throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, deviceId);
        ActivityController<AgoraActivity> controller = Robolectric.buildActivity(AgoraActivity.class).setup();
        controllers.add(controller);
        TextView message = controller.get().findViewById(R.id.txt_msg);
        // "Connecting channel" in txt_msg marks the join this helper waits for.
        waitUntil(() -> message.getText().toString().equals("Connecting channel"));
        return controller.get();
    }

    private static int childCount(AgoraActivity call, int id) {
        // The container must be a ViewGroup, or the cast fails.
        return ((ViewGroup) call.findViewById(id)).getChildCount();
    }
}
