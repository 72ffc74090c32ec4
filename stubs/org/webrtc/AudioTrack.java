// Stand-in for WebRTC (org.webrtc, google-webrtc), which is not served:
// an audio track.
package org.webrtc;

public class AudioTrack {

    AudioTrack() {
    }
}
