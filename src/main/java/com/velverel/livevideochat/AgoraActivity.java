/*
 * Runs a one-to-one video call screen. On create it asks a server for a channel and saves the
 * reply in the shared AppConfig and PendingCallState statics. Once permissions are granted, it
 * creates the RTC engine, configures video, attaches the local preview and joins. Engine callbacks
 * add the remote view and show the report and block controls. Back presses, the remote user
 * leaving, and a successful report or block reply all pass through onCallClicked. That method
 * tears down views and the engine, tells the server the channel was left, and hands off to the
 * result screen, with callEnded guarding against repeats.
 */
package com.velverel.livevideochat;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velverel.livevideochat.activity.BaseActivity;
import com.velverel.livevideochat.activity.ThanksActivity;
import com.velverel.uikit.logger.LoggerRecyclerView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import com.velverel.randomvideo.livevideochat.R;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

import adconfig.AdConfig;
import appstate.PendingCallState;
import elratec.AdLogger;
import elratec.AdManager;

public class AgoraActivity extends BaseActivity {

    /**
     * Requested together as one array. onRequestPermissionsResult checks grantResults at indexes
     * 0, 1 and 2, so the order and count here must stay in step with that check.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Engine event handler. The video, join and offline handlers post their work through
     * runOnUiThread before touching any view.
     */
    private final IRtcEngineEventHandler eventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onError(int err) {
            super.onError(err);
            logRecyclerView.logInfo("error: " + err);
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logRecyclerView.logInfo("join 2: " + AppConfig.channelName);
                    // Adds a remote view unless one tagged with this uid already exists.
                    addRemoteVideo(uid);
                    menuButton.setVisibility(View.VISIBLE);
                    blockButton.setVisibility(View.VISIBLE);

                    messageText.setVisibility(View.GONE);
                    dotText.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logRecyclerView.logInfo("join 1: " + AppConfig.channelName);
                    messageText.setText("Connecting channel");
                }
            });
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            // The remote user left, so their view is dropped and the call ends through
            // onBackPressed, which calls onCallClicked.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logRecyclerView.logInfo("leave: " + AppConfig.channelName);
                    clearRemoteView();
                    onBackPressed();
                }
            });
        }
    };

    /**
     * Null until createEngine runs, and null again after leaveChannel. onSwitchCameraClicked and
     * leaveChannel check for null before using it.
     */
    private RtcEngine rtcEngine;
    /**
     * Flipped by onLocalAudioMuteClicked, which also picks the mute button icon from it.
     */
    private boolean muted;
    /**
     * Set to true once in onCallClicked and never reset. It blocks a second teardown, a late join
     * from fetchChannelConfig, and a leave from onDestroy.
     */
    private boolean callEnded;

    private FrameLayout localVideoContainer;
    private SurfaceView localVideoView;

    private RelativeLayout remoteVideoContainer;
    /**
     * Holds only the most recently added remote renderer, so removeRemoteView removes that one
     * view from the container.
     */
    private SurfaceView remoteVideoView;

    private ImageView callButton;
    private ImageView muteButton;

    private LoggerRecyclerView logRecyclerView;
    TextView messageText, dotText;

    LinearLayout flagMessageLayout;
    TextView inappropriateText, pornographicText,languageText, otherText;
    /**
     * The text of the last reason label tapped, which is also the value passed to reportUser.
     */
    String reason;
    RelativeLayout videoChatView;
    ImageView menuButton;
    ImageView blockButton;

    /**
     * Removes both renderer views before leaveChannel destroys the engine that drew into them.
     */
    private void teardownCall() {
        removeLocalView();
        removeRemoteView();
        leaveChannel();
    }

    private void initEngineAndJoin() {
        Log.e("AgoraActivity", "initEngineAndJoinChannel");
        // Without a network connection this only shows a toast, and the screen stays open without
        // joining.
        if (AdLogger.isNetworkConnected(AgoraActivity.this)) {
            // Any engine left from an earlier run is destroyed first, so only one exists.
            // createEngine then overwrites the field.
            if (rtcEngine != null) {
                RtcEngine.destroy();
            }

            // The order matters. The three calls that follow use the rtcEngine set here, and
            // joinChannel comes last so video is enabled and the local canvas is bound before
            // joining.
            createEngine();
            setupVideoConfig();
            setupLocalVideo();
            joinChannel();
        } else {
            Toast.makeText(this, "Please check your internet connection...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Finds the views and wires their listeners. It must run before fetchChannelConfig, which
     * writes messageText.
     */
    private void initUi() {
        Log.e("AgoraActivity", "initUI");
        localVideoContainer = findViewById(R.id.local_video_view_container);
        remoteVideoContainer = findViewById(R.id.remote_video_view_container);
        callButton = findViewById(R.id.btn_call);
        muteButton = findViewById(R.id.btn_mute);
        ImageView switchCameraButton = findViewById(R.id.btn_switch_camera);
        logRecyclerView = findViewById(R.id.log_recycler_view);
        messageText = findViewById(R.id.txt_msg);
        dotText = findViewById(R.id.txt_dot);


        flagMessageLayout = findViewById(R.id.lin_flg_msg);
        inappropriateText = findViewById(R.id.txt_inappropriate);
        pornographicText = findViewById(R.id.txt_pornographic);
        languageText = findViewById(R.id.txt_language);
        otherText = findViewById(R.id.txt_other);

        // Each of the four reason labels sends its own displayed text as the report reason. A
        // successful reply then ends the call.
        inappropriateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reason = inappropriateText.getText().toString();
                reportUser(reason);
            }
        });
        pornographicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reason = pornographicText.getText().toString();
                reportUser(reason);
            }
        });
        languageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reason = languageText.getText().toString();
                reportUser(reason);
            }
        });
        otherText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reason = otherText.getText().toString();
                reportUser(reason);
            }
        });
        // Tapping the reason panel itself, outside a label, shows a toast and hides the panel.
        flagMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AgoraActivity.this, "User Reported Successfully.", Toast.LENGTH_SHORT).show();
                flagMessageLayout.setVisibility(View.GONE);
            }
        });
        videoChatView = findViewById(R.id.lin_video_chat_view);
        // Tapping anywhere on the video area closes the reason panel.
        videoChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flagMessageLayout.setVisibility(View.GONE);
            }
        });
        menuButton = findViewById(R.id.img_menu);
        blockButton = findViewById(R.id.img_block);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flagMessageLayout.setVisibility(View.VISIBLE);
            }
        });
        // Block opens a confirmation dialog. Yes sends the block request and dismisses the dialog,
        // and No only dismisses it.
        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(AgoraActivity.this);
                dialog.setContentView(R.layout.permanent_block_user_dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                TextView tvYes = dialog.findViewById(R.id.TV_Yes);
                TextView tvNo = dialog.findViewById(R.id.TV_No);

                tvYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        blockUser("");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                tvNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }


                    }
                });
            }
        });

        // Animates the waiting dots. The first tick comes after 1 s, then one every 2 s. i runs 1,
        // 2, 3, which shows ".", "..", "...", and after 3 it resets to 0, so the fourth tick shows
        // "." again.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            int i = 0;

            public void run() {
                i++;
                if (i == 1) {
                    dotText.setText(".");
                } else if (i == 2) {
                    dotText.setText("..");
                } else if (i == 3) {
                    dotText.setText("...");
                }
                if (i == 3) {
                    i = 0;
                }

                // The runnable reposts itself only while the activity is alive, so the loop ends
                // once the screen is destroyed.
                if (!isDestroyed()) {
                    handler.postDelayed(this, 2000);
                }
            }
        }, 1000);
        showWelcomeLogs();
    }

    private void createEngine() {
        try {
            // AppConfig.appId comes from the server reply, so this only works after
            // fetchChannelConfig has stored it.
            rtcEngine = RtcEngine.create(this, AppConfig.appId, eventHandler);
            Log.e("rrrrrr", "initializeEngine");
        } catch (Exception e) {
            Log.e("AgoraActivity", "aaaaa" + Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void joinChannel() {
        // Joins with the server-issued token and channel name, using this device's ANDROID_ID, set
        // in onCreate, as the user account.
        rtcEngine.joinChannelWithUserAccount(AppConfig.token, AppConfig.channelName, ApiEndpoints.deviceId);
    }

    /**
     * Leaves, destroys the engine and clears the field. Because of the null check, a second call
     * does nothing.
     */
    private void leaveChannel() {
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            RtcEngine.destroy();
            rtcEngine = null;
        }
    }

    private void clearRemoteView() {
        removeRemoteView();
    }

    /**
     * Safe to call repeatedly: the field is nulled, so later calls skip the removal.
     */
    private void removeLocalView() {
        if (localVideoView != null) {
            localVideoContainer.removeView(localVideoView);
        }
        localVideoView = null;
    }

    /**
     * Like removeLocalView, but it only knows the renderer stored by the latest addRemoteVideo.
     */
    private void removeRemoteView() {
        if (remoteVideoView != null) {
            remoteVideoContainer.removeView(remoteVideoView);
        }
        remoteVideoView = null;
    }

    private void setupLocalVideo() {
        Log.e("AgoraActivity", "setupVideoConfig");
        // The renderer is created and added to its container before the engine binds it as the
        // local canvas. setZOrderMediaOverlay puts this surface above the remote video surface.
        localVideoView = RtcEngine.CreateRendererView(getBaseContext());
        localVideoView.setZOrderMediaOverlay(true);
        localVideoContainer.addView(localVideoView);
        rtcEngine.setupLocalVideo(new VideoCanvas(localVideoView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
    }

    private void setupVideoConfig() {
        Log.e("AgoraActivity", "setupVideoConfig");
        rtcEngine.enableVideo();
        // Encodes at 640x360 and 15 fps with the orientation fixed to portrait.
        rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
        ));
    }

    private void showWelcomeLogs() {
        logRecyclerView.logInfo("Welcome to Agora 1v1 video call");
        logRecyclerView.logDebug("You will see custom logs here");
        logRecyclerView.logError("You can also use this to show errors");
    }

    /**
     * Posts to the UI thread, so it can be called from any thread.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Sends a GET to the leave endpoint with the current channel. On success it clears
     * AppConfig.channelName. On failure it only logs, so the name stays set.
     */
    public void notifyChannelLeft() {

        AsyncHttpClient client;
        RequestParams params;
        client = new AsyncHttpClient();
        params = new RequestParams();
        params.put("channel", AppConfig.channelName);

        String url = ApiEndpoints.baseUrl + ApiEndpoints.leaveEndpoint;
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {


                Log.e("onFailure", "Failurecode" + statusCode);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Log.e("onSuccess", "Successcode " + statusCode);
                AppConfig.channelName = "";

            }
        });

    }


    /**
     * Posts a report to the base URL with method "report", the device id, the channel and the
     * reason. On success it stores and toasts the server's "Message" and then ends the call. An
     * HTTP failure or a reply without "Message" is only logged, and the call goes on.
     */
    public void reportUser(String reason) {
        String url = ApiEndpoints.baseUrl;

        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("method", "report");
        params.put("unique_id", ApiEndpoints.deviceId);
        params.put("channel", AppConfig.channelName);
        params.put("reason", reason);

        messageText.setText("Getting channel");

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {


                Log.e("onFailure", "postgetdataFailurecode" + statusCode);


            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String string = "";
                try {
                    string = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {

                    final JSONObject jsonObject = new JSONObject(string);

                    PendingCallState.blockMessage = jsonObject.getString("Message");
                    Toast.makeText(AgoraActivity.this, "" + PendingCallState.blockMessage, Toast.LENGTH_LONG).show();
                    Log.e("isMessage", PendingCallState.blockMessage);

                    // Reporting ends the call through the same path as a back press.
                    onCallClicked(callButton);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Runs once per call. Engine and views are torn down first. The leave notice and the log line
     * still read AppConfig.channelName, because the async request clears it only later.
     */
    public void onCallClicked(View view) {
        // A second entry returns at once, for example a back press after a report reply has
        // already ended the call.
        if (callEnded) {
            return;
        }

        // The engine and views are released before the server is notified, so they are gone
        // whatever the reply.
        teardownCall();

        notifyChannelLeft();

        logRecyclerView.logInfo("leave: " + AppConfig.channelName);
        // Marks the call as ended so neither a second end nor onDestroy leaves the channel again.
        callEnded = true;
        openResultScreen();
    }



    /**
     * Back never finishes the activity directly. It runs the end-call flow, and openResultScreen
     * decides what comes next.
     */
    @Override
    public void onBackPressed() {


        onCallClicked(callButton);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps screenshots and screen recording away from the call window, and the
        // screen stays on during the call.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_chat_view);
        // Stored in the shared ApiEndpoints.deviceId. It is the unique_id in every request and the
        // user account in joinChannel, so it must be set before fetchChannelConfig runs.
        ApiEndpoints.deviceId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        initUi();
        // Starts the async channel request. The join continues from its success callback, or from
        // onRequestPermissionsResult if permissions are still needed.
        fetchChannelConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a call that was not already ended is left here. leaveChannel's null check covers
        // the case where the engine was never created.
        if (!callEnded) {
            leaveChannel();
        }
    }


    /**
     * Toggles the flag first, then tells the engine. The icon shows ic_unmute while muted and
     * ic_mute otherwise. Any exception, such as one from a null engine, is caught and logged.
     */
    public void onLocalAudioMuteClicked(View view) {

        try {
            muted = !muted;
            rtcEngine.muteLocalAudioStream(muted);
            int res = muted ? R.drawable.ic_unmute: R.drawable.ic_mute;
            muteButton.setImageResource(res);
        } catch (Exception e) {
            e.getMessage();

            Log.e("onLocalAudioMuteClicked", "not supported");

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 22 is the request code that checkPermission passes when fetchChannelConfig checks
        // permissions.
        if (requestCode == 22) {
            // A cancelled request delivers empty results
            if (grantResults.length >= 3
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                initEngineAndJoin();
            } else {
                // If any of the three permissions is refused, the names are listed in a toast and
                // the screen closes without joining.
                showToast("Need permissions " + Manifest.permission.RECORD_AUDIO + "/" +
                        Manifest.permission.CAMERA + "/" + Manifest.permission.WRITE_EXTERNAL_STORAGE);
                finish();
            }
        }
    }

    public void onSwitchCameraClicked(View view) {
        // Does nothing when no engine exists, for example before the join or after the call ended.
        if (rtcEngine != null) {

            rtcEngine.switchCamera();
        }
    }

    @Override
    public void setTurnScreenOn(boolean turnScreenOn) {
        super.setTurnScreenOn(turnScreenOn);
    }


    /**
     * Sets resultPending first. The thanks screen is chosen only when an ad config exists, its
     * frequency is at least 1, and the session count is 0. Otherwise an empty intent carrying
     * ON_BACK_KEY goes to AdManager.
     */
    public void openResultScreen() {

        AppConstants.resultPending = true;

        AdConfig adConfig = AdManager.getConfig();

        // For example, a showRateScreen of 2 with a rotation index of 0 opens ThanksActivity. The
        // same config with an index of 1 takes the else branch.
        if (adConfig != null && adConfig.getShowRateScreen() >= 1 && getNextRotationIndex() == 0) {

            Intent intent = new Intent(AgoraActivity.this, ThanksActivity.class);

            intent.putExtra(AdManager.FINISH_ACTIVITY_KEY, true);

            // Both branches hand the intent to AdManager.moveToNextActivityIfAllowed. They differ
            // only in the target and the boolean extra.
            AdManager.moveToNextActivityIfAllowed(AgoraActivity.this, intent);
        } else {

            Intent intent = new Intent();
            intent.putExtra(AdManager.ON_BACK_KEY, true);

            AdManager.moveToNextActivityIfAllowed(AgoraActivity.this, intent);


        }


    }

    /**
     * Asks the server for a channel. "success" equal to "0" means no call: the message fields are
     * stored and the screen closes. Any other value must carry every join field. A failed request
     * or an unreadable reply closes the screen too.
     */
    public void fetchChannelConfig() {

        AsyncHttpClient client;
        RequestParams params;
        client = new AsyncHttpClient();
        params = new RequestParams();
        String version="3.8";
        // The device id, package name and app version identify this client to the config endpoint.
        params.put("unique_id", ApiEndpoints.deviceId);
        params.put("bundle_id", getPackageName());
        params.put("app_version", version);

        messageText.setText("Getting channel");
        String url = ApiEndpoints.baseUrl + ApiEndpoints.configEndpoint;
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {


                // A failed request closes the screen with no retry.
                Log.e("onFailure", "postgetdataFailurecode" + statusCode);
                finish();


            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String string = "";


                try {
                    string = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {

                    final JSONObject jsonObject = new JSONObject(string);
                    // The "success" value is saved in PendingCallState.blockStatus before the
                    // branch. If the field is missing, the JSONException reaches the outer catch
                    // and the screen closes.
                    PendingCallState.blockStatus = jsonObject.getString("success");

                    if (PendingCallState.blockStatus.equals("0")) {
                        // Each of the four fields is read in its own try. A missing field leaves
                        // its earlier PendingCallState value in place and does not stop the others
                        // from being read.
                        try {
                            try {
                                PendingCallState.blockMessage = jsonObject.getString("Message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                PendingCallState.blockUrl = jsonObject.getString("BtnUrl");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                PendingCallState.blockTitle = jsonObject.getString("Title");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                PendingCallState.blockButtonText = jsonObject.getString("BtnTitle");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            finish();
                        } catch (Exception e) {
                            finish();
                        }

                    } else {
                        try {
                            // appId, channelName and token go into the AppConfig statics used by
                            // createEngine and joinChannel. ID, is_requested and is_connected are
                            // read but not stored, so they only need to be present: if any field
                            // is missing, the catch below closes the screen.
                            AppConfig.appId = jsonObject.getString("app_id");
                            String id = jsonObject.getString("ID");
                            AppConfig.channelName = jsonObject.getString("channel_name");
                            String isRequested = jsonObject.getString("is_requested");
                            String isConnected = jsonObject.getString("is_connected");
                            AppConfig.token = jsonObject.getString("token");

                             // Nothing joins once the call has ended or the screen is gone. The checks
                             // stop at the first permission not yet granted. That check requests the
                             // whole set, and the join then continues in onRequestPermissionsResult.
                             if (!callEnded && !isDestroyed() && checkPermission(PERMISSIONS[0], 22) && checkPermission(PERMISSIONS[1], 22) && checkPermission(PERMISSIONS[2], 22)) {
                            initEngineAndJoin();
                        }

                        } catch (Exception e) {
                            finish();
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });
    }
    /**
     * Looks for a child tagged with this uid. For example, if uid 7 already has a view, a repeated
     * first-frame callback for 7 returns without adding another.
     */
    private void addRemoteVideo(int uid) {
        int childCount = remoteVideoContainer.getChildCount();
        View container = null;
        for (int i = 0; i < childCount; i++) {
            View child = remoteVideoContainer.getChildAt(i);
            if (child.getTag() instanceof Integer && ((Integer) child.getTag()).intValue() == uid) {
                container = child;
            }
        }
        if (container != null) {
            return;
        }


        // The renderer is added to the container before the engine binds it to this uid.
        remoteVideoView = RtcEngine.CreateRendererView(getBaseContext());
        remoteVideoContainer.addView(remoteVideoView);
        rtcEngine.setupRemoteVideo(new VideoCanvas(remoteVideoView,
                VideoCanvas.RENDER_MODE_HIDDEN, uid));
        // The tag is what the scan above matches, so it must be set on every remote view added
        // here.
        remoteVideoView.setTag(uid);


    }


    /**
     * Same flow as reportUser, but it posts method "block" to the block endpoint. A successful
     * reply shows the server's message and ends the call, and a failure is only logged.
     */
    public void blockUser(String reason) {

        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("method", "block");
        params.put("unique_id", ApiEndpoints.deviceId);
        params.put("channel", AppConfig.channelName);
        params.put("reason", reason);

        messageText.setText("Getting channel");
        String urlBlock = ApiEndpoints.baseUrl + ApiEndpoints.blockEndpoint;
        client.post(urlBlock, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {


                Log.e("onFailure", "postgetdataFailurecode" + statusCode);


            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String string = "";
                try {
                    string = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {

                    final JSONObject jsonObject = new JSONObject(string);

                    PendingCallState.blockMessage = jsonObject.getString("Message");
                    Toast.makeText(AgoraActivity.this, "" + PendingCallState.blockMessage, Toast.LENGTH_LONG).show();


                    onCallClicked(callButton);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it requests the whole
     * PERMISSIONS array, not just this one, and returns false so the caller stops. The answer
     * arrives in onRequestPermissionsResult.
     */
    private boolean checkPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }

}
