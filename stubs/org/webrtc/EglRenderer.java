// Stand-in for WebRTC (org.webrtc, google-webrtc), which is not served:
// only the frame listener type that SurfaceViewRenderer takes.
package org.webrtc;

import android.graphics.Bitmap;

public class EglRenderer {

    public interface FrameListener {
        void onFrame(Bitmap frame);
    }
}
