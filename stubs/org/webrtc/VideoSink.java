// Stand-in for WebRTC (org.webrtc, google-webrtc), which is not served:
// a receiver of a video track's frames.
package org.webrtc;

public interface VideoSink {
}
