// Stand-in for the Agora RTC SDK (io.agora.rtc:full-sdk 3.x), which is not served:
// an engine with no media, whose channels live in this process. Engines that join the same channel
// name meet: each gets its own uid (onJoinChannelSuccess) and is told of the others already there,
// as they are of it (onFirstRemoteVideoDecoded, with no frame size since there is no media);
// leaving tells those still there (onUserOffline). Events come from the engine's own thread; the
// other calls are accepted and return 0 (success).
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {

    /** Agora's USER_OFFLINE_QUIT: the user left the channel. */
    private static final int USER_OFFLINE_QUIT = 0;

    private static final Map<String, List<RtcEngine>> channels = new HashMap<>();
    private static int nextUid = 1;

    private final IRtcEngineEventHandler handler;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(runnable -> {
        Thread t = new Thread(runnable, "rtc_engine");
        t.setDaemon(true);
        return t;
    });
    private String channel;
    private int uid;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        return new RtcEngine(handler);
    }

    /**
     * Does nothing: engines and their threads stay, whereas the real call releases the engine.
     */
    public static void destroy() {
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * A second join without leaving is accepted and gets a new uid; the real engine rejects it.
     */
    public int joinChannelWithUserAccount(String token, final String channelName, String userAccount) {
        synchronized (channels) {
            channel = channelName;
            final int joined = uid = nextUid++;
            thread.execute(() -> handler.onJoinChannelSuccess(channelName, joined, 0));
            List<RtcEngine> members = channels.computeIfAbsent(channelName, name -> new ArrayList<>());
            for (RtcEngine other : members) {
                final int otherUid = other.uid;
                thread.execute(() -> handler.onFirstRemoteVideoDecoded(otherUid, 0, 0, 0));
                other.thread.execute(() -> other.handler.onFirstRemoteVideoDecoded(joined, 0, 0, 0));
            }
            members.add(this);
        }
        return 0;
    }

    public int leaveChannel() {
        synchronized (channels) {
            List<RtcEngine> members = channels.get(channel);
            if (members != null && members.remove(this)) {
                final int left = uid;
                for (RtcEngine other : members) {
                    other.thread.execute(() -> other.handler.onUserOffline(left, USER_OFFLINE_QUIT));
                }
                if (members.isEmpty()) {
                    channels.remove(channel);
                }
            }
            channel = null;
        }
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }
}
