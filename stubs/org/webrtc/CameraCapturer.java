// Stand-in for WebRTC (org.webrtc, google-webrtc), which is not served:
// a camera capturer that accepts every call and captures nothing.
package org.webrtc;

import android.content.Context;

class CameraCapturer implements CameraVideoCapturer {

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
    }
}
