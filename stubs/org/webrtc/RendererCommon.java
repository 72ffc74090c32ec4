// Stand-in for WebRTC (org.webrtc, google-webrtc), which is not served:
// only the renderer events type that SurfaceViewRenderer.init takes.
package org.webrtc;

public class RendererCommon {

    /**
     * Declares no methods, unlike the WebRTC interface.
     */
    public interface RendererEvents {
    }
}
