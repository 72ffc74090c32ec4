/*
 * Runs the app's launch screen, which loads an ad and feature configuration before moving on.
 * onCreate clears the shared AdManager config, passes a string from a native library to ApiManager
 * and, when a network connection is reported, starts AdsConfigTask. On a worker thread, that task
 * fetches JSON over HTTP, maps each entry of its Flags object into a new AdConfig, into
 * preferences or into static AppConstants fields, and publishes the config. onPostExecute then
 * runs on the main thread and calls either goToNextScreen, which may show an update dialog, or
 * useDefaultAds, which builds a config from fixed values and bundled resources and moves on.
 * AdManager's static config is the state shared with other screens, and both task outcomes store
 * one before initAppOpenAd and navigation.
 */
package com.velverel.livevideochat.trendingapp;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.velverel.livevideochat.activity.BaseActivity;
import adconfig.AdConfig;
import elratec.AdManager;
import com.velverel.livevideochat.AppConstants;
import com.loopj.android.http.HttpGet;

import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.impl.client.BasicResponseHandler;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;

import com.velverel.randomvideo.livevideochat.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads.ApiManager;
import appstate.PrefKeys;
import elratec.AdLogger;
import elratec.PrefsHelper;
import galvevel.RatingPrompt;

public class SplashActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_FULLSCREEN hides the status bar for this window while the splash is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Clears any config left from an earlier launch in the same process, so the update checks
        // in onResume and goToNextScreen see null until this launch stores a new one.
        AdManager.adConfig = null;
        // The string comes from stringFromJNI, implemented in the native library loaded by the
        // static block at the end of the class.
        new ApiManager().saveDecodedValue(getApplicationContext(), stringFromJNI());

        // Fetch the ads configuration from the server when possible
        if (AdLogger.isNetworkConnected(SplashActivity.this)) {
            // The task is started with no arguments; its outcome arrives later in onPostExecute on
            // the main thread.
            new AdsConfigTask(SplashActivity.this).execute();
        } else {
            // Offline, no task runs, so neither goToNextScreen nor useDefaultAds is reached from
            // here and the config stays null.
            showInternetIssueDialog(SplashActivity.this);
        }
    }


    /**
     * Repeats the update test of goToNextScreen whenever the screen returns to the foreground;
     * right after onCreate the config was just cleared, so the test fails until the task has
     * stored one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Example: update flag 1, server app_version_code 25 and installed version code 24 give 25
        // > 24, so the dialog shows; a flag of 0 or equal codes skip it.
        if (AdManager.getConfig() != null && AdManager.getConfig().getUpdateFlag() > 0 && (AdManager.getConfig().getAppVersionCode() > AdLogger.getVersionCode(getApplicationContext()))) {
            AdLogger.showUpdateDialog(SplashActivity.this);
        }
    }

    /**
     * Fallback when the request, the body or the parsing fails: resets the same five stored ad
     * counters as the success path to 0 and builds a config from fixed values and string resources
     * instead of the server.
     */
    public void useDefaultAds() {



        Log.e("SplashActivity", "apiCallIssue: api issue");

        PrefsHelper.putInt(SplashActivity.this, "Pre_Load_FullscreenAdPosition", 0);
        PrefsHelper.putInt(SplashActivity.this, "FullscreenAdPriority", 0);
        PrefsHelper.putInt(SplashActivity.this, "FullscreenAdPosition", 0);
        PrefsHelper.putInt(SplashActivity.this, "NativeAdPosition", 0);
        PrefsHelper.putInt(SplashActivity.this, "FullScreenShowOnStart", 0);

        AdConfig adConfig = new AdConfig();
        // Fixed fallback values; fields not set here, such as the update flag and app version
        // code, keep whatever a new AdConfig starts with.
        adConfig.setAdsPriority(3);
        adConfig.setShowRateScreen(0);
        adConfig.setAdsOnCallStart(0);
        adConfig.setAdsOnCallEnd(0);

        adConfig.setIsPreloadAds("0");

        adConfig.setFullscreenAdSequence("g,f,u");
        adConfig.setGoogleFail("u");
        adConfig.setGetStarted("1");
        adConfig.setNativeSequence("g,f");
        adConfig.setAppOpenAdsSequence("1");
        adConfig.setShowReward("0");

        // Ad unit IDs come from the app's string resources, the same ones the success path uses
        // for the app-open and game IDs when their check flag is "0".
        adConfig.setGoogleInterstitialId(getResources().getString(R.string.admob_interstitial_id));
        adConfig.setGoogleAppOpenId(getResources().getString(R.string.admob_app_open_id));
        adConfig.setGoogleNativeId(getResources().getString(R.string.admob_native_id));
        adConfig.setFacebookInterstitialId(getResources().getString(R.string.facebook_interstitial_id));
        adConfig.setFacebookNativeId(getResources().getString(R.string.facebook_native_id));
        adConfig.setUnityGameId(getResources().getString(R.string.unity_game_id));

        // The config is stored before initAppOpenAd and navigation, in the same order as the success
        // path.
        AdManager.setAdConfig(adConfig, getApplicationContext());
        AdManager.initAppOpenAd();

        // Navigates directly, skipping the update-dialog test in goToNextScreen; unlike the
        // success path, RatingPrompt.init is not called.
        AdLogger.moveToNextScreen(SplashActivity.this);
    }


    /**
     * Called after a successful fetch: shows the update dialog when the stored config has a
     * positive update flag and a server version code above the installed one, and otherwise moves
     * on; while the dialog is shown, this method does not navigate.
     */
    public void goToNextScreen() {
        if (AdManager.getConfig() != null && AdManager.getConfig().getUpdateFlag() > 0 && (AdManager.getConfig().getAppVersionCode() > AdLogger.getVersionCode(getApplicationContext()))) {
            AdLogger.showUpdateDialog(SplashActivity.this);
        } else {
            AdLogger.moveToNextScreen(SplashActivity.this);
        }
    }

    /**
     * Inner, non-static class, so getPackageName, getResources and SplashActivity.this refer to
     * the enclosing activity; doInBackground does the network call, parsing and preference writes
     * off the main thread, and onPostExecute branches on success.
     */
    public class AdsConfigTask extends AsyncTask<String, Void, Void> {

        private HttpClient httpClient = new DefaultHttpClient();
        /**
         * Written in doInBackground on the worker thread and read in onPostExecute; AsyncTask
         * makes the worker's writes visible there. It starts false and each caught failure sets it
         * false.
         */
        private boolean success;
        /**
         * Used only for the counter resets in onPostExecute; other context calls go through the
         * enclosing activity.
         */
        private Activity activity;

        public AdsConfigTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Void doInBackground(String... args) {
            // Only ClientProtocolException and IOException are caught here; JSONException is
            // handled by the inner try, so every caught failure still ends in useDefaultAds.
            try {
                String packageName = getPackageName();
                // If APIBASEURL has never been stored, the default "" makes the URL start with the
                // resource path alone.
                HttpGet httpGet = new HttpGet(PrefsHelper.getString(getApplicationContext(), "APIBASEURL", "") + getResources().getString(R.string.adsManageUrl) + packageName + "&device_id=" + AdLogger.getDeviceId(getApplicationContext()));
                HttpParams httpParameters = new BasicHttpParams();
                // 60000 ms, that is 60 seconds, allowed to establish the connection.
                int timeoutConnection = 60000;
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT) // in milliseconds
                // which is the timeout for waiting for data.
                int timeoutSocket = 60000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                // Replaces the client from the field initializer with one that applies both
                // 60-second timeouts.
                httpClient = new DefaultHttpClient(httpParameters);

                BasicResponseHandler responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string and throws
                // HttpResponseException, a ClientProtocolException, for status codes of 300 and
                // above, which the outer catch turns into a failure.
                String responseString = httpClient.execute(httpGet,
                        responseHandler);

                // A null or empty body counts as failure and leads to useDefaultAds.
                if (responseString != null && responseString.length() > 0) {
                    try {
                        // A body that is not a JSON object throws JSONException here, before any
                        // flag is read or stored.
                        JSONObject json = new JSONObject(responseString);
                        AdConfig adConfig = new AdConfig();

                        // Each entry under Flags is an object holding its data under "value";
                        // optInt yields 0 and optString "" when "value" is absent. If Flags itself
                        // is missing, an AdConfig with none of these fields set is still published
                        // and success is true.
                        JSONObject Flags = json.optJSONObject("Flags");
                        if (Flags != null) {

                            if (Flags.optJSONObject("ads_priority") != null) {
                                adConfig.setAdsPriority(Flags.optJSONObject("ads_priority").optInt("value"));
                            }
                            if (Flags.optJSONObject("google_banner") != null) {
                                adConfig.setGoogleBannerId(Flags.optJSONObject("google_banner").optString("value"));
                            }
                            if (Flags.optJSONObject("show_rate") != null) {
                                adConfig.setShowRate(Flags.optJSONObject("show_rate").optInt("value"));
                            }

                            if (Flags.optJSONObject("ads_sequence_sdkx") != null) {
                                adConfig.setFullscreenAdSequence(Flags.optJSONObject("ads_sequence_sdkx").optString("value"));
                            }
                            if (Flags.optJSONObject("get_started") != null) {
                                adConfig.setGetStarted(Flags.optJSONObject("get_started").optString("value"));
                            }
                            if (Flags.optJSONObject("is_unity_fail_sdkx") != null) {
                                adConfig.setUnityFail(Flags.optJSONObject("is_unity_fail_sdkx").optString("value"));
                            }
                            if (Flags.optJSONObject("is_google_fail") != null) {
                                adConfig.setGoogleFail(Flags.optJSONObject("is_google_fail").optString("value"));
                            }

                            // Compared with app_version_code in goToNextScreen and onResume; only
                            // a positive value allows the update dialog.
                            if (Flags.optJSONObject("is_update_new") != null) {
                                adConfig.setUpdateFlag(Flags.optJSONObject("is_update_new").optInt("value"));
                            }
                            // Text and time go to both the config and preferences, and they are
                            // handled before is_notification, so both are already stored when
                            // scheduling starts below.
                            if (Flags.optJSONObject("noti_text") != null) {
                                String noti_text = Flags.optJSONObject("noti_text").optString("value");
                                if (noti_text == null)
                                    noti_text = "";

                                adConfig.setNotificationText(noti_text);
                                PrefsHelper.putString(getApplicationContext(), "NOTI_TEXT", noti_text);
                            }
                            if (Flags.optJSONObject("noti_time") != null) {
                                String noti_time = Flags.optJSONObject("noti_time").optString("value");
                                if (noti_time == null)
                                    noti_time = "";

                                adConfig.setNotificationTime(noti_time);
                                PrefsHelper.putString(getApplicationContext(), "NOTI_TIME", noti_time);
                            }
                            if (Flags.optJSONObject("is_notification") != null) {
                                String is_notification = Flags.optJSONObject("is_notification").optString("value");
                                if (is_notification == null)
                                    is_notification = "0";

                                adConfig.setIsNotification(is_notification);
                                PrefsHelper.putString(getApplicationContext(), "IS_NOTIFICATION", is_notification);

                                // "0" resets TIME_SLOT to an empty JSON array string; any other
                                // value, including "" from a missing "value", schedules
                                // notifications from this worker thread.
                                if (is_notification.equals("0"))
                                    PrefsHelper.putString(getApplicationContext(), "TIME_SLOT", "[]");
                                else
                                    AdManager.scheduleNotifications(getApplicationContext());
                            }
                            if (Flags.optJSONObject("native_sequence_sdkx") != null) {
                                adConfig.setNativeSequence(Flags.optJSONObject("native_sequence_sdkx").optString("value"));
                            }

                            if (Flags.optJSONObject("show_banner") != null) {
                                adConfig.setShowBanner(Flags.optJSONObject("show_banner").optString("value"));
                            }
                            if (Flags.optJSONObject("show_reward") != null) {
                                adConfig.setShowReward(Flags.optJSONObject("show_reward").optString("value"));
                            }
                            if (Flags.optJSONObject("appopen_sequence_sdkx") != null) {
                                adConfig.setAppOpenAdsSequence(Flags.optJSONObject("appopen_sequence_sdkx").optString("value"));
                            }
                            if (Flags.optJSONObject("google_native") != null) {
                                adConfig.setGoogleNativeId(Flags.optJSONObject("google_native").optString("value"));
                            }
                            if (Flags.optJSONObject("google_interstitial") != null) {
                                adConfig.setGoogleInterstitialId(Flags.optJSONObject("google_interstitial").optString("value"));
                            }
                            if (Flags.optJSONObject("google_reward") != null) {
                                adConfig.setGoogleReward(Flags.optJSONObject("google_reward").optString("value"));
                            }
                            if (Flags.optJSONObject("google_app_open") != null) {
                                adConfig.setGoogleAppOpenId(Flags.optJSONObject("google_app_open").optString("value"));
                            }
                            if (Flags.optJSONObject("facebook_native_banner") != null) {
                                adConfig.setFacebookNativeBanner(Flags.optJSONObject("facebook_native_banner").optString("value"));
                            }
                            if (Flags.optJSONObject("facebook_native") != null) {
                                adConfig.setFacebookNativeId(Flags.optJSONObject("facebook_native").optString("value"));
                            }
                            if (Flags.optJSONObject("facebook_interstitial") != null) {
                                adConfig.setFacebookInterstitialId(Flags.optJSONObject("facebook_interstitial").optString("value"));
                            }
                            if (Flags.optJSONObject("unity_game_id") != null) {
                                adConfig.setUnityGameId(Flags.optJSONObject("unity_game_id").optString("value"));
                            }
                            // Runs after google_app_open so it can override it: "0" replaces the
                            // server's app-open ID with the bundled resource ID, and any other
                            // value keeps the ID read above; for example, "0" with google_app_open
                            // "X" ends with the resource ID.
                            if (Flags.optJSONObject("google_app_open_check") != null) {

                                if (Flags.optJSONObject("google_app_open_check").optString("value").equals("0")) {
                                    adConfig.setGoogleAppOpenId(getResources().getString(R.string.admob_app_open_id));
                                } else {
                                    adConfig.setGoogleAppOpenId(adConfig.getGoogleAppOpenId());
                                }

                            }
                            // The game-ID check follows the same rule: "0" restores the bundled
                            // resource ID, and anything else keeps the server's ID.
                            if (Flags.optJSONObject("unity_game_id_check") != null) {

                                if (Flags.optJSONObject("unity_game_id_check").optString("value").equals("0")) {
                                    adConfig.setUnityGameId(getResources().getString(R.string.unity_game_id));
                                } else {
                                    adConfig.setUnityGameId(adConfig.getUnityGameId());
                                }
                            }

                            if (Flags.optJSONObject("app_version_code") != null) {
                                adConfig.setAppVersionCode(Flags.optJSONObject("app_version_code").optInt("value"));
                            }

                            // Only the exact string "1" later triggers RatingPrompt.init in
                            // onPostExecute.
                            if (Flags.optJSONObject("is_preload_ads") != null) {
                                adConfig.setIsPreloadAds(Flags.optJSONObject("is_preload_ads").optString("value"));
                            }

                            // Stored as the raw string without parsing, and only in preferences,
                            // not in the AdConfig.
                            if (Flags.optJSONObject("live_user_range") != null) {
                                String string = Flags.optJSONObject("live_user_range").optString("value");
                                PrefsHelper.putString(SplashActivity.this, PrefKeys.userCountRange, string);
                            }
                            // Like skip_login below, this goes to preferences only; a missing
                            // "value" stores 0.
                            if (Flags.optJSONObject("is_webrtc") != null) {
                                int int_value = Flags.optJSONObject("is_webrtc").optInt("value");
                                PrefsHelper.putInt(SplashActivity.this, AdManager.IS_WEBRTC_KEY, int_value);
                            }
                            // Kept both in the config and in preferences under
                            // AdManager.SHOW_RATE_SCREEN_KEY.
                            if (Flags.optJSONObject("show_rate_screen") != null) {
                                int int_value = Flags.optJSONObject("show_rate_screen").optInt("value");
                                adConfig.setShowRateScreen(int_value);
                                PrefsHelper.putInt(getApplicationContext(), AdManager.SHOW_RATE_SCREEN_KEY, int_value);
                            }
                            // The value is expected as "user:password", split on ':'. For example
                            // "u1:p1" gives username "u1" and password "p1"; without a ':' the password is empty.
                            if (Flags.optJSONObject("credential") != null) {
                                String string = Flags.optJSONObject("credential").optString("value");
                                PrefsHelper.putString(SplashActivity.this, AppConstants.CREDENTIAL_KEY, string);
                                // Reads back the string just stored, so the split sees the same
                                // text; split drops trailing empty parts, so "u1:p1:x" gives
                                // password "p1", and an empty value gives username "" and password
                                // "".
                                String[] credential = PrefsHelper.getString(SplashActivity.this, AppConstants.CREDENTIAL_KEY, "").split(":");
                                AppConstants.turnUsername = credential[0];
                                AppConstants.turnPassword = credential.length > 1 ? credential[1] : "";
                            }
                            if (Flags.optJSONObject("turn_server") != null) {
                                String string = Flags.optJSONObject("turn_server").optString("value");
                                PrefsHelper.putString(SplashActivity.this, AppConstants.TURN_SERVER_KEY, string);
                                // The static field is refreshed from the preference right after it
                                // is written, so it ends up equal to the server string.
                                AppConstants.turnServer = PrefsHelper.getString(SplashActivity.this, AppConstants.TURN_SERVER_KEY, "");
                            }
                            if (Flags.optJSONObject("skip_login") != null) {
                                int int_value = Flags.optJSONObject("skip_login").optInt("value");
                                PrefsHelper.putInt(getApplicationContext(), AdManager.SKIP_LOGIN_KEY, int_value);
                            }
                            if (Flags.optJSONObject("ads_oncall_start") != null) {
                                adConfig.setAdsOnCallStart(Flags.optJSONObject("ads_oncall_start").optInt("value"));
                            }
                            if (Flags.optJSONObject("ads_oncall_end") != null) {
                                adConfig.setAdsOnCallEnd(Flags.optJSONObject("ads_oncall_end").optInt("value"));
                            }
                        }

                        // An empty Popup_Ads or Trending_Apps array is treated like a missing one
                        // and leaves that field unset.
                        if (json.optJSONArray("Popup_Ads") != null && json.optJSONArray("Popup_Ads").length() > 0) {
                            adConfig.setPopupAds(json.optJSONArray("Popup_Ads"));
                        }
                        if (json.optJSONArray("Trending_Apps") != null && json.optJSONArray("Trending_Apps").length() > 0) {
                            adConfig.setTrendingApps(json.optJSONArray("Trending_Apps"));
                        }

                        Log.e("SplashActivity", "Done Responce");
                        // The config is published only after the whole response parses. A
                        // JSONException leaves it unset and sends the flow to useDefaultAds.
                        AdManager.setAdConfig(adConfig, getApplicationContext());
                        // success becomes true only here, after setAdConfig has returned.
                        success = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        success = false;
                    }

                } else {
                    success = false;
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
                success = false;
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
            // The result is always null; the outcome reaches onPostExecute through success.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the main thread once doInBackground returns.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.e("SplashActivity", "onPostExecute: ");
            if (success) {

                // The config was already published in doInBackground, so this follows the same
                // order as useDefaultAds.
                AdManager.initAppOpenAd();

                // These five stored ad counters are reset to 0 on both outcomes of the task.
                PrefsHelper.putInt(activity, "Pre_Load_FullscreenAdPosition", 0);
                PrefsHelper.putInt(activity, "FullscreenAdPriority", 0);
                PrefsHelper.putInt(activity, "FullscreenAdPosition", 0);
                PrefsHelper.putInt(activity, "NativeAdPosition", 0);
                PrefsHelper.putInt(activity, "FullScreenShowOnStart", 0);

                // The null checks cover a config that is still unset; only the value "1"
                // initializes RatingPrompt.
                if (AdManager.getConfig() != null && AdManager.getConfig().getIsPreloadAds() != null && AdManager.getConfig().getIsPreloadAds().equals("1"))
                    RatingPrompt.init(SplashActivity.this);

                // Goes through the update test instead of navigating directly.
                goToNextScreen();
            } else {
                // api call issue.
                useDefaultAds();
            }
        }
    }

    /**
     * Implemented in native-lib; its returned string is passed to ApiManager in onCreate.
     */
    public native String stringFromJNI();

    static {
        // Runs once when the class is initialized, before onCreate; if the library cannot be
        // loaded, UnsatisfiedLinkError propagates and the activity cannot start.
        System.loadLibrary("native-lib");
    }
}
