package com.velverel.livevideochat.webRtcModule;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.velverel.livevideochat.activity.BaseActivity;
import com.velverel.livevideochat.activity.ThanksActivity;
import com.velverel.randomvideo.livevideochat.R;

import java.util.Random;

import appstate.MatchState;
import elratec.AdLogger;
import elratec.AdManager;

/**
 * Call sequence "2": a call whose other side is one of the server's videos (MatchState.videoUrls),
 * picked at random. While the list is still loading it waits on BaseActivity.statusCallback. The
 * call ends when the video ends or fails, on the end button or back, like the WebRTC call.
 */
public class DummyVideoCallFromServerActivity extends BaseActivity {
    private static final String TAG = "DummyVideoCall";
    private RelativeLayout connectingView;
    private TextView dotsText;
    private VideoView videoView;
    /**
     * Tied to the main looper, so the dots ticks run on the UI thread and may touch dotsText.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean callEnded = false;

    // The dots cycle ".", "..", "..." every second while connecting.
    private final Runnable dotsRunnable = new Runnable() {
        // The count starts at 0, so the first tick shows one dot.
        int count = 0;

        @Override
        public void run() {
            count = count % 3 + 1;
            dotsText.setText("...".substring(0, count));
            // It reschedules itself until endCall or onDestroy removes it; otherwise it would keep
            // ticking after the call.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDarkStatusBar(this, getResources().getColor(R.color.abouttop));
        setContentView(R.layout.activity_dummy_video_call);
        connectingView = findViewById(R.id.connectingView);
        dotsText = findViewById(R.id.tv_dot);
        videoView = findViewById(R.id.videoView);
        findViewById(R.id.btnCallEnd).setOnClickListener(v -> endCall());
        videoView.setOnPreparedListener(mp -> {
            connectingView.setVisibility(View.GONE);
            videoView.start();
        });
        videoView.setOnCompletionListener(mp -> endCall());
        // Returning true marks the error handled, so VideoView shows no error dialog of its own.
        videoView.setOnErrorListener((mp, what, extra) -> {
            endCall();
            return true;
        });
        handler.post(dotsRunnable);

        // 2 means the list is ready. Any other value waits for the next status.
        if (MatchState.videoLoadStatus == 2) {
            playRandomVideo();
        } else {
            // A failed load reports -1 only; a list that failed to parse reports -1, then 2.
            statusCallback = status -> {
                if (status == 2) {
                    playRandomVideo();
                } else if (status == -1) {
                    endCall();
                }
            };
        }
    }

    private void playRandomVideo() {
        // A status can arrive after the call has ended; in that case nothing plays. Because of
        // this, a -1 followed by 2 ends the call and stays ended.
        if (callEnded) {
            return;
        }
        if (MatchState.videoUrls.isEmpty()) {
            AdLogger.log(TAG, "No user found");
            endCall();
            return;
        }
        // Every url is equally likely, and the same video can come up on consecutive calls.
        String url = MatchState.videoUrls.get(new Random().nextInt(MatchState.videoUrls.size()));
        // Preparing starts here. The prepared listener hides the connecting view and starts
        // playback.
        videoView.setVideoURI(Uri.parse(url));
    }

    /**
     * Same end path as WebrtcVideoCallActivity.goToEndScreen: the thanks screen every Nth call,
     * otherwise back, each through the end-call ad gate.
     */
    private void endCall() {
        // Completion, error, the end button, back and a -1 status can all get here. Only the first
        // of them navigates.
        if (callEnded) {
            return;
        }
        callEnded = true;
        handler.removeCallbacks(dotsRunnable);
        videoView.stopPlayback();
        if (AdManager.getConfig() != null && AdManager.getConfig().getShowRateScreen() >= 1 &&
                getNextRotationIndex() == 0) {
            Intent intent = new Intent(DummyVideoCallFromServerActivity.this, ThanksActivity.class);
            intent.putExtra(AdManager.FINISH_ACTIVITY_KEY, true);
            intent.putExtra(AdManager.FINISH_ON_SPLASH_KEY, true);
            AdManager.moveToNextActivityIfAllowed(DummyVideoCallFromServerActivity.this, intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra(AdManager.ON_BACK_KEY, true);
            AdManager.moveToNextActivityIfAllowed(DummyVideoCallFromServerActivity.this, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the screen itself; endCall leaves through the ad gate.
        endCall();
    }

    @Override
    protected void onDestroy() {
        // After this, a load status reported once the screen is destroyed plays nothing and
        // navigates nowhere.
        statusCallback = null;
        handler.removeCallbacks(dotsRunnable);
        super.onDestroy();
    }
}
