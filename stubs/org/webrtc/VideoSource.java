// Stand-in for WebRTC (org.webrtc, google-webrtc), which is not served:
// a video source whose capturer observer drops frames.
package org.webrtc;

public class VideoSource {

    private final CapturerObserver capturerObserver = new CapturerObserver() {
    };

    VideoSource() {
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    /**
     * Frees nothing here, unlike WebRTC.
     */
    public void dispose() {
    }
}
