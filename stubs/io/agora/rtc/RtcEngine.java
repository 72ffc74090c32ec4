// Stand-in for the Agora RTC SDK (io.agora.rtc:full-sdk 3.x), which is not served:
// an engine with no media. Joining a channel answers onJoinChannelSuccess from the engine's own
// thread; the other calls are accepted and return 0 (success).
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {

    private final IRtcEngineEventHandler handler;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        return new RtcEngine(handler);
    }

    public static void destroy() {
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int joinChannelWithUserAccount(String token, final String channelName, String userAccount) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.onJoinChannelSuccess(channelName, 1, 0);
            }
        }, "rtc_engine").start();
        return 0;
    }

    public int leaveChannel() {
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
