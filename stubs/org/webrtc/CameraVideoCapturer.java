// Stand-in for WebRTC (org.webrtc, google-webrtc), which is not served:
// the camera capturer interface.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    interface CameraEventsHandler {
    }

    interface CameraSwitchHandler {
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
