/*
 * Collects static helpers for the splash and ad flow: device id and version lookups, a
 * connectivity check, routing after the splash, the rate and update dialogs, and log and toast
 * output gated by the shared config. Every config check goes through AdManager.getConfig, so
 * behaviour depends on AdManager.setAdConfig having stored a config first. With no config,
 * moveToNextScreen does nothing, the log gates stay closed and the rate dialog is never offered.
 * The rate dialog's button picks either openPlayStore or sendFeedbackEmail by rating, then stores
 * RATE_MY_APP so checkAndShowRateDialog will not offer it again. The update dialog's cancel button
 * hands control back to moveToNextScreen.
 */
package elratec;

import static elratec.AdManager.FINISH_ACTIVITY_KEY;
import static elratec.AdManager.FINISH_ON_SPLASH_KEY;
import static elratec.AdManager.getConfig;
import static elratec.AdManager.loadAndShowAppOpenAd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import galvevel.InterstitialLoadFallback;

import com.velverel.livevideochat.Ads.webad.AppOpenActivity;
import com.velverel.livevideochat.activity.TermsOfUseActivity;
import com.velverel.randomvideo.livevideochat.R;

public class AdLogger {
    /**
     * Reads the secure ANDROID_ID setting; a null result is replaced with a fixed text, so callers
     * always get a non-null string.
     */
    public static String getAndroidId(Context context) {
        String deviceId =
                Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        if (deviceId == null) deviceId = "Device Issue";
        return deviceId;
    }

    /**
     * Returns the versionCode of this app's own package, and 33 when the package manager reports
     * the package as not found.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 33;
        }
    }

    /**
     * Same lookup as getAndroidId but with a different fallback text, so the two methods return
     * different strings on the same device only when the id is null.
     */
    public static String getDeviceId(Context context) {
        String myAndroidDeviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (myAndroidDeviceId == null) {
            myAndroidDeviceId = "Android Device Issue";
        }
        return myAndroidDeviceId;
    }

    /**
     * A network that is still connecting counts as connected, and no active network gives false.
     */
    public static boolean isNetworkConnected(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
    /**
     * Picks the post-splash route from getAppOpenOnStart, and does nothing with a null config. Types
     * 1 and 2 hand navigation to an ad only when the platform string has the required letters.
     * Otherwise, and for any other type, it starts the target and finishes this activity.
     */
    public static void moveToNextScreen(Activity activity) {

        if (getConfig() != null) {

            // TermsOfUseActivity is the default target, and only type 3 replaces it.
            Intent myIntent = new Intent(activity, TermsOfUseActivity.class);

            if (getConfig().getAppOpenOnStart() == 1) {
                // app open ad on splash

                if (getConfig().getFullscreenAdSequence() != null && getConfig().getFullscreenAdSequence().contains("g")) {
                    // The server id comes from the next step of the app-open sequence and is then
                    // mapped to the app-open unit id. From here loadAndShowAppOpenAd and its
                    // callbacks own navigation, which is why this branch returns without starting
                    // the intent.
                    String servAdId = AdIdManager.getNextAppOpenAdSequence(activity);
                    log("AppManageUtils", "moveToNextActivityScreen: AppOpenAd: 3102");
                    String appOpenAdId = AdIdManager.getGoogleAppOpenAdId(activity, servAdId);
                    loadAndShowAppOpenAd(activity, myIntent, appOpenAdId, servAdId);
                    return;
                }

            } else if (getConfig().getAppOpenOnStart() == 2) {

                // Type 2 needs both letters in the sequence: with "gf" it goes to the
                // interstitial, while "g" alone falls through to a plain start of the terms
                // screen.
                if (getConfig().getFullscreenAdSequence() != null && getConfig().getFullscreenAdSequence().contains("g") && getConfig().getFullscreenAdSequence().contains("f")) {
                    // Both finish flags travel on the intent so the activity can be finished after
                    // the interstitial; AdManager.launchNextActivity reads FINISH_ACTIVITY_KEY.
                    myIntent.putExtra(FINISH_ACTIVITY_KEY, true);
                    myIntent.putExtra(FINISH_ON_SPLASH_KEY, true);
                    InterstitialLoadFallback.showInterstitial(activity, myIntent);
                    return;
                }

            } else if (getConfig().getAppOpenOnStart() == 3) {
                myIntent = new Intent(activity, AppOpenActivity.class);
            }

            // Reached for type 3, for types 1 and 2 when their sequence test fails, and for any
            // other type value.
            activity.startActivity(myIntent);
            activity.finish();
        }

    }

    /**
     * Builds a full-width custom rating dialog whose image, title, description and button label
     * follow the chosen stars. Its button then sends the user to the Play Store or to an email.
     */
    public static void showRateDialog(final Activity activity) {

        Dialog dialog = new Dialog(activity, R.style.Theme_Corners_With_80);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.custom_rate_dialog);
        // The transparent window background leaves only the layout's own drawing visible, and
        // MATCH_PARENT width stretches the dialog across the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        RatingBar customRatingBar = dialog.findViewById(R.id.customRatingBar);
        ImageView btnCancelRateDialog = dialog.findViewById(R.id.btnCancelRateDialog);
        ImageView imgRateReaction = dialog.findViewById(R.id.imgRateReaction);
        TextView btnRateUs = dialog.findViewById(R.id.btnRateUs);
        TextView txtRateDescription = dialog.findViewById(R.id.txtRateDescription);
        TextView txtRateMainTitle = dialog.findViewById(R.id.txtRateMainTitle);

        // Initial label before any star is touched, the same label shown for ratings of 4 and up.
        btnRateUs.setText("RATE ON GOOGLE PLAY");

        customRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {

                // Thresholds: below 3 shows the angry image, 3 up to below 4 (for example 3.5)
                // shows the happy image with the same feedback texts, and 4 or more shows the
                // excited image with the Play Store label.
                if (ratingBar.getRating() < 3) {
                    imgRateReaction.setImageResource(R.drawable.angry_rate_img);

                    txtRateMainTitle.setText("Oh, no!");
                    txtRateDescription.setText("Please leave us some feedback.");
                    btnRateUs.setText("RATE");

                } else if (ratingBar.getRating() < 4) {
                    imgRateReaction.setImageResource(R.drawable.happy_rate_img);

                    txtRateMainTitle.setText("Oh, no!");
                    txtRateDescription.setText("Please leave us some feedback.");
                    btnRateUs.setText("RATE");

                } else if (ratingBar.getRating() > 3) {
                    imgRateReaction.setImageResource(R.drawable.excited_rate_img);

                    txtRateMainTitle.setText("We like you too!");
                    txtRateDescription.setText("Thanks for your feedback.");
                    btnRateUs.setText("RATE ON GOOGLE PLAY");

                }

            }
        });

        btnRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The click uses its own threshold: any rating above 3, such as 3.5, opens the
                // Play Store, and a rating of 3 or lower sends feedback by email.
                if (customRatingBar.getRating() > 3) {
                    // high rating: rate on google play

                    openPlayStore(activity, activity.getPackageName());

                } else if (customRatingBar.getRating() < 4) {
                    // low rating: send feedback by email

                    sendFeedbackEmail(activity, activity.getResources().getString(R.string.emailSupportID), activity.getResources().getString(R.string.emailSubjectText));

                }

                // Set whichever branch ran, so checkAndShowRateDialog will not offer the dialog
                // again. Closing with the cancel icon or by touching outside leaves it unset.
                PrefsHelper.putInt(activity, "RATE_MY_APP", 1);

                dialog.dismiss();
            }
        });


        btnCancelRateDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Aims at the Play Store app first by pinning the intent to its package. If no activity
     * resolves for that package, the same web URL is opened by whatever handler the system picks.
     */
    public static void openPlayStore(Activity activity, String packageName) {

        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        goToMarket.setPackage("com.android.vending");

        if (goToMarket.resolveActivity(activity.getPackageManager()) == null) {
            Uri localUri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
            goToMarket = new Intent(Intent.ACTION_VIEW, localUri);
        }

        activity.startActivity(goToMarket);

    }

    /**
     * A null activity makes this a no-op. ACTION_SENDTO with a bare mailto: URI limits the
     * handlers to email apps, and the address is passed in EXTRA_EMAIL as a one-item array.
     */
    public static void sendFeedbackEmail(Activity activity, String supportEmail, String subject) {

        if (activity != null) {
            final Intent intent = new Intent(Intent.ACTION_SENDTO);

            String[] to = {supportEmail};
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, to);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);

            // Any failure to start, such as a device with no email app, becomes a short toast
            // instead of a crash.
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(activity, R.string.emailAppNotFountText, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a non-cancelable update prompt, so back presses and outside taps do not close it and
     * the user must pick a button.
     */
    public static void showUpdateDialog(final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.txt_update_app_title));
        // The message is built from two string resources with the app name between them, joined by
        // single spaces.
        builder.setMessage(activity.getResources().getString(R.string.message_update_app_1) + " " + activity.getResources().getString(R.string.app_name) + " " + activity.getResources().getString(R.string.message_update_app_2));
        builder.setCancelable(false);

        builder.setPositiveButton(activity.getResources().getString(R.string.btn_update_app_title), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                openPlayStore(activity, activity.getPackageName());

            }
        });

        // isUpdate 1 leaves only the update button. Any other value, or a null config, adds a
        // cancel button that continues through moveToNextScreen.
        if (getConfig() != null && getConfig().getIsUpdate() == 1) {
            // forced update: no cancel button

        } else {

            // Dismisses first and then continues the splash flow, so declining the update still
            // leads to the next screen.
            builder.setNegativeButton(activity.getResources().getString(R.string.btn_cancel_update_app_title), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();

                    moveToNextScreen(activity);

                }
            });

        }


        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Logs the message only when isAdsLog is exactly "1" and otherwise logs a fixed
     * placeholder. Both go out at error level.
     */
    public static void log(String tag, String message) {

        if (getConfig() != null && getConfig().getIsAdsLog() != null && getConfig().getIsAdsLog().equals("1")) {
            Log.e(tag, message);
        } else {
            Log.e("AppManageUtils", "showHintLogMessage: Hint Log Message Hidden");
        }

    }

    /**
     * Same gate as log; when it is off, only a log line is written and no toast is shown.
     */
    public static void logSelectedAdType(Context context, String message) {
        if (getConfig() != null && getConfig().getIsAdsLog() != null && getConfig().getIsAdsLog().equals("1")) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            Log.e("AppManageUtils", "showHintToastMessage: Hint Toast Message Hidden");
        }

    }

    /**
     * Two gates: the config's showRate must be above 0, then AdIdManager must agree and the stored
     * RATE_MY_APP must still be its default 0. Once the rate button has set it to 1, this only
     * logs.
     */
    public static void checkAndShowRateDialog(Activity activity) {

        if (getConfig() != null && getConfig().getShowRate() > 0) {

            if (AdIdManager.shouldShowRateDialog(activity) && PrefsHelper.getInt(activity, "RATE_MY_APP", 0) == 0) {
                showRateDialog(activity);
            } else {
                AdLogger.log("AppManageUtils", "showMyAppRateDialog: One Time Rate Done");
            }

        } else {
            AdLogger.log("AppManageUtils", "showMyAppRateDialog: Show_rate not Match");
        }


    }


}
