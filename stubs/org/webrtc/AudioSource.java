// Stand-in for WebRTC (org.webrtc, google-webrtc), which is not served:
// an audio source.
package org.webrtc;

public class AudioSource {

    AudioSource() {
    }

    public void dispose() {
    }
}
