// Stand-in for WebRTC (org.webrtc, google-webrtc), which is not served:
// a plain SurfaceView (inflatable from XML) that draws nothing. Once a video track feeds it, each frame
// listener gets one frame, as with the real renderer's next frame: a blank 640x480 bitmap at the
// listener's scale, from another thread. Once released (until init again), listeners get no frame.
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {

    boolean fed;
    private boolean released;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        released = false;
    }

    public void release() {
        released = true;
    }

    public void setMirror(boolean mirror) {
    }

    public void addFrameListener(final EglRenderer.FrameListener listener, final float scale) {
        // Unlike WebRTC, a listener added before feeding or after release is dropped.
        if (fed && !released) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.onFrame(Bitmap.createBitmap(Math.round(640 * scale), Math.round(480 * scale),
                            Bitmap.Config.ARGB_8888));
                }
            }, "EglRenderer").start();
        }
    }
}
