/*
 * Builds a plain-text ACTION_SEND intent carrying the Play Store link for this app's package name
 * and opens the system chooser with no title.
 */
package appstate;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares the app's store link.
 */
public class ShareHelper {

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
