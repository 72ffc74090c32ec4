package com.velverel.livevideochat.webRtcModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;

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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import appstate.CallState;
import com.velverel.livevideochat.StubServer;
import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * A call through the stub server (stubs/server, on loopback at STUB_SERVER_PORT): the test plays the
 * other caller with its own ICE request and socket.io client, and the call screen pairs with it,
 * answers its offer and shows the connected call.
 */
@RunWith(RobolectricTestRunner.class)
public class WebrtcVideoCallActivityTest {
    private static final String CALL_BASE = "http://127.0.0.1:"
            + System.getenv().getOrDefault("STUB_SERVER_PORT", "18080") + "/call/";

    private final BlockingQueue<Object> peerReceived = new LinkedBlockingQueue<>();
    private Socket peer;
    private ActivityController<WebrtcVideoCallActivity> controller;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (peer != null) {
            peer.disconnect();
        }
    }

    @Test
    public void callPairsWithTheOtherCallerAndConnects() throws Exception {
        // The other caller asks for a channel first and opens its room.
        JSONObject ice = new JSONObject(SignallingClient.decode(get(CALL_BASE + "ice?unique_id=" + b64("other-caller")
                + "&bundle_id=" + b64("test") + "&app_version=" + b64("4.2"))));
        String channel = ice.getString("channel");
        peer = IO.socket(ice.getString("connectionInfo"));
        peer.on("created", args -> peerReceived.add("created"));
        peer.on("join", args -> peerReceived.add("join"));
        peer.on("message", args -> peerReceived.add(args[0]));
        peer.connect();
        peer.emit("create or join", channel);
        assertEquals("created", next());

        // The app's caller is paired into that channel and says it has its media.
        CallState.adminWebPath = CALL_BASE;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "app-caller");
        controller = Robolectric.buildActivity(WebrtcVideoCallActivity.class).setup();
        assertEquals("join", next());
        assertEquals("got user media", next());
        assertEquals(channel, SignallingClient.channel);

        // The other caller offers; the app answers and sends its candidate.
        peer.emit("message", new JSONObject().put("type", "offer").put("sdp", "v=0\r\ns=peer offer\r\n"));
        JSONObject answer = (JSONObject) next();
        assertEquals("answer", answer.getString("type"));
        assertNotNull(answer.getString("sdp"));
        JSONObject candidate = (JSONObject) next();
        assertEquals("candidate", candidate.getString("type"));

        peer.emit("message", new JSONObject().put("type", "candidate").put("label", 0).put("id", "0")
                .put("candidate", "candidate:1 1 udp 2122260223 peer.local 9 typ host"));
        View connected = controller.get().findViewById(R.id.rl_call_connected);
        for (int i = 0; i < 100 && connected.getVisibility() != View.VISIBLE; i++) {
            idleFor(50);
        }
        assertEquals(View.VISIBLE, connected.getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.connectingView).getVisibility());
    }

    /** What the other caller receives next, running the app's main looper meanwhile. */
    private Object next() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object item = peerReceived.poll(50, TimeUnit.MILLISECONDS);
            if (item != null) {
                return item;
            }
        }
        throw new AssertionError("the other caller received nothing");
    }

    private static void idleFor(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
    }

    private static String b64(String value) throws Exception {
        return URLEncoder.encode(SignallingClient.encode(value), "UTF-8");
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
