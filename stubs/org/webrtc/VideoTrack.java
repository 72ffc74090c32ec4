// Stand-in for WebRTC (org.webrtc, google-webrtc), which is not served:
// a video track that keeps the sinks it is given; a renderer it feeds has frames to give.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack {

    private final List<VideoSink> sinks = new ArrayList<>();

    VideoTrack() {
    }

    public void addSink(VideoSink sink) {
        sinks.add(sink);
        if (sink instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer) sink).fed = true;
        }
    }
}
