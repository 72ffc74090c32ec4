// Stand-in for WebRTC (org.webrtc, google-webrtc), which is not served:
// the session description observer interface.
package org.webrtc;

public interface SdpObserver {

    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
