package appstate;

import android.app.Activity;

import com.velverel.livevideochat.webRtcModule.SignallingClient;

/**
 * App-wide state of the profile flow and the call: pref keys, the edit-from-menu flag, the call
 * API address.
 */
public class CallState {

    /** Pref key: the last profile screen of the flow is done. */
    public static final String PROFILE_COMPLETED_KEY = "profile_completed";
    /** Pref key: the terms of use were accepted. */
    public static final String TERMS_ACCEPTED_KEY = "terms_accepted";
    /** Path of the call API (block, report, leave) under adminWebPath. */
    public static final String apiPath = "";

    /** 1 while a profile screen is open from the drawer menu (Save mode), else 0. */
    public static int fromMenu = 0;
    /** Base address of the call API, from Remote Config "admin_main_web_path". */
    public static String adminWebPath;

    private static Activity currentActivity;

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Clears the signalling flags a previous call left on the shared SignallingClient.
     */
    public static void reset() {
        // SignallingClient is a shared instance, so these flags outlive a call unless they are
        // cleared here before the next one.
        SignallingClient client = SignallingClient.getInstance();
        client.isInitiator = false;
        client.isStarted = false;
        client.isChannelReady = false;
    }
}
