/*
 * Robolectric tests that run WebrtcVideoCallActivity against the stub server while the test plays
 * the other caller. peerOpensRoom gets a channel through the server's ICE endpoint and joins it
 * with a socket.io client. The events that client receives go into peerReceived, and next reads
 * them in order while idling the app's main looper. startCall sets the Android id that serves as
 * the app's caller id and runs the activity lifecycle; createCall stops after onCreate so a test
 * can act before the ICE answer is handled. Tests check the server's recorded state through
 * /stub/state. tearDown destroys every built screen, disconnects every peer socket and starts the
 * server again.
 */
package com.velverel.livevideochat.webRtcModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.velverel.livevideochat.activity.ThanksActivity;
import com.velverel.randomvideo.livevideochat.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.SurfaceViewRenderer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import adconfig.AdConfig;
import appstate.CallState;
import com.velverel.livevideochat.StubServer;
import elratec.AdManager;
import elratec.PrefsHelper;
import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * Calls through the stub server (stubs/server, on loopback at STUB_SERVER_PORT): the test plays the
 * other caller with its own ICE request and socket.io client. Each test uses its own caller ids, since
 * the server keeps blocks while it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class WebrtcVideoCallActivityTest {
    public static final String BASE = "http://127.0.0.1:" + System.getenv().getOrDefault("STUB_SERVER_PORT", "18080");
    private static final String CALL_BASE = BASE + "/call/";

    /**
     * Shared by all peer sockets. It holds the event name for created, join and bye, and the first
     * argument, a JSONObject, for each message.
     */
    private final BlockingQueue<Object> peerReceived = new LinkedBlockingQueue<>();
    private final List<Socket> peers = new ArrayList<>();
    private final List<ActivityController<WebrtcVideoCallActivity>> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The channel is static, so it is cleared to make channel assertions see only this test's
        // value.
        SignallingClient.channel = null;
        AdManager.adClickCount = 0;
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<WebrtcVideoCallActivity> call : calls) {
            call.pause().stop().destroy();
        }
        for (Socket peer : peers) {
            peer.disconnect();
        }
        AdManager.adConfig = null;
        // One test stops the server, so it is started again after each test.
        StubServer.start();
    }

    @Test
    public void callPairsWithTheOtherCallerAndConnects() throws Exception {
        String channel = peerOpensRoom("other-caller");
        WebrtcVideoCallActivity call = startCall("app-caller");
        // The peer first sees the app join, then the app's "got user media" message. After that,
        // the app's signalling channel is the peer's channel.
        assertEquals("join", next());
        assertEquals("got user media", next());
        assertEquals(channel, SignallingClient.channel);

        // The other caller offers; the app answers and sends its candidate.
        peers.get(0).emit("message", new JSONObject().put("type", "offer").put("sdp", "v=0\r\ns=peer offer\r\n"));
        // The answer and then the app's own candidate arrive as message payloads.
        JSONObject answer = (JSONObject) next();
        assertEquals("answer", answer.getString("type"));
        assertNotNull(answer.getString("sdp"));
        JSONObject candidate = (JSONObject) next();
        assertEquals("candidate", candidate.getString("type"));

        // Once the peer's candidate is delivered, the connected view appears and the connecting
        // view is hidden.
        peers.get(0).emit("message", new JSONObject().put("type", "candidate").put("label", 0).put("id", "0")
                .put("candidate", "candidate:1 1 udp 2122260223 peer.local 9 typ host"));
        View connected = call.findViewById(R.id.rl_call_connected);
        waitUntil(() -> connected.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, call.findViewById(R.id.connectingView).getVisibility());
    }

    @Test
    public void withTheBlurSettingARemoteFrameWithoutAFaceIsCoveredByItsBlurredCopyUntilTheCallEnds() throws Exception {
        AdConfig config = new AdConfig();
        config.setShowBlurView(1);
        AdManager.adConfig = config;
        peerOpensRoom("blurred-peer");
        WebrtcVideoCallActivity call = startCall("blurring-caller");
        assertEquals("join", next());
        assertEquals("got user media", next());
        ImageView blurred = call.findViewById(R.id.iv_blur_view);
        // There is no blurred image before any remote frame exists.
        assertNull(blurred.getDrawable());

        peers.get(0).emit("message", new JSONObject().put("type", "offer").put("sdp", "v=0\r\ns=peer offer\r\n"));
        // The screen grabs a remote frame every 100 ms.
        for (int i = 0; i < 50 && blurred.getDrawable() == null; i++) {
            // Up to 50 rounds of 100 ms of fake time plus 50 ms of real sleep, waiting for the
            // first blurred copy.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNotNull(blurred.getDrawable());
        assertEquals(View.VISIBLE, blurred.getVisibility());
        assertEquals(View.VISIBLE, call.findViewById(R.id.fl_blur).getVisibility());

        // Hanging up releases the renderers: the remote one gives no more frames.
        call.findViewById(R.id.btnCallEnd).performClick();
        BlockingQueue<Bitmap> frames = new LinkedBlockingQueue<>();
        ((SurfaceViewRenderer) call.findViewById(R.id.remoteVideoLl)).addFrameListener(frames::add, 1f);
        assertNull(frames.poll(500, TimeUnit.MILLISECONDS));
        // Once the screen is gone, nothing of it is left to run: no frame grabs, no waiting dots.
        calls.remove(0).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A zero next-task time means nothing is left queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void endButtonReportsLeaveTellsTheOtherCallerAndOpensTheThanksScreen() throws Exception {
        showThanksEvery(1);
        String channel = peerOpensRoom("end-peer");
        WebrtcVideoCallActivity call = startCall("end-caller");
        assertEquals("join", next());
        assertEquals("got user media", next());

        call.findViewById(R.id.btnCallEnd).performClick();
        assertEquals("bye", next());
        assertEquals(ThanksActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(call.isFinishing());
        // The leave reaches the server asynchronously, so the test polls its state until the
        // channel appears in leaves.
        waitUntil(() -> state().getJSONArray("leaves").toString().contains("\"" + channel + "\""));
    }

    @Test
    public void thanksScreenComesEveryNthEndedCallAndTheOthersEndOnTheAdPath() throws Exception {
        // The Thanks screen comes every 2nd ended call. The first call, ended by the peer's bye,
        // finishes and starts nothing.
        showThanksEvery(2);
        String channel = peerOpensRoom("bye-peer");
        WebrtcVideoCallActivity first = startCall("bye-caller");
        assertEquals("join", next());
        peers.get(0).emit("bye", channel);
        waitUntil(first::isFinishing);
        assertNull(nextStarted());

        // The next call, ended by back once its room is open, is the Nth: the Thanks screen.
        WebrtcVideoCallActivity second = startCall("bye-caller");
        // The second call opens its own room through the socket asynchronously, so the test polls
        // until it is the initiator before pressing back.
        waitUntil(() -> SignallingClient.getInstance().isInitiator);
        second.onBackPressed();
        assertEquals(ThanksActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void reportFromTheCallScreenSendsTheReasonAndEndsTheCallOnce() throws Exception {
        showThanksEvery(1);
        String channel = peerOpensRoom("reported-peer");
        WebrtcVideoCallActivity call = startCall("reporting-caller");
        assertEquals("join", next());
        assertEquals("got user media", next());

        call.findViewById(R.id.ly_report).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 is the reason whose text equals report_inappropriate, as the toast and report
        // assertions below show.
        reasons.getListView().performItemClick(null, 0, 0);
        waitUntil(call::isFinishing);
        assertEquals(ThanksActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(call.getString(R.string.report_inappropriate)));
        // The server's report by this caller carries the call's channel and the chosen reason.
        JSONObject report = record("reports", "reporting-caller");
        assertEquals(channel, report.getString("channel"));
        assertEquals(call.getString(R.string.report_inappropriate), report.getString("reason"));

        // The call ends once: the other caller hears bye, and closing the screen opens no second end screen.
        assertEquals("bye", next());
        // Destroying the screen after the report starts no second Thanks screen.
        calls.remove(0).pause().stop().destroy();
        assertNull(nextStarted());
    }

    @Test
    public void blockedCallersAreNeverPairedAgain() throws Exception {
        String channel = peerOpensRoom("blocked-caller");
        WebrtcVideoCallActivity call = startCall("blocking-caller");
        assertEquals("join", next());
        assertEquals("got user media", next());

        // "No" keeps the call; the report list's last reason ("Other") asks the same question.
        call.findViewById(R.id.ly_block).performClick();
        // "No" in the block question keeps the call open.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_no).performClick();
        assertFalse(call.isFinishing());
        call.findViewById(R.id.ly_report).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_yes).performClick();
        waitUntil(call::isFinishing);
        assertEquals("bye", next());
        assertFalse(confirm.isShowing());
        // The block record names the other caller and the channel they shared.
        JSONObject block = record("blocks", "blocking-caller");
        assertEquals("blocked-caller", block.getString("other"));
        assertEquals(channel, block.getString("channel"));

        // Both ask for a call again: the second is not put into the first one's waiting channel.
        String waiting = iceChannel("blocked-caller");
        String mine = iceChannel("blocking-caller");
        assertNotEquals(waiting, mine);
        get(CALL_BASE + "?method=leave&channel=" + waiting);
        get(CALL_BASE + "?method=leave&channel=" + mine);
    }

    @Test
    public void withoutAnIceAnswerTheCallWaitsOnConnectingUntilTheUserEndsIt() throws Exception {
        // With the server stopped, the ICE request gets no answer.
        StubServer.stop();
        WebrtcVideoCallActivity call = startCall("offline-caller");
        // About 1 second of real time for the failed request to come back, then 10 seconds of fake
        // time. The screen still waits on connecting and has no channel.
        for (int i = 0; i < 20; i++) {
            idleFor(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(call.isFinishing());
        assertEquals(View.VISIBLE, call.findViewById(R.id.connectingView).getVisibility());
        assertNull(SignallingClient.channel);

        call.findViewById(R.id.btnCallEnd).performClick();
        assertTrue(call.isFinishing());
    }

    @Test
    public void anIceAnswerAfterTheUserEndedTheCallStartsNothing() throws Exception {
        peerOpensRoom("left-peer");
        // The call is only created, so its ICE answer waits for the main looper while the user
        // ends the call.
        ActivityController<WebrtcVideoCallActivity> controller = createCall("hasty-caller");
        controller.get().findViewById(R.id.btnCallEnd).performClick();
        // The caller id showing in the server's channels means the ICE request reached the server
        // before the looper runs.
        waitUntil(() -> state().getJSONObject("channels").toString().contains("\"hasty-caller\""));
        // The looper then runs for about 1 second so the answer is handled after the end.
        for (int i = 0; i < 20; i++) {
            idleFor(50);
        }
        // The app never comes into the other caller's room.
        assertNull(peerReceived.poll(1, TimeUnit.SECONDS));
        // The controller is removed from calls and destroyed directly, because it never went past
        // create.
        calls.remove(controller);
        controller.destroy();
    }

    @Test
    public void aFullRoomGivesNoCallAndTheNoUserTimeoutEndsIt() throws Exception {
        AdConfig config = new AdConfig();
        config.setIsAdsLog("1");
        AdManager.adConfig = config;
        ActivityController<WebrtcVideoCallActivity> controller = createCall("late-caller");
        // Two others take the room the server gave the app before the app's socket gets there.
        String channel = null;
        // Polls the server state up to 100 times, 50 ms apart, for the waiting room whose first
        // member is late-caller, and takes its name.
        for (int i = 0; i < 100 && channel == null; i++) {
            Thread.sleep(50);
            JSONArray waiting = state().getJSONObject("waiting").getJSONArray("webrtc");
            for (int j = 0; j < waiting.length(); j++) {
                if (waiting.getJSONObject(j).getJSONArray("members").getString(0).equals("late-caller")) {
                    channel = waiting.getJSONObject(j).getString("name");
                }
            }
        }
        // The first peer creates the room and the second joins it, so the app's socket arrives at
        // a room already taken.
        joinRoom(channel);
        assertEquals("created", peerReceived.poll(10, TimeUnit.SECONDS));
        joinRoom(channel);
        assertEquals("join", peerReceived.poll(10, TimeUnit.SECONDS));

        // The rest of the lifecycle runs only now, after the room is full.
        WebrtcVideoCallActivity call = controller.start().postCreate(null).resume().visible().get();
        // The screen logs that no user was found but stays open until 8 seconds of fake time pass.
        // After that, neither peer receives anything from it.
        waitUntil(() -> ShadowLog.getLogsForTag("WebrtcVideoCall").stream().anyMatch(l -> l.msg.equals("No user found")));
        assertFalse(call.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(call.isFinishing());
        Thread.sleep(200);
        assertNull(peerReceived.poll());
    }

    /**
     * The interval is stored both in the config and in preferences.
     */
    private void showThanksEvery(int calls) {
        AdConfig config = new AdConfig();
        config.setShowRateScreen(calls);
        AdManager.adConfig = config;
        PrefsHelper.putInt(RuntimeEnvironment.getApplication(), AdManager.SHOW_RATE_SCREEN_KEY, calls);
    }

    /** The other caller asks for a channel and opens its room. */
    private String peerOpensRoom(String uniqueId) throws Exception {
        String channel = iceChannel(uniqueId);
        joinRoom(channel);
        // "created" confirms the peer is the first member of the room.
        assertEquals("created", next());
        return channel;
    }

    private void joinRoom(String channel) throws Exception {
        Socket peer = IO.socket(BASE);
        peer.on("created", args -> peerReceived.add("created"));
        peer.on("join", args -> peerReceived.add("join"));
        peer.on("bye", args -> peerReceived.add("bye"));
        // A message event queues its first argument, a JSONObject, rather than the event name.
        peer.on("message", args -> peerReceived.add(args[0]));
        peer.connect();
        // The socket asks the server to create or join the given channel.
        peer.emit("create or join", channel);
        peers.add(peer);
    }

    private WebrtcVideoCallActivity startCall(String androidId) {
        return createCall(androidId).start().postCreate(null).resume().visible().get();
    }

    /** The call screen, created: its ICE request is out, and the answer waits for the main looper. */
    private ActivityController<WebrtcVideoCallActivity> createCall(String androidId) {
        // The ICE request goes to the stub server's call path, and the Android id set here is the
        // caller id the server records, for example in the "by" field of reports.
        CallState.adminWebPath = CALL_BASE;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, androidId);
        ActivityController<WebrtcVideoCallActivity> controller = Robolectric.buildActivity(WebrtcVideoCallActivity.class).create();
        calls.add(controller);
        return controller;
    }

    private static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** What the other caller receives next, running the app's main looper meanwhile. */
    private Object next() throws InterruptedException {
        // Up to 200 rounds of idling plus a 50 ms poll, about 10 seconds, before the test fails.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object item = peerReceived.poll(50, TimeUnit.MILLISECONDS);
            if (item != null) {
                return item;
            }
        }
        throw new AssertionError("the other caller received nothing");
    }

    /**
     * Unlike BooleanSupplier, a check may throw, so it can read server state directly.
     */
    public interface Check {
        boolean ok() throws Exception;
    }

    public static void waitUntil(Check check) throws Exception {
        // Up to 100 rounds of idling and a 50 ms sleep. The final assert runs the check once more,
        // so running out of time fails the test.
        for (int i = 0; i < 100 && !check.ok(); i++) {
            idleFor(50);
        }
        assertTrue(check.ok());
    }

    private static void idleFor(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
    }

    /** The server's record in the named list made by the given caller. */
    private static JSONObject record(String list, String by) throws Exception {
        // Returns the first record in the list whose "by" field matches the caller.
        JSONArray records = state().getJSONArray(list);
        for (int i = 0; i < records.length(); i++) {
            if (records.getJSONObject(i).getString("by").equals(by)) {
                return records.getJSONObject(i);
            }
        }
        throw new AssertionError("no " + list + " record by " + by);
    }

    public static JSONObject state() throws Exception {
        return new JSONObject(get(BASE + "/stub/state"));
    }

    private static String iceChannel(String uniqueId) throws Exception {
        // The query values pass through SignallingClient.encode, and the response body through
        // decode, before its channel field is read.
        return new JSONObject(SignallingClient.decode(get(CALL_BASE + "ice?unique_id=" + b64(uniqueId)
                + "&bundle_id=" + b64("test") + "&app_version=" + b64("4.2")))).getString("channel");
    }

    private static String b64(String value) throws Exception {
        // URL-encoding keeps whatever characters encode produces intact as a query value.
        return URLEncoder.encode(SignallingClient.encode(value), "UTF-8");
    }

    public static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // HttpURLConnection throws an IOException here for an error status, so a failed request
        // fails the calling test.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads 4096-byte chunks until read returns 0 or -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
