/*
 * Implements PeerConnection.Observer by only logging each event under "CustomPCObserver " plus the
 * given label. Subclasses can override the callbacks they act on.
 */
package rtc;

import android.util.Log;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

import java.util.Arrays;

/**
 * Logs each peer connection event under the tag it was given.
 */
public class CustomPeerConnectionObserver implements PeerConnection.Observer {
    private final String tag;

    public CustomPeerConnectionObserver(String logTag) {
        // For example, the label "local" logs under "CustomPCObserver local".
        tag = "CustomPCObserver " + logTag;
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        Log.d(tag, "onIceCandidate: " + iceCandidate.sdp);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        Log.d(tag, "onIceCandidatesRemoved: " + Arrays.toString(iceCandidates));
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        // Logs only how many video tracks the added stream holds, not the tracks themselves.
        Log.d(tag, "onAddStream: " + mediaStream.videoTracks.size() + " video tracks");
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        Log.d(tag, "onRemoveStream");
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        Log.d(tag, "onIceConnectionChange: " + iceConnectionState);
    }
}
