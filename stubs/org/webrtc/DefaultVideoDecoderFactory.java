// Stand-in for WebRTC (org.webrtc, google-webrtc), which is not served:
// the decoder factory.
package org.webrtc;

public class DefaultVideoDecoderFactory {

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
