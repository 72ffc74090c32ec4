// Stand-in for WebRTC (org.webrtc, google-webrtc), which is not served:
// a video track; a renderer it feeds has frames to give.
package org.webrtc;

public class VideoTrack {

    VideoTrack() {
    }

    public void addSink(VideoSink sink) {
        if (sink instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer) sink).fed = true;
        }
    }
}
