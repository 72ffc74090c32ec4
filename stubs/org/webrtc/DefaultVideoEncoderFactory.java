// Stand-in for WebRTC (org.webrtc, google-webrtc), which is not served:
// the encoder factory.
package org.webrtc;

public class DefaultVideoEncoderFactory {

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}
