// Stand-in for WebRTC (org.webrtc, google-webrtc), which is not served:
// lists one front-facing camera.
package org.webrtc;

/**
 * Its name list is fixed; real WebRTC reads the device's cameras.
 */
public class Camera1Enumerator implements CameraEnumerator {

    private static final String FRONT_CAMERA = "front camera";

    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        return new String[]{FRONT_CAMERA};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return FRONT_CAMERA.equals(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraCapturer();
    }
}
