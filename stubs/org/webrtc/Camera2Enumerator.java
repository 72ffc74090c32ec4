// Stand-in for WebRTC (org.webrtc, google-webrtc), which is not served:
// lists one front-facing camera.
package org.webrtc;

import android.content.Context;

/**
 * isSupported answers true here; real WebRTC checks the device's camera hardware.
 */
public class Camera2Enumerator implements CameraEnumerator {

    private static final String FRONT_CAMERA = "front camera";

    public Camera2Enumerator(Context context) {
    }

    public static boolean isSupported(Context context) {
        return true;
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
