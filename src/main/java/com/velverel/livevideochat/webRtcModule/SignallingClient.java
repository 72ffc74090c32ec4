/*
 * Keeps one process-wide socket.io connection for a call's signalling and turns its events into
 * SignallingInterface calls. Callers first fill the static channel and connectionInfo, then call
 * init, which registers every event handler before connecting and only then asks to create or join
 * the room. Each socket event is reposted to the main looper, and room events also set isInitiator
 * or isChannelReady for the call screen to read. The send methods and close use the same socket,
 * so the send methods need a successful init first. isStarted is not set here, but onMessage reads
 * it to decide whether answers and candidates count.
 */
package com.velverel.livevideochat.webRtcModule;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The socket.io signalling of a call: joins the room named by the ICE answer at the address it
 * gives, relays "got user media", offers, answers and candidates, and says "bye" on close. Events
 * reach the callback on the main thread, in the order they came, as the call screen's views need.
 */
public class SignallingClient {
    private static final String TAG = "SignallingClient";
    /**
     * getInstance creates this on first use with no locking; later init calls reuse the same
     * object and its flags.
     */
    private static SignallingClient instance;

    public static String uniqueId, packageName, appVersion;
    /**
     * Room name: sent with "create or join" in init and again with "bye" in close.
     */
    public static String channel;
    /**
     * Address given to IO.socket; a malformed one makes init log and return without replacing the
     * socket or registering handlers.
     */
    public static String connectionInfo;

    /**
     * True once the server answers "created", that is, this side made the room.
     */
    public boolean isInitiator = false;
    public boolean isStarted = false;
    /**
     * Set by either "join" (another peer arrived) or "joined" (this side entered an existing
     * room).
     */
    public boolean isChannelReady = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Socket socket;
    private SignallingInterface callback;

    public interface SignallingInterface {
        void onRoomCreated();

        void onRoomJoined();

        void onOfferReceived(JSONObject data);

        void onAnswerReceived(JSONObject data);

        void onIceCandidateReceived(JSONObject data);

        void onRemoteHangup(String msg);

        void onNoUserFound(String msg);

        void onRemotePeerJoined();

        void onTryToStart();
    }

    public static SignallingClient getInstance() {
        if (instance == null) {
            instance = new SignallingClient();
        }
        return instance;
    }

    /**
     * UTF-8 bytes to Base64 on one line; for example "hi" becomes "aGk=", and decode turns it
     * back.
     */
    public static String encode(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String value) {
        return new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public void init(SignallingInterface signallingInterface) {
        // Stored before the socket exists so the handlers registered below can reach it.
        callback = signallingInterface;
        try {
            socket = IO.socket(connectionInfo);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }
        // socket.io fires events on its own thread, so each handler posts to mainHandler; posts
        // run in the order they were made.
        socket.on("created", args -> mainHandler.post(() -> {
            Log.d(TAG, "created: " + Arrays.toString(args));
            isInitiator = true;
            callback.onRoomCreated();
        }));
        // The server refused the room; args[0] reaches onNoUserFound as text.
        socket.on("full", args -> mainHandler.post(() -> callback.onNoUserFound(String.valueOf(args[0]))));
        socket.on("join", args -> mainHandler.post(() -> {
            Log.d(TAG, "join: " + Arrays.toString(args));
            isChannelReady = true;
            callback.onRemotePeerJoined();
        }));
        socket.on("joined", args -> mainHandler.post(() -> {
            Log.d(TAG, "joined: " + Arrays.toString(args));
            isChannelReady = true;
            callback.onRoomJoined();
        }));
        socket.on("bye", args -> mainHandler.post(() -> callback.onRemoteHangup(String.valueOf(args[0]))));
        socket.on("message", args -> mainHandler.post(() -> onMessage(args[0])));
        socket.connect();
        // Emitted right after connect; the socket.io client buffers emits until the connection
        // opens.
        socket.emit("create or join", channel);
    }

    /**
     * A String is "got user media", "bye" or JSON text; a JSON object is an offer, answer or
     * candidate. Answers and candidates count only once this side has started.
     */
    private void onMessage(Object message) {
        try {
            if (message instanceof String) {
                // Checked before the JSON parse, because these two plain strings are not JSON
                // objects.
                if (message.equals("got user media")) {
                    callback.onTryToStart();
                    return;
                } else if (message.equals("bye")) {
                    callback.onRemoteHangup((String) message);
                    return;
                }
                // Any other string is parsed here; text that is not a JSON object throws
                // JSONException and the message is dropped.
                message = new JSONObject((String) message);
            }
            JSONObject data = (JSONObject) message;
            // A message without "type" also throws and is dropped.
            String type = data.getString("type");
            if (type.equalsIgnoreCase("offer")) {
                callback.onOfferReceived(data);
            } else if (type.equalsIgnoreCase("answer") && isStarted) {
                callback.onAnswerReceived(data);
            } else if (type.equalsIgnoreCase("candidate") && isStarted) {
                callback.onIceCandidateReceived(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendMessage(String message) {
        socket.emit("message", message);
    }

    public void sendSessionDescription(SessionDescription sessionDescription) {
        try {
            JSONObject obj = new JSONObject();
            // canonicalForm gives the lower-case type name, such as "offer" or "answer", which
            // onMessage compares on the receiving side.
            obj.put("type", sessionDescription.type.canonicalForm());
            obj.put("sdp", sessionDescription.description);
            socket.emit("message", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendIceCandidate(IceCandidate iceCandidate) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", "candidate");
            // sdpMLineIndex travels as "label" and sdpMid as "id", next to the candidate line
            // itself.
            obj.put("label", iceCandidate.sdpMLineIndex);
            obj.put("id", iceCandidate.sdpMid);
            obj.put("candidate", iceCandidate.sdp);
            socket.emit("message", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe without a socket (the ICE request failed), so a hang-up still reaches the end screen.
     */
    public void close() {
        if (socket != null) {
            socket.emit("bye", channel);
            socket.disconnect();
            // Cleared so a second close sends nothing more.
            socket = null;
        }
    }
}
