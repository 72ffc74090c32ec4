// Stand-in for WebRTC (org.webrtc, google-webrtc), which is not served:
// a capture-thread helper with no texture behind it.
package org.webrtc;

public class SurfaceTextureHelper {

    private SurfaceTextureHelper() {
    }

    /**
     * Ignores both arguments and starts no thread, unlike WebRTC.
     */
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}
