// Stand-in for WebRTC (org.webrtc, google-webrtc), which is not served:
// a peer connection with no media path. Its observers are called on one signalling thread, as the
// real library does: create* answers onCreateSuccess; set*Description answers onSetSuccess; a set
// local description is followed by one local ICE candidate; the first set remote description by
// onAddStream with a stream holding one video track.
package org.webrtc;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Descriptions and candidates are made up locally, with no media or network, whereas real WebRTC
 * derives them from attached tracks and network interfaces.
 */
public class PeerConnection {

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum KeyType { RSA, ECDSA }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public static class IceServer {

        private IceServer() {
        }

        /**
         * The uri is dropped; the real builder keeps it for ICE gathering.
         */
        public static Builder builder(String uri) {
            return new Builder();
        }

        public static class Builder {

            private Builder() {
            }

            public Builder setUsername(String username) {
                return this;
            }

            public Builder setPassword(String password) {
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer();
            }
        }
    }

    public static class RTCConfiguration {
        public TcpCandidatePolicy tcpCandidatePolicy;
        public BundlePolicy bundlePolicy;
        public RtcpMuxPolicy rtcpMuxPolicy;
        public ContinualGatheringPolicy continualGatheringPolicy;
        public KeyType keyType;

        /**
         * The server list is ignored, unlike the real configuration, which keeps it.
         */
        public RTCConfiguration(List<IceServer> iceServers) {
        }
    }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onIceConnectionChange(IceConnectionState newState);

        default void onConnectionChange(PeerConnectionState newState) {
        }

        default void onTrack(RtpTransceiver transceiver) {
        }
    }

    private static final ExecutorService signalingThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "signaling_thread");
        thread.setDaemon(true);
        return thread;
    });

    private final Observer observer;
    private boolean remoteStreamAdded;
    private volatile boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        createDescription(sdpObserver, SessionDescription.Type.OFFER);
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        createDescription(sdpObserver, SessionDescription.Type.ANSWER);
    }

    private void createDescription(SdpObserver sdpObserver, SessionDescription.Type type) {
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(type,
                "v=0\r\ns=stand-in " + type.canonicalForm() + "\r\nt=0 0\r\na=group:BUNDLE 0\r\n")));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            sdpObserver.onSetSuccess();
            observer.onIceCandidate(new IceCandidate("0", 0,
                    "candidate:1 1 udp 2122260223 stand-in.local 9 typ host"));
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            sdpObserver.onSetSuccess();
            if (!remoteStreamAdded) {
                remoteStreamAdded = true;
                MediaStream stream = new MediaStream();
                stream.addTrack(new VideoTrack());
                observer.onAddStream(stream);
            }
        });
    }

    /**
     * Any candidate is accepted until close; the real call can reject a malformed one.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        return !closed;
    }

    public boolean addStream(MediaStream stream) {
        return !closed;
    }

    public void close() {
        closed = true;
    }

    private void post(Runnable runnable) {
        signalingThread.execute(() -> {
            if (!closed) {
                runnable.run();
            }
        });
    }
}
