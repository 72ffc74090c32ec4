/*
 * Runs a one-to-one WebRTC video call screen. startCall resets state, sets up audio and renderers
 * and fetches ICE servers, and the server reply then builds the peer connection factory, camera
 * capture and local tracks. SignallingClient callbacks drive the exchange: the initiator creates
 * an offer in maybeStart, the other side answers in onRemoteOffer, and ICE candidates flow both
 * ways. An 8 s no-user timer on timeoutHandler is re-armed by some signalling events and cancelled
 * when a remote stream arrives; if it fires, the call ends. hangUp, guarded by callEnded, releases
 * the WebRTC objects and hands off to the end screen.
 */
package com.velverel.livevideochat.webRtcModule;

import okhttp3.ResponseBody;

import elratec.AdLogger;
import elratec.AdManager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.velverel.livevideochat.activity.BaseActivity;
import com.velverel.livevideochat.activity.ThanksActivity;
import com.velverel.livevideochat.view.VTextView;
import com.velverel.randomvideo.livevideochat.R;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import appstate.CallState;
import appstate.ServerMessage;

import cz.msebera.android.httpclient.Header;

import dialogs.ReportUserDialogFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;

import model.IceServerResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpTransceiver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import rtc.ApiClient;
import rtc.CustomPeerConnectionObserver;
import rtc.CustomSdpObserver;

public class WebrtcVideoCallActivity extends BaseActivity implements View.OnClickListener, SignallingClient.SignallingInterface {
    /**
     * Root layout; a click on it hides the flag message layout when that layout is showing.
     */
    protected RelativeLayout rlMain;
    /**
     * Shown while waiting for a peer and again on the end screen. It is hidden once the first
     * remote ICE candidate is applied.
     */
    protected RelativeLayout connectingView;
    private RelativeLayout callConnectedView;
    protected LinearLayout blockLayout, reportLayout;
    protected ImageView switchCameraButton, muteButton, endCallButton;
    protected AudioSource audioSource;
    protected MediaConstraints audioConstraints, videoConstraints, sdpConstraints;
    protected SurfaceTextureHelper surfaceTextureHelper;
    /**
     * Holds the text of the last report option tapped, which is also the reason sent to the
     * server.
     */
    protected String reportReason;
    /**
     * Filled from the ICE server response before initPeerConnectionFactory runs, and read by
     * createPeerConnection. Entries are only appended, so a second response in the same activity
     * would add duplicates.
     */
    protected List<PeerConnection.IceServer> iceServers = new ArrayList<>();
    /**
     * Checked by the no-user timeout together with callEnded.
     */
    protected boolean remoteJoined = false;
    /**
     * Starts false and is set to true in initPeerConnectionFactory. Until then, onRoomCreated and
     * onRoomJoined send no "got user media" message.
     */
    private boolean isRoomCreator;
    /**
     * Shared by the 8 s no-user timeout and the 100 ms blur loop. Removing callbacks from it stops
     * both, but only on the instance that was current when they were posted.
     */
    private Handler timeoutHandler;
    private Runnable noUserTimeoutRunnable;
    private TextView dotsText;
    private FrameLayout blurLayout;
    private ImageView blurImageView;
    /**
     * ML Kit face detector. It is created only when the blur view is enabled and is used from
     * blurFrame.
     */
    private FaceDetector blurService;
    /**
     * Set first thing in hangUp. Every later path that could end the call checks it, so the
     * teardown and the end screen run at most once from those paths.
     */
    private boolean callEnded = false;

    /**
     * Math.round on each side, with no bilinear filtering. For example, a 640x480 frame at 0.5
     * gives 320x240, and a 1-pixel side at 0.5 rounds up to 1, so the result is never zero-sized.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float scaleFactor) {
        int width = Math.round(bitmap.getWidth() * scaleFactor);
        int height = Math.round(bitmap.getHeight() * scaleFactor);
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    // Grabs a remote frame every 100 ms for the blur check
    private Runnable blurFrameRunnable = new Runnable() {
        @Override
        public void run() {
            startFrameCapture();
            // Reposts itself; it stops only when removed from timeoutHandler, as the end of the
            // call does. After initPeerConnectionFactory replaces timeoutHandler, this runs on the
            // main-looper handler.
            timeoutHandler.postDelayed(this, 100);
        }
    };

    /**
     * Log tag shared by the Log, Logging and AdLogger calls in this activity.
     */
    private static final String TAG = "WebrtcVideoCall";

    /**
     * Both renderers are bound to the one EglBase context in initRenderers and released in hangUp.
     */
    private SurfaceViewRenderer localRenderer, remoteRenderer;
    private LinearLayout flagMessageLayout;
    private TextView inappropriateText, pornographicText, languageText, otherText;
    private AudioManager audioManager;
    private EglBase eglBase;
    /**
     * Raw entries from the ICE response, kept after they have been converted into iceServers.
     */
    private List<IceServerResponse.IceServerEntry> iceServersEntries;
    private PeerConnectionFactory peerConnectionFactory;
    private VideoSource videoSource;
    private VideoTrack localVideoTrack;
    private AudioTrack localAudioTrack;
    private VideoCapturer videoCapturer;
    /**
     * Null until createPeerConnection runs, and set back to null in hangUp. Callers that reach it
     * from signalling callbacks depend on that order.
     */
    private PeerConnection peerConnection;

    /**
     * Uses Camera2 when the device supports it, otherwise Camera1 with texture capture enabled.
     * Returns null when no camera yields a capturer, and initPeerConnectionFactory handles that
     * case.
     */
    private VideoCapturer createDefaultCameraCapturer() {
        CameraEnumerator cameraEnumerator;
        if (isCamera2Supported()) {
            cameraEnumerator = new Camera2Enumerator(this);
        } else {
            cameraEnumerator = new Camera1Enumerator(true);
        }
        return createCameraCapturer(cameraEnumerator);
    }

    /**
     * Toggles between the cameras the capturer knows about. The null handler means no completion
     * callback is received.
     */
    private void switchCamera() {
        if (videoCapturer != null && videoCapturer instanceof CameraVideoCapturer) {
            ((CameraVideoCapturer) videoCapturer).switchCamera(null);
        }
    }

    private boolean isCamera2Supported() {
        return Camera2Enumerator.isSupported(WebrtcVideoCallActivity.this);
    }

    /**
     * Bundles the audio and video tracks into one local stream with id "102" and attaches it
     * through the stream-based API. peerConnectionFactory, both local tracks and peerConnection
     * must all exist already, which is why this runs only at the end of createPeerConnection.
     */
    private void addLocalStreams() {

        MediaStream localStream = peerConnectionFactory.createLocalMediaStream("102");

        localStream.addTrack(localAudioTrack);

        localStream.addTrack(localVideoTrack);
        peerConnection.addStream(localStream);
    }

    /**
     * Registers a frame listener on the remote renderer at full scale (1.0). A WebRTC EglRenderer
     * frame listener fires once for the next rendered frame and is then removed, so the 100 ms
     * loop adds a new one on each tick. The bitmap is halved before face detection to cut its
     * cost.
     */
    private void startFrameCapture() {
        remoteRenderer.addFrameListener(new EglRenderer.FrameListener() {
            @Override
            public void onFrame(Bitmap bitmap) {
                if (bitmap != null) {
                    Bitmap scaledBitmap = scaleBitmap(bitmap, 0.5f); // Scale down to 50%
                    blurFrame(scaledBitmap);
                }
            }
        }, 1.0f);
    }

    /**
     * Rotation 0 is passed because the bitmap is already upright as rendered. On failure only the
     * trace is printed, and the blur state from the last successful check stays as it was.
     */
    private void blurFrame(final Bitmap bitmap) {
        InputImage frame = InputImage.fromBitmap(bitmap, 0);

        blurService.process(frame)
                .addOnSuccessListener(frames -> updateBlurVisibility(bitmap, frames))
                .addOnFailureListener(Throwable::printStackTrace);
    }

    /**
     * An empty result means no face was found. In that case the blur overlay and image are shown
     * with a blurred copy of this frame; when any face is found, both are hidden.
     */
    private void updateBlurVisibility(Bitmap bitmap, List<?> frames) {
        if (frames.isEmpty()) {
            blurLayout.setVisibility(View.VISIBLE);
            blurImageView.setVisibility(View.VISIBLE);
            showBlurredBitmap(bitmap);
        } else {
            blurLayout.setVisibility(View.GONE);
            blurImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Blurs with radius 25 into the overlay image and then recycles the scaled bitmap, so only
     * this bitmap is recycled on this path.
     */
    private void showBlurredBitmap(Bitmap bitmap) {
        Blurry.with(this)
                .radius(25)
                .from(bitmap)
                .into(blurImageView);
        bitmap.recycle();
    }

    /**
     * FLAG_SECURE keeps the window out of screenshots and non-secure displays, and KEEP_SCREEN_ON
     * stops the screen dimming during the call. bindViews must come before startCall, because
     * startCall writes to muteButton, dotsText and the renderers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.setDarkStatusBar(WebrtcVideoCallActivity.this, getResources().getColor(R.color.abouttop));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_call_webrtc_user);
        bindViews();
        startCall();

    }

    /**
     * Sets audio to mic on with speakerphone, starts the connecting-dots animation and prepares
     * the no-user timeout. It then sets up rendering and requests ICE servers. The timeout is only
     * created here; it is first posted in initPeerConnectionFactory, after the server reply.
     */
    private void startCall() {
        CallState.reset();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMicrophoneMute(false);
        audioManager.setSpeakerphoneOn(true);
        muteButton.setImageResource(R.drawable.ic_mute);
        final Handler dotsHandler = new Handler();
        dotsHandler.postDelayed(new Runnable() {
            // The dots cycle ".", "..", "...". The first appears after 1 s, then each step every 2
            // s, until the activity is destroyed.
            int count = 0;

            @Override
            public void run() {
                count++;
                if (count == 1) {
                    dotsText.setText(".");
                } else if (count == 2) {
                    dotsText.setText("..");
                } else if (count == 3) {
                    dotsText.setText("...");
                }
                if (count == 3) {
                    count = 0;
                }

                // Stops rescheduling once the activity is destroyed, so the chain ends after at
                // most one more run.
                if (!isDestroyed()) {
                    dotsHandler.postDelayed(this, 2000);
                }
            }
        }, 1000);

        // A no-arg Handler binds to the main looper here because startCall runs from onCreate.
        timeoutHandler = new Handler();
        noUserTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the handler that posted it. onRemoteStreamAdded cancels it, and several
                // signalling callbacks push it back by 8 s.
                if (!remoteJoined && !callEnded) {
                    AdLogger.log(TAG, "No user found");
                    hangUp(); // End the call directly
                }
            }
        };
        // initRenderers must run first: it creates the eglBase that initPeerConnectionFactory
        // passes to the codec factories and the capture thread when the ICE reply arrives.
        initRenderers();
        fetchIceServers();
    }

    /**
     * Shared end-of-call path for hangUp, block and report. It cancels the pending no-user timeout
     * and the blur frame grabs so neither runs after the call has ended.
     */
    private void goToEndScreen() {
        // Puts the UI back on the connecting view and hides local video before navigation.
        connectingView.setVisibility(View.VISIBLE);
        callConnectedView.setVisibility(View.GONE);
        localRenderer.setVisibility(View.GONE);
        // Restores the device audio state this activity changed: mic unmuted, speakerphone off.
        audioManager.setMicrophoneMute(false);
        audioManager.setSpeakerphoneOn(false);
        if (timeoutHandler != null && noUserTimeoutRunnable != null) {
            timeoutHandler.removeCallbacks(noUserTimeoutRunnable); // Stop timeout
            timeoutHandler.removeCallbacks(blurFrameRunnable);
        }
        // The thanks screen is used only when settings are loaded, the thanks ad count is at least
        // 1 and getNextRotationIndex() returns 0. Otherwise the ad helper gets a plain intent with the
        // ON_BACK_KEY extra.
        if (AdManager.getConfig() != null && AdManager.getConfig().getShowRateScreen() >= 1 &&
                getNextRotationIndex() == 0) {
            Intent intent = new Intent(WebrtcVideoCallActivity.this, ThanksActivity.class);
            intent.putExtra(AdManager.FINISH_ACTIVITY_KEY, true);
            intent.putExtra(AdManager.FINISH_ON_SPLASH_KEY, true);
            AdManager.moveToNextActivityIfAllowed(WebrtcVideoCallActivity.this, intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra(AdManager.ON_BACK_KEY, true);
            AdManager.moveToNextActivityIfAllowed(WebrtcVideoCallActivity.this, intent);
        }


    }

    /**
     * The configuration disables TCP candidates, bundles all media onto one transport, requires
     * RTCP mux, keeps gathering candidates after the first set and uses ECDSA certificates.
     * Observer callbacks arrive on a WebRTC thread. UI work from them is posted to the main thread
     * either here or in onRemoteStreamAdded.
     */
    private void createPeerConnection() {

        PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(iceServers);
        rtcConfiguration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfiguration.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfiguration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfiguration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        rtcConfiguration.keyType = PeerConnection.KeyType.ECDSA;


        peerConnection = peerConnectionFactory.createPeerConnection(rtcConfiguration, new CustomPeerConnectionObserver("localPeerCreation") {
            @Override
            public void onIceCandidate(IceCandidate iceCandidate) {
                super.onIceCandidate(iceCandidate);
                // Each local candidate is forwarded through signalling as soon as it is gathered;
                // nothing is buffered.
                sendIceCandidate(iceCandidate);
            }

            @Override
            public void onTrack(RtpTransceiver transceiver) {
                Log.e(TAG, "onTrack: " + transceiver.isStopped());
            }

            @Override
            public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
                super.onIceCandidatesRemoved(iceCandidates);
                Log.e(TAG, "onIceCandidatesRemoved: Candidate removed");
            }

            @Override
            public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
                Log.e(TAG, "onConnectionChange: " + newState.toString());
            }

            @Override
            public void onAddStream(MediaStream mediaStream) {
                super.onAddStream(mediaStream);
                onRemoteStreamAdded(mediaStream);
            }

            @Override
            public void onRemoveStream(MediaStream mediaStream) {
                super.onRemoveStream(mediaStream);
                Log.e(TAG, "onRemoveStream: Removed");
            }

            @Override
            public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
                super.onIceConnectionChange(iceConnectionState);
                Log.e(TAG, "onIceConnectionChange: " + iceConnectionState.toString());

                // Compares the enum's name, so only DISCONNECTED ends the call here. Other states
                // such as FAILED or CLOSED are only logged.
                if (iceConnectionState.toString().equals("DISCONNECTED")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!callEnded) {
                                hangUp();
                            }
                        }
                    });

                }
            }
        });
        // The local stream is attached right after creation, so the offer or answer created next
        // includes the local audio and video.
        addLocalStreams();
    }

    /**
     * Makes two passes over the device names: front-facing cameras first, then the rest. A name
     * whose createCapturer returns null is skipped and the next one is tried. An empty device
     * list, or no name that yields a capturer, returns null.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();


        // First, try to find front facing camera
        Logging.d(TAG, "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }


        // Front facing camera not found, try something else
        Logging.d(TAG, "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating other camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        return null;
    }

    /**
     * Shows a full-width, untitled dialog with a transparent background. "Yes" calls blockUser
     * with an empty reason and closes the dialog; "No" only closes it.
     */
    private void showBlockDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_block_user);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        VTextView yesButton = dialog.findViewById(R.id.tv_yes);
        VTextView noButton = dialog.findViewById(R.id.tv_no);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blockUser("");
                dialog.dismiss();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Choosing the "other" option routes to the block confirmation dialog instead of sending a
     * report. Any other option is sent straight to reportUser with its reason.
     */
    private void showReportDialog() {

        FragmentManager fm = getSupportFragmentManager();
        ReportUserDialogFragment reportDialogFragment = ReportUserDialogFragment.newInstance(new ReportUserDialogFragment.OnReportListener() {

            @Override
            public void onReportSelected(String reason, boolean isOther) {
                if (isOther) {
                    showBlockDialog();
                } else {
                    reportUser(reason);
                }
            }

        });

        reportDialogFragment.show(fm, "report_user_dialog_fragment");
    }

    /**
     * Sets the SignallingClient identity fields (device id, package name, version "4.2") before
     * the request, because the request parameters and later signalling read them. The parameters
     * are passed through SignallingClient.encode and the body through decode. Retrofit delivers
     * the callbacks on the main thread, so initPeerConnectionFactory runs there.
     */
    private void fetchIceServers() {
        SignallingClient.uniqueId = AdLogger.getDeviceId(this);
        SignallingClient.packageName = getPackageName();
        SignallingClient.appVersion = "4.2";
        ApiClient.getInstance().getApi().getIceServers(SignallingClient.encode(SignallingClient.uniqueId), SignallingClient.encode(SignallingClient.packageName), SignallingClient.encode(SignallingClient.appVersion)).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String iceResponseJson = SignallingClient.decode(response.body().string());
                    IceServerResponse iceServerResponse = new Gson().fromJson(iceResponseJson, IceServerResponse.class);
                    // The null check comes after parsing. A null body would already have failed in
                    // decode or Gson and been caught below, leaving the call without a peer
                    // connection factory. An answer that comes after the call ended starts nothing.
                    if (iceResponseJson != null && !callEnded) {
                        SignallingClient.channel = iceServerResponse.channel;
                        SignallingClient.connectionInfo = iceServerResponse.connectionInfo;

                        iceServersEntries = iceServerResponse.iceServers;
                        // An entry with a non-empty credential becomes a server with username and
                        // password. Any other entry keeps only its URL.
                        for (IceServerResponse.IceServerEntry entry : iceServersEntries) {
                            if (entry.credential != null && !entry.credential.isEmpty())
                                iceServers.add(PeerConnection.IceServer.builder(entry.url).setUsername(entry.username).setPassword(entry.credential).createIceServer());
                            else
                                iceServers.add(PeerConnection.IceServer.builder(entry.url).createIceServer());
                        }
                        initPeerConnectionFactory();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On network failure only the trace is printed. No factory, camera or timeout is
                // set up.
                t.printStackTrace();
            }
        });


    }

    /**
     * SignallingClient is initialised with this activity as its listener before the media objects
     * exist; maybeStart checks localVideoTrack so it waits until they do. The encoder factory
     * enables the Intel VP8 encoder and the H.264 high profile, and both codec factories share the
     * renderers' EGL context. The requested capture size is 1024x720 at 30 fps.
     */
    public void initPeerConnectionFactory() {
        SignallingClient.getInstance().init(this);

        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(getApplicationContext()).createInitializationOptions());
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        DefaultVideoEncoderFactory defaultVideoEncoderFactory = new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true, true);
        DefaultVideoDecoderFactory defaultVideoDecoderFactory = new DefaultVideoDecoderFactory(eglBase.getEglBaseContext());
        peerConnectionFactory = PeerConnectionFactory.builder().setOptions(options).setVideoEncoderFactory(defaultVideoEncoderFactory).setVideoDecoderFactory(defaultVideoDecoderFactory).createPeerConnectionFactory();
        videoCapturer = createDefaultCameraCapturer();
        audioConstraints = new MediaConstraints();
        videoConstraints = new MediaConstraints();
        // Without a camera, no capture thread is created, and the video track below gets a source
        // that nothing feeds.
        if (videoCapturer != null) {
            surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
            videoSource = peerConnectionFactory.createVideoSource(videoCapturer.isScreencast());
            // The capturer feeds frames into the video source's observer on the "CaptureThread"
            // texture helper.
            videoCapturer.initialize(surfaceTextureHelper, getApplicationContext(), videoSource.getCapturerObserver());
        } else {
            videoSource = peerConnectionFactory.createVideoSource(false);
        }
        localVideoTrack = peerConnectionFactory.createVideoTrack("100", videoSource);

        audioSource = peerConnectionFactory.createAudioSource(audioConstraints);
        localAudioTrack = peerConnectionFactory.createAudioTrack("101", audioSource);

        if (videoCapturer != null) {
            videoCapturer.startCapture(1024, 720, 30);
        }
        // Local video is shown mirrored. The remote renderer is mirrored as well.
        localVideoTrack.addSink(localRenderer);
        localRenderer.setMirror(true);
        remoteRenderer.setMirror(true);
        isRoomCreator = true;
        // The initiator tries to start at once. maybeStart still waits until the channel is marked
        // ready.
        if (SignallingClient.getInstance().isInitiator) {
            onTryToStart();
        }

        // A config value of exactly 1 enables the blur loop. Any other value, or no loaded config,
        // hides the overlay.
        if (AdManager.getConfig() != null && AdManager.getConfig().getShowBlurView() == 1) {
            blurLayout.setVisibility(View.VISIBLE);
            blurService = FaceDetection.getClient();
            timeoutHandler = new Handler(Looper.getMainLooper());
            timeoutHandler.post(blurFrameRunnable);
        } else {
            blurLayout.setVisibility(View.GONE);
        }

        if (timeoutHandler != null && noUserTimeoutRunnable != null) {
            // Arms the 8 s no-user window. For example, if no remote stream arrives and no
            // signalling event pushes the timer back, hangUp runs 8 s after this line.
            timeoutHandler.postDelayed(noUserTimeoutRunnable, 8000);
        }

    }

    /**
     * Looks up the views in activity_call_webrtc_user. It must run after setContentView, because
     * findViewById returns null before the layout is set.
     */
    private void bindViews() {
        rlMain = findViewById(R.id.rl_main);
        connectingView = findViewById(R.id.connectingView);
        dotsText = findViewById(R.id.tv_dot);
        callConnectedView = findViewById(R.id.rl_call_connected);
        remoteRenderer = findViewById(R.id.remoteVideoLl);
        localRenderer = findViewById(R.id.localVideo);
        blockLayout = findViewById(R.id.ly_block);
        reportLayout = findViewById(R.id.ly_report);
        switchCameraButton = findViewById(R.id.switchCamera);
        muteButton = findViewById(R.id.muteAudio);
        endCallButton = findViewById(R.id.btnCallEnd);
        flagMessageLayout = findViewById(R.id.lin_flg_msg);
        inappropriateText = findViewById(R.id.txt_inappropriate);
        pornographicText = findViewById(R.id.txt_pornographic);
        languageText = findViewById(R.id.txt_language);
        otherText = findViewById(R.id.txt_other);
        blurLayout = findViewById(R.id.fl_blur);
        blurImageView = findViewById(R.id.iv_blur_view);

    }

    /**
     * Releases any earlier EGL context and creates a new one shared by both renderers. The local
     * renderer is set as a media overlay so it draws above the remote surface.
     */
    private void initRenderers() {
        if (eglBase != null) {
            eglBase.release();
        }
        eglBase = EglBase.create();
        localRenderer.init(eglBase.getEglBaseContext(), null);
        remoteRenderer.init(eglBase.getEglBaseContext(), null);
        localRenderer.setZOrderMediaOverlay(true);
    }

    /**
     * Runs on the main thread. Exceptions from attaching the sink are only printed.
     */
    private void addRemoteVideo(VideoTrack videoTrack) {
        try {

            remoteRenderer.setVisibility(View.VISIBLE);
            videoTrack.addSink(remoteRenderer);
            unmuteAudioDevice();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on the WebRTC observer thread. Cancelling the timeout here is what stops a connected
     * call from being ended 8 s later. It assumes the stream carries at least one video track,
     * because get(0) on an empty list throws.
     */
    private void onRemoteStreamAdded(MediaStream stream) {

        if (timeoutHandler != null && noUserTimeoutRunnable != null) {
            timeoutHandler.removeCallbacks(noUserTimeoutRunnable); // Stop timeout
        }
        final VideoTrack videoTrack = stream.videoTracks.get(0);
        runOnUiThread(() -> addRemoteVideo(videoTrack));
    }

    /**
     * Runs on the main thread, so runOnUiThread inside onTryToStart calls maybeStart at once. If
     * that still leaves no peer connection, the flags are forced and one is created here. The
     * remote offer is then applied and an answer is requested.
     */
    private void onRemoteOffer(String sdp) {
        if (!SignallingClient.getInstance().isInitiator && !SignallingClient.getInstance().isStarted) {
            onTryToStart();
        }
        if (peerConnection == null) {
            SignallingClient.getInstance().isChannelReady = true;
            SignallingClient.getInstance().isStarted = true;
            createPeerConnection();
        }
        SessionDescription.Type type = SessionDescription.Type.OFFER;
        Log.e("SignallingClient", "TYPE : -> " + type + "  = SDP -> " + sdp + " Local Peer => " + peerConnection);
        peerConnection.setRemoteDescription(new CustomSdpObserver("localSetRemote"), new SessionDescription(type, sdp));
        createAnswer();
    }

    /**
     * Uses empty constraints. On success the answer is set as the local description and sent
     * through signalling without waiting for that set to finish.
     */
    private void createAnswer() {
        peerConnection.createAnswer(new CustomSdpObserver("localCreateAns") {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                super.onCreateSuccess(sessionDescription);
                peerConnection.setLocalDescription(new CustomSdpObserver("localSetLocal"), sessionDescription);
                SignallingClient.getInstance().sendSessionDescription(sessionDescription);
            }
        }, new MediaConstraints());
    }

    /**
     * Starts only once, and only when the local video track exists and the channel is ready. After
     * creating the connection, the initiator sends the offer; the other side waits for one in
     * onRemoteOffer. Otherwise it just logs the three conditions.
     */
    private void maybeStart() {
        if (!SignallingClient.getInstance().isStarted && localVideoTrack != null && SignallingClient.getInstance().isChannelReady) {
            createPeerConnection();
            SignallingClient.getInstance().isStarted = true;
            if (SignallingClient.getInstance().isInitiator) {
                createOffer();
            }
            unmuteAudioDevice();
        } else {
            Log.d("SignallingClient", " isStarted ->" + SignallingClient.getInstance().isStarted + " localVideoTrack -> " + localVideoTrack + " isChannelReady -> " + SignallingClient.getInstance().isChannelReady);
        }
    }

    /**
     * Asks to receive both audio and video, with DTLS-SRTP key agreement as an optional
     * constraint. The local description is set and sent once creation succeeds.
     */
    private void createOffer() {

        sdpConstraints = new MediaConstraints();
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        sdpConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));

        peerConnection.createOffer(new CustomSdpObserver("localCreateOffer") {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                super.onCreateSuccess(sessionDescription);
                peerConnection.setLocalDescription(new CustomSdpObserver("localSetLocalDesc"), sessionDescription);
                SignallingClient.getInstance().sendSessionDescription(sessionDescription);
            }
        }, sdpConstraints);
    }

    /**
     * Disposal runs in dependency order: the peer connection closes first, then the capturer, the
     * sources and the texture helper, then the factory that made them, and finally the renderers
     * before the EGL context they use. An exception stops the rest, including goToEndScreen, and
     * is only printed.
     */
    private void hangUp() {
        callEnded = true;
        try {
            if (peerConnection != null) {
                peerConnection.close();
            }
            peerConnection = null;
            if (videoCapturer != null) {
                videoCapturer.dispose();
                videoCapturer = null;
            }
            if (videoSource != null) {
                videoSource.dispose();
                videoSource = null;
            }
            if (audioSource != null) {
                audioSource.dispose();
                audioSource = null;
            }
            if (surfaceTextureHelper != null) {
                surfaceTextureHelper.dispose();
                surfaceTextureHelper = null;
            }
            if (peerConnectionFactory != null) {
                peerConnectionFactory.dispose();
                peerConnectionFactory = null;
            }
            localRenderer.release();
            remoteRenderer.release();
            if (eglBase != null) {
                eglBase.release();
                eglBase = null;
            }
            // Signalling is closed before navigating, so no further callbacks should drive this
            // connection.
            SignallingClient.getInstance().close();
            goToEndScreen();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Toggles the device-wide microphone mute. Speakerphone stays on in both branches. The icon is
     * ic_mute while the mic is live and ic_unmute while it is muted.
     */
    private void toggleMute() {
        try {
            if (audioManager.isMicrophoneMute()) {
                audioManager.setMicrophoneMute(false);
                audioManager.setSpeakerphoneOn(true);
                muteButton.setImageResource(R.drawable.ic_mute);
            } else {
                audioManager.setMicrophoneMute(true);
                audioManager.setSpeakerphoneOn(true);
                muteButton.setImageResource(R.drawable.ic_unmute);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check covers calls made before startCall has set audioManager.
     */
    private void unmuteAudioDevice() {
        if (audioManager != null) {
            audioManager.setMicrophoneMute(false);
            audioManager.setSpeakerphoneOn(true);
            muteButton.setImageResource(R.drawable.ic_mute);
        }
    }

    /**
     * Sends "got user media" only after initPeerConnectionFactory has set isRoomCreator. It then
     * restarts the 8 s window, so an event 5 s after arming moves the cutoff to 13 s.
     */
    @Override
    public void onRoomCreated() {
        AdLogger.log(TAG, "You created the room " + isRoomCreator);
        if (isRoomCreator) {
            SignallingClient.getInstance().sendMessage("got user media");
        }
        if (timeoutHandler != null && noUserTimeoutRunnable != null) {
            timeoutHandler.removeCallbacks(noUserTimeoutRunnable);
            timeoutHandler.postDelayed(noUserTimeoutRunnable, 8000);
        }
    }

    /**
     * Unlike onRoomCreated, this does not restart the no-user timer.
     */
    @Override
    public void onRoomJoined() {
        AdLogger.log(TAG, "You joined the room " + isRoomCreator);
        if (isRoomCreator) {
            SignallingClient.getInstance().sendMessage("got user media");
        }

    }

    /**
     * Restarts the 8 s window. optString yields an empty string when "sdp" is missing, and the
     * offer is applied on the main thread.
     */
    @Override
    public void onOfferReceived(JSONObject data) {
        Log.e(TAG, "onOfferReceived: ");
        if (timeoutHandler != null && noUserTimeoutRunnable != null) {
            timeoutHandler.removeCallbacks(noUserTimeoutRunnable);
            timeoutHandler.postDelayed(noUserTimeoutRunnable, 8000);
        }

        try {
            String sdp = data.optString("sdp");
            runOnUiThread(() -> onRemoteOffer(sdp));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("SignallingClient", e.getMessage());
        }
    }

    /**
     * Lowercases the type to its canonical form, such as "answer", before parsing. A missing key
     * throws JSONException, which is only printed. peerConnection is used on the calling thread
     * and must already exist.
     */
    @Override
    public void onAnswerReceived(JSONObject data) {
        try {
            peerConnection.setRemoteDescription(new CustomSdpObserver("localSetRemote"), new SessionDescription(SessionDescription.Type.fromCanonicalForm(data.getString("type").toLowerCase()), data.getString("sdp")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects "id", an integer "label" and "candidate", passed as sdpMid, sdpMLineIndex and the
     * candidate line. Each applied candidate switches the UI to the connected view. A candidate
     * that arrives with no peer connection ends the call.
     */
    @Override
    public void onIceCandidateReceived(JSONObject data) {
        Log.e(TAG, "onIceCandidateReceived: Candidate Received" + data.toString());
        try {
            AdLogger.log(TAG, "onIceCandiateReceived : " + data.toString());
            AdLogger.log(TAG, "ID  : " + data.getString("id"));
            AdLogger.log(TAG, "label  : " + data.getString("label"));
            AdLogger.log(TAG, "candidate  : " + data.getString("candidate"));
            if (peerConnection != null) {
                peerConnection.addIceCandidate(new IceCandidate(data.getString("id"), data.getInt("label"), data.getString("candidate")));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connectingView.setVisibility(View.GONE);
                        callConnectedView.setVisibility(View.VISIBLE);
                        localRenderer.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                Log.e(TAG, "onIceCandidateReceived: else");
                if (!callEnded) {
                    hangUp();
                }
            }

        } catch (JSONException e) {
            Log.e("SignallingClient", "Failed : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The callEnded check keeps a late hang-up message from tearing down twice.
     */
    @Override
    public void onRemoteHangup(String msg) {
        AdLogger.log(TAG, "Remote Peer hungup");
        if (!callEnded) {
            hangUp();
        }

    }

    /**
     * Only logs. Ending the call is left to the local 8 s timeout.
     */
    @Override
    public void onNoUserFound(String msg) {
        AdLogger.log(TAG, "No user found");
    }

    /**
     * Restarts the 8 s window, giving the joined peer time to send its offer or stream.
     */
    @Override
    public void onRemotePeerJoined() {
        AdLogger.log(TAG, "Remote Peer Joined");
        if (timeoutHandler != null && noUserTimeoutRunnable != null) {
            timeoutHandler.removeCallbacks(noUserTimeoutRunnable);
            timeoutHandler.postDelayed(noUserTimeoutRunnable, 8000);
        }
    }

    /**
     * Hops to the main thread so maybeStart and createPeerConnection always run there.
     */
    @Override
    public void onTryToStart() {
        try {

            runOnUiThread(() -> maybeStart());
        } catch (Exception e) {
            Log.e(TAG, "onTryToStart: " + e.getMessage());
        }
    }

    public void sendIceCandidate(IceCandidate iceCandidate) {
        SignallingClient.getInstance().sendIceCandidate(iceCandidate);
    }

    /**
     * Sends a GET to the admin API with method=block, the device id, the channel and the reason.
     * On success the reply's "Message" is shown as a toast and the call ends. If "Message" is
     * missing, the JSONException is printed and the call goes on. A failed request only logs its
     * status code.
     */
    public void blockUser(String reason) {
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams rp = new RequestParams();
        rp.put("method", "block");
        rp.put("unique_id", SignallingClient.uniqueId);
        rp.put("channel", SignallingClient.channel);
        rp.put("reason", reason);
        client.get(CallState.adminWebPath + CallState.apiPath, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String result = "";
                try {
                    result = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    ServerMessage.message = jsonObject.getString("Message");
                    Toast.makeText(WebrtcVideoCallActivity.this, "" + ServerMessage.message, Toast.LENGTH_LONG).show();
                    hangUp();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.e("onFailure", "Failurecode" + statusCode);
            }
        });

    }

    /**
     * Same flow as blockUser but with method=report. Only a reply containing "Message" ends the
     * call.
     */
    public void reportUser(String reason) {
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams rp = new RequestParams();
        rp.put("method", "report");
        rp.put("unique_id", SignallingClient.uniqueId);
        rp.put("channel", SignallingClient.channel);
        rp.put("reason", reason);
        client.get(CallState.adminWebPath + CallState.apiPath, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String result = "";
                try {
                    result = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    ServerMessage.message = jsonObject.getString("Message");
                    Toast.makeText(WebrtcVideoCallActivity.this, "" + ServerMessage.message, Toast.LENGTH_LONG).show();
                    hangUp();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.e("onFailure", "Failurecode" + statusCode);
            }
        });

    }

    /**
     * Sends method=leave with the current channel and clears the channel only on success. Callers
     * run hangUp right after without waiting for this reply.
     */
    public void leaveRoom() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("method", "leave");
        params.put("channel", SignallingClient.channel);
        client.get(CallState.adminWebPath + CallState.apiPath, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.e("onSuccess: ", " " + i);
                try {
                    Log.e("response", new String(bytes, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                SignallingClient.channel = "";
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.e("onFailure: ", " " + i);
            }
        });

    }

    /**
     * super is not called, so Back never closes the activity directly. During a call it leaves the
     * room and ends the call; after the call has ended it does nothing.
     */
    @Override
    public void onBackPressed() {
        if (!callEnded) {
            leaveRoom();
            hangUp();
        }
    }

    /**
     * Each report option sends its displayed text as the reason, so the strings in the layout are
     * what the server receives.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_block:
                showBlockDialog();
                break;

            case R.id.ly_report:
                showReportDialog();
                break;

            case R.id.switchCamera:
                switchCamera();
                break;

            case R.id.btnCallEnd:
                leaveRoom();
                hangUp();
                break;

            case R.id.muteAudio:
                toggleMute();
                break;
            case R.id.txt_inappropriate:
                reportReason = inappropriateText.getText().toString();
                reportUser(reportReason);
                break;
            case R.id.txt_pornographic:
                reportReason = pornographicText.getText().toString();
                reportUser(reportReason);
                break;
            case R.id.txt_language:
                reportReason = languageText.getText().toString();
                reportUser(reportReason);
                break;
            case R.id.txt_other:
                reportReason = otherText.getText().toString();
                reportUser(reportReason);
                break;

            case R.id.rl_main:
                if (flagMessageLayout.getVisibility() == View.VISIBLE) {
                    flagMessageLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Ends the call if the activity is destroyed mid-call, so the WebRTC objects are released.
     * This runs before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (!callEnded) {
            hangUp();
        }
        super.onDestroy();
    }
}
