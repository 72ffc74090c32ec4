package webads;

import android.app.Activity;
import android.content.Intent;

import elratec.AdManager;

import com.velverel.livevideochat.Ads.webad.WebViewActivity;

/**
 * Opens a web ad in WebViewActivity. Its back button then starts the screen of the next intent,
 * if one is given.
 */
public class ActivityLauncher {

    /**
     * A blank url cannot be opened.
     */
    public static boolean canLaunch(String url) {
        // A url of only whitespace counts as blank, as does null.
        return url != null && url.trim().length() > 0;
    }

    /**
     * The calling activity is finished when the next intent carries FINISH_ACTIVITY_KEY or
     * ON_BACK_KEY, as AdManager.launchNextActivity does.
     */
    public static void openUrl(Activity activity, String url, Intent nextIntent) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        if (nextIntent != null && nextIntent.getComponent() != null) {
            // Only the next screen's class name is passed on. The next intent's own extras never
            // reach WebViewActivity.
            intent.putExtra("Activity_intent", nextIntent.getComponent().getClassName());
        }
        activity.startActivity(intent);
        // A null next intent never finishes the caller. Otherwise the web page is started first
        // and the caller closes after it.
        if (nextIntent != null && (nextIntent.getBooleanExtra(AdManager.FINISH_ACTIVITY_KEY, false) || nextIntent.getBooleanExtra(AdManager.ON_BACK_KEY, false))) {
            activity.finish();
        }
    }
}
