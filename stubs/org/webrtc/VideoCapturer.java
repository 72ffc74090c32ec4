// Stand-in for WebRTC (org.webrtc, google-webrtc), which is not served:
// the capturer interface.
package org.webrtc;

import android.content.Context;

public interface VideoCapturer {

    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void dispose();

    boolean isScreencast();
}
