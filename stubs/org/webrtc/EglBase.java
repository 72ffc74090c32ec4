// Stand-in for WebRTC (org.webrtc, google-webrtc), which is not served:
// an EGL holder with no GL behind it.
package org.webrtc;

public interface EglBase {

    interface Context {
    }

    static EglBase create() {
        final Context context = new Context() {
        };
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }

    Context getEglBaseContext();

    void release();
}
