// Stand-in for WebRTC (org.webrtc, google-webrtc), which is not served:
// a transceiver.
package org.webrtc;

public class RtpTransceiver {

    RtpTransceiver() {
    }

    /**
     * Always false here; WebRTC reports the native transceiver's state.
     */
    public boolean isStopped() {
        return false;
    }
}
