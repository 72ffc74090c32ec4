/*
 * Shared base for the app's screens. onCreate keeps the screen on, sets a light status bar and
 * applies immersive mode, which is applied again on each focus change. At startup,
 * checkAndRequestPermissions either calls fetchConfigAndNavigate with request code 222 right away
 * or asks for camera and microphone access and continues from onRequestPermissionsResult.
 * fetchConfigAndNavigate decodes two remote config strings into the static CallState.adminWebPath
 * and MatchState.videoJsonUrl, starts fetchVideoList, then opens one of two call screens chosen by
 * AdIdManager. Video list progress goes into MatchState.videoLoadStatus and to the static
 * statusCallback.
 */
package com.velverel.livevideochat.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import elratec.AdIdManager;
import elratec.AdManager;
import elratec.PrefsHelper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.velverel.livevideochat.view.VButton;
import com.velverel.livevideochat.view.VTextView;
import com.velverel.livevideochat.webRtcModule.DummyVideoCallFromServerActivity;
import com.velverel.livevideochat.webRtcModule.WebrtcVideoCallActivity;
import com.velverel.randomvideo.livevideochat.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import appstate.CallState;
import appstate.MatchState;
import appstate.PendingCallState;
import appstate.PermissionHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class BaseActivity extends AppCompatActivity {
    /**
     * checkAndRequestPermissions gives this array to PermissionHelper as the set to check and the
     * next one as the set to request; both hold the same camera and microphone pair.
     */
    public static String[] permissionsToCheck = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    public static String[] permissionsForRequest = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Single static listener shared by all instances. fetchVideoList reports 1 when a response
     * body arrives, -1 on a parse or network failure, and 2 once a response has been handled.
     * While it is null, each report is skipped.
     */
    public static BaseActivity.StatusCallback statusCallback;

    /**
     * Receives the integer load status values that fetchVideoList publishes.
     */
    public interface StatusCallback {
        void onStatus(int status);
    }


    // Utility Methods
    public static String extractOddChars(String input) {
        // Keeps the characters at indexes 1, 3, 5 and so on, so "aXbYcZ" yields "XYZ". A string of
        // length 0 or 1 yields an empty string, and a null input throws NullPointerException.
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            if (i % 2 != 0) { // Check if the index is odd
                result.append(input.charAt(i));
            }
        }
        return result.toString();
    }

    // Status Bar Management
    public static void setDarkStatusBar(Activity activity, int color) {
        // Acts only on API 23 and above; on older versions neither the icon shade nor the bar
        // color changes. Clearing just the one bit keeps any other system UI flags already set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();

            // Remove the SYSTEM_UI_FLAG_LIGHT_STATUS_BAR to show light icons
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

            // Set the flags to the window
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);

            // Set the status bar color
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Counterpart of setDarkStatusBar: OR-ing in the flag makes the status bar icons dark on the
     * given color, again only on API 23 and above. It changes the activity passed in, which need
     * not be this one.
     */
    public void setLightStatusBar(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    // Dialog Management
    public void showInternetIssueDialog(Activity activity) {
        // The dialog is built on this activity's context, but its close button finishes the
        // activity passed in, and the two may differ. Back and outside touches cannot dismiss it,
        // so closing it always ends that activity.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.internet_issue_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        ImageView closeButton = dialog.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                activity.finish();
            }
        });

        dialog.show();
    }
    // Core Functionality
     public void checkAndRequestPermissions() {
        // Initialize permission helper
        PermissionHelper.setRequestPermissions(permissionsForRequest);
        PermissionHelper.setCheckPermissions(permissionsToCheck);

        // Check if permissions are already granted
        String[] permissionsToRequest = PermissionHelper.getMissingPermissions(getApplicationContext());

        // 222 is the only request code fetchConfigAndNavigate acts on. With nothing missing, the
        // fetch starts now; otherwise it waits for onRequestPermissionsResult, which receives the
        // same 222.
        if (permissionsToRequest.length == 0) {
            fetchConfigAndNavigate(222);
        } else {
            // Request permissions
            requestRuntimePermissions(222);
        }
    }
    /**
     * Subclasses call this before their own setup. Immersive mode takes effect here only if
     * AdManager already holds a config whose hideNavigationMenu is above zero.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set keep screen on flag
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Set light status bar
        setLightStatusBar(this, getResources().getColor(R.color.white));



        // Apply immersive mode
        applyImmersiveMode();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is not read; the missing list is computed again, so the outcome depends on
        // the current state of every permission. requestCode passes through, so only request 222
        // starts the config fetch.
        String[] permissionsStill = PermissionHelper.getMissingPermissions(getApplicationContext());

        if (permissionsStill.length == 0) {
            // Permissions granted
            fetchConfigAndNavigate(requestCode);
        } else {

            // Handle denied permissions
            PermissionHelper.handleDeniedPermissions(this);
        }
    }
    /**
     * Runs on every focus change, whether focus is gained or lost, so the immersive flags are set
     * again after dialogs or other windows have had focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        applyImmersiveMode();
    }

    public void fetchConfigAndNavigate(int requestCode) {
        // Any other request code does nothing: no dialog, no fetch and no navigation.
        if (requestCode == 222) {
            final Dialog loadingDialog = new Dialog(this);
            loadingDialog.setContentView(R.layout.loading_dialog);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);

            // Show the loading dialog
            loadingDialog.show();

            // Firebase Remote Config settings
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // A fetch within 10 seconds of the previous one may be answered from cached values.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(10L)
                    .build();

            remoteConfig.setConfigSettingsAsync(configSettings);

            // Load remote config values
            remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    // Each config string goes through the same two steps: extractOddChars keeps
                    // every second character, then Base64 decoding gives the text stored in shared
                    // state. Both values are set before loadVideos, which reads
                    // MatchState.videoJsonUrl.
                    if (task.isSuccessful()) {
                        // Success fetching config

                        String webAdPath = remoteConfig.getString("admin_main_web_path");
                        webAdPath = extractOddChars(webAdPath);
                        byte[] data = Base64.decode(webAdPath, Base64.DEFAULT);
                        CallState.adminWebPath = new String(data);

                        String videoJsonPath = remoteConfig.getString("video_dum_json");
                        videoJsonPath = extractOddChars(videoJsonPath);
                        data = Base64.decode(videoJsonPath, Base64.DEFAULT);
                        MatchState.videoJsonUrl = new String(data);

                        // Starts the asynchronous list download. Navigation below does not wait
                        // for it; later screens follow its progress through statusCallback.
                        loadVideos();

                        // Dismiss loading dialog
                        loadingDialog.dismiss();

                        // Navigate to the next activity based on configuration
                        if (AdManager.getConfig() != null) {
                            // AdIdManager picks the next call screen: "1" opens
                            // WebrtcVideoCallActivity and "2" opens
                            // DummyVideoCallFromServerActivity. Any other value only shows a
                            // toast, and the user stays here.
                            String nextCallSeq = AdIdManager.getNextCallSequence(BaseActivity.this);
                            switch (nextCallSeq) {
                                case "1":
                                    Intent intent1 = new Intent(BaseActivity.this, WebrtcVideoCallActivity.class);
                                    AdManager.moveToNextActivityFlagged(BaseActivity.this, intent1);
                                    break;
                                case "2":
                                    Intent intent2 = new Intent(BaseActivity.this, DummyVideoCallFromServerActivity.class);
                                    AdManager.moveToNextActivityFlagged(BaseActivity.this, intent2);
                                    break;
                                default:
                                    Toast.makeText(BaseActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } else {
                            // Without an ad config, no screen opens even though the remote values
                            // were decoded and the video fetch has started.
                            Toast.makeText(BaseActivity.this, "Something went wrong while calling ", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Failed to fetch config
                        loadingDialog.dismiss();
                        // On failure nothing is decoded, so CallState.adminWebPath and
                        // MatchState.videoJsonUrl keep their earlier values.
                        Toast.makeText(BaseActivity.this, "oops, something went wrong, please try later", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    public void showBlockDialog(String msg) {
        // The title and button text come from PendingCallState, and only the message comes from
        // msg. The dialog cannot be cancelled, so the button is the only way out.
        final Dialog dialog = new Dialog(BaseActivity.this, R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.block_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // Initialize views
        VButton btnOk = dialog.findViewById(R.id.btnok);
        VTextView tvMessage = dialog.findViewById(R.id.txtMessage);
        VTextView tvTitle = dialog.findViewById(R.id.TVTitle);

        // Set message
        tvMessage.setText(msg);

        // Set title
        String blockTitle = PendingCallState.blockTitle;
        // Title and button text each fall back to a default when the stored value is null or empty,
        // and the message when msg is.
        tvTitle.setText((blockTitle != null && !blockTitle.equals("")) ? PendingCallState.blockTitle : "Note");

        // Set message (or block reason)
        tvMessage.setText((msg != null && !msg.equals("")) ? msg : "Something Went Wrong");

        // Set button text
        String btnText = PendingCallState.blockButtonText;
        btnOk.setText((btnText != null && !btnText.equals("")) ? PendingCallState.blockButtonText : "ok");

        // Set click listener for the button
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open URL if available
                String blockUrl = PendingCallState.blockUrl;
                // With no blockUrl the button only closes the dialog; otherwise the URL is opened
                // with ACTION_VIEW first.
                if (blockUrl != null && !blockUrl.equals("")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(PendingCallState.blockUrl));
                    startActivity(intent);
                }
                // After dismissing, status, message, title and button text are reset to empty, so
                // a later dialog without new values shows the defaults. blockUrl is left
                // unchanged.
                dialog.dismiss();

                // Reset the blocking variables
                PendingCallState.blockStatus = "";
                PendingCallState.blockMessage = "";
                PendingCallState.blockTitle = "";
                PendingCallState.blockButtonText = "";
            }
        });

        dialog.show();
    }

    /**
     * Cancel only closes the dialog. Exit also finishes the StartCallActivity instance from
     * getInstance, then this activity.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.exit_app);

        // Initialize views
        TextView cancelButton = dialog.findViewById(R.id.btnCancel);
        TextView exitButton = dialog.findViewById(R.id.btnExit);

        // Set click listeners for buttons
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StartCallActivity.getInstance().finish();
                finish();
            }
        });

        dialog.show();
    }

    public void fetchVideoList() {
        // With a null or empty URL nothing is requested and no status is reported at all.
        if (MatchState.videoJsonUrl != null && !MatchState.videoJsonUrl.equals("")) {
            AsyncHttpClient client = new AsyncHttpClient();
            // 5000 ms is set as the client's timeout.
            int timeout = 5000;
            client.setTimeout(timeout);
            client.get(MatchState.videoJsonUrl,  null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    String responseString = new String(response);
                    try {
                        // Status 1 goes out as soon as any body arrives, before parsing.
                        MatchState.videoLoadStatus = 1;
                        if (statusCallback != null) {
                            statusCallback.onStatus(MatchState.videoLoadStatus);
                        }
                        // The body must be an object with a "list" array of objects that each hold
                        // a "url" string. For example, {"list":[{"url":"a"},{"url":"b"}]} gives
                        // videoUrls [a, b]. The old list is cleared only after "list" is found, so
                        // a body without it keeps the previous URLs.
                        JSONObject obj = new JSONObject(responseString);
                        JSONArray listArray = obj.getJSONArray("list");
                        MatchState.videoUrls.clear();
                        for (int i = 0; i < listArray.length(); i++) {
                            // Each entry has its own try, so a malformed entry is skipped and the
                            // rest still load. A list that parses replaces the earlier one.
                            try {
                                JSONObject videoObj = listArray.getJSONObject(i);
                                String videoUrl = videoObj.getString("url");
                                MatchState.videoUrls.add(videoUrl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // After this -1, execution continues to the status 2 report below, so
                        // listeners see 1, -1, 2 in that order.
                        MatchState.videoLoadStatus = -1;
                        if (statusCallback != null) {
                            statusCallback.onStatus(MatchState.videoLoadStatus);
                        }
                    }
                    MatchState.videoLoadStatus = 2;
                    if (statusCallback != null) {
                        statusCallback.onStatus(MatchState.videoLoadStatus);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // A network or HTTP failure reports only -1, and videoUrls keeps its earlier
                    // contents.
                    MatchState.videoLoadStatus = -1;
                    if (statusCallback != null) {
                        statusCallback.onStatus(MatchState.videoLoadStatus);
                    }
                }
            });
        }
    }


    public int getNextRotationIndex() {
        // A stored interval of -1 (the default when nothing is stored) or 0 returns -1 and leaves
        // the count alone. Otherwise the shared AdManager.adClickCount goes up and wraps to 0 on
        // reaching the interval. With an interval of 3 and a count of 0, successive calls return
        // 1, 2, 0, 1. Any other negative interval makes every call return 0.
        int rotationInterval = PrefsHelper.getInt(this, AdManager.SHOW_RATE_SCREEN_KEY, -1);
        if (rotationInterval != -1 && rotationInterval != 0) {
            AdManager.adClickCount++;
            if (AdManager.adClickCount >= rotationInterval) {
                AdManager.adClickCount = 0;
            }
            return AdManager.adClickCount;
        } else {
            return -1;
        }
    }

    public void loadVideos() {
        // Only delegates to fetchVideoList; it is the call fetchConfigAndNavigate uses.
        fetchVideoList();
    }
    public void requestRuntimePermissions(int requestCode) {
        // Asks only for permissions not yet granted rather than all of permissionsForRequest;
        // requestCode comes back in onRequestPermissionsResult.
        String[] perm = PermissionHelper.getMissingPermissions(getApplicationContext());
        ActivityCompat.requestPermissions(BaseActivity.this, perm, requestCode);
    }

    public void applyImmersiveMode() {
        // Replaces all system UI flags instead of adding to them, which also sets dark status
        // icons again. Nothing happens without a config or when hideNavigationMenu is zero or
        // below.
        if (AdManager.getConfig() != null && AdManager.getConfig().getHideNavigationMenu() > 0) {
            // LAYOUT_HIDE_NAVIGATION is added only on API 30 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    public void openAppOnStore() {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            // Opens this package's store page through the market: scheme. When no app handles that
            // scheme, only a toast appears.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this," Sorry, Not able to open!",Toast.LENGTH_SHORT).show();
        }
    }
}
