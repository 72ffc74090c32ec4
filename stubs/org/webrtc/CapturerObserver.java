// Stand-in for WebRTC (org.webrtc, google-webrtc), which is not served:
// the receiver of a capturer's frames.
package org.webrtc;

public interface CapturerObserver {
}
