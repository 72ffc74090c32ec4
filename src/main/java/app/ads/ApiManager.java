/*
 * Fetches a remote ad configuration and a list of web banner and native ads on background
 * AsyncTasks, then reports the result to listener callbacks on the main thread. saveDecodedValue
 * must run before requestAdConfig, because it stores the API host under baseUrlKey and
 * AdConfigTask builds its URL from that preference. AdConfigTask sends the Base64-encoded package
 * name, country, device id and version code, parses the "Flags" object into an AdConfig, hands it
 * to AdManager.setAdConfig and resets stored ad position counters. BannerNativeTask reads the
 * web_ads_json URL back through AdManager.getConfig, so it needs a config to be set first, and
 * fills AdCache's static lists. When the network is up but a task produces nothing, control moves
 * on through AdLogger.moveToNextScreen instead of the listener.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import elratec.AdLogger;
import elratec.AdManager;
import elratec.DefaultValues;
import elratec.PrefsHelper;

import webads.AdCache;
import galvevel.RatingPrompt;
import adconfig.AdConfig;
import admodel.AdItem;
import admodel.BannerAd;
import admodel.FlagsResponse;

import com.velverel.randomvideo.livevideochat.R;
import com.google.gson.Gson;
import com.loopj.android.http.HttpGet;

import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.impl.client.BasicResponseHandler;
import cz.msebera.android.httpclient.impl.client.HttpClients;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager {

    /**
     * Base64 of the English country name, rewritten on every AdConfigTask run; it is static, so
     * all instances share the last value.
     */
    public static String encodedCountry;
    /**
     * Preference key that links saveDecodedValue, which writes the decoded host, to AdConfigTask,
     * which reads it as the URL prefix.
     */
    public String baseUrlKey = "APIBASEURL";
    public String jsonUrl = "APIJSONURL";
    /**
     * Captured by each AdConfigTask when requestAdConfig runs; onPostExecute calls it without a
     * null check, so set it first.
     */
    public ConfigListener listener;

    public BannerNativeListener nativeListener;


    /**
     * Called from AdConfigTask.onPostExecute on the main thread. onShowAds comes just before
     * onSuccess when app_open_onstart is above zero, and onFailure comes only when there is no
     * network at post time.
     */
    public interface ConfigListener {
        public void onSuccess(Activity activity);

        public void onFailure(Activity activity);

        public void onShowAds(Activity activity);
    }

    /**
     * onSuccess fires only when at least one banner or native entry was cached, and onFailure only
     * when offline at post time; otherwise neither is called.
     */
    public interface BannerNativeListener {

        void onSuccess(Activity activity);

        void onFailure(Activity activity);
    }

    public void initialize(Context context) {
    }

    /**
     * NO_WRAP keeps line breaks out of the Base64 output that goes into the query string. The
     * bytes use the platform default charset, and a null argument throws before encoding.
     */
    public String encodePackageName(String packageName) {
        String endValue = "";
        String enc = Base64.encodeToString(packageName.getBytes(), Base64.NO_WRAP);
        return enc != null ? enc : endValue;
    }

    /**
     * Example: version code 12 arrives as "12" and encodes to "MTI=", which URLEncoder later turns
     * into "MTI%3D" in the request.
     */
    public String encodeAppVersion(String appVersion) {
        String endValue = "";
        String enc = Base64.encodeToString(appVersion.getBytes(), Base64.NO_WRAP);
        return enc != null ? enc : endValue;
    }

    public String encodeCountry(String country) {
        String endValue = "";
        String enc = Base64.encodeToString(country.getBytes(), Base64.NO_WRAP);
        return enc != null ? enc : endValue;
    }

    public void setListener(ConfigListener listener) {
        this.listener = listener;
    }

    /**
     * Affects only later requestBannerAndNativeAds calls; a task that has already started keeps
     * the listener it was given.
     */
    public void setNativeListener(BannerNativeListener listener) {
        this.nativeListener = listener;
    }

    /**
     * Each call creates and starts a fresh task with its own HttpClient; an AsyncTask instance
     * cannot be executed twice.
     */
    public void requestBannerAndNativeAds(Activity context) {
        new BannerNativeTask(context, nativeListener).execute();
    }

    public void requestAdConfig(Activity context) {
        new AdConfigTask(context, listener).execute();
    }

    public String encodeDeviceId(String deviceId) {
        String endValue = "";
        String enc = Base64.encodeToString(deviceId.getBytes(), Base64.NO_WRAP);
        return enc != null ? enc : endValue;
    }

    /**
     * Keeps the characters at odd indexes 1, 3, 5 and so on, Base64-decodes them and stores the
     * UTF-8 text under baseUrlKey. Example: "xaybzc" keeps "abc". Null or empty input leaves the
     * preference unchanged, and text that is not valid Base64 makes Base64.decode throw
     * IllegalArgumentException, which is not caught here.
     */
    public void saveDecodedValue(Context context, String baseurl) {
        if (baseurl != null && baseurl.length() > 0) {
            // Keep every second character, then Base64-decode the result
            StringBuilder str = new StringBuilder();
            for (int i = 0; i < baseurl.length(); i++) {
                if (i % 2 != 0) {
                    str.append(baseurl.charAt(i));
                }
            }
            // A one-character input has no odd index, so nothing is stored.
            if (str.toString() != null && str.toString().length() > 0) {
                byte[] valueDecoded = Base64.decode(str.toString(), Base64.DEFAULT);
                String dataUrl = "";
                try {
                    dataUrl = new String(valueDecoded, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Overwrites any host stored earlier, so the latest call wins.
                PrefsHelper.putString(context, baseUrlKey, dataUrl);
            }
        }
    }

    /**
     * Loads banner and native ads from the URL in the saved config. hasNative becomes true only
     * after at least one banner or native entry has been parsed.
     */
    private class BannerNativeTask extends AsyncTask<String, Void, Void> {

        /**
         * Created when the task is constructed, on the calling thread, and used once in
         * doInBackground.
         */
        private HttpClient httpClient = HttpClients.createDefault();
        private Activity activity;
        private BannerNativeListener listener;
        /**
         * Stays false when offline, when the config or URL is missing, or when an exception occurs
         * before the first entry is parsed.
         */
        private boolean hasNative;

        public BannerNativeTask(Activity activity, BannerNativeListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread and ignores urls; the endpoint comes from the current AdConfig.
         * Any exception is logged and swallowed, so onPostExecute still runs and decides from
         * hasNative and the AdCache lists.
         */
        @Override
        public Void doInBackground(String... urls) {
            if (AdLogger.isNetworkConnected(activity)) {
                try {
                    AdConfig adConfigModel = AdManager.getConfig();

                    if (adConfigModel != null) {
                        if (AdManager.getConfig().getWebAdsJson() != null && !AdManager.getConfig().getWebAdsJson().equals("")) {
                            HttpRequestBase httpget = new HttpGet(AdManager.getConfig().getWebAdsJson());

                            RequestConfig.Builder requestBuilder = RequestConfig.custom();
                            // Both builder lines set one redirect. The connection request timeout
                            // bounds the wait for a pooled connection and the socket timeout
                            // bounds read inactivity, each 30 seconds.
                            requestBuilder = requestBuilder.setConnectionRequestTimeout(30000).setMaxRedirects(1);
                            requestBuilder = requestBuilder.setSocketTimeout(30000).setMaxRedirects(1);
                            httpget.setConfig(requestBuilder.build());

                            BasicResponseHandler responseHandler = new BasicResponseHandler();
                            // BasicResponseHandler returns the body for a status below 300 and
                            // throws HttpResponseException otherwise, which ends up in the catch
                            // below.
                            String response = httpClient.execute(httpget, responseHandler);

                            // The Gson result serves only as a gate: a body that Gson maps to
                            // null, such as an empty one, leaves AdCache untouched, and malformed
                            // JSON throws into the catch.
                            FlagsResponse flagsResponse = new Gson().fromJson(response, FlagsResponse.class);
                            if (flagsResponse != null) {
                                // Both lists are replaced before parsing, so entries from an
                                // earlier run are dropped even if this response has none.
                                AdCache.banners = new ArrayList<>();
                                AdCache.webAds = new ArrayList<>();

                                JSONObject webAdsJson = new JSONObject(response);

                                // optJSONArray returns null when the key is absent; that
                                // list is then skipped and the other one still read.
                                JSONArray banners = webAdsJson.optJSONArray("banner");
                                for (int i = 0; banners != null && i < banners.length(); i++) {

                                    // Each banner element is stored as its string form, and each
                                    // one sets the flag.
                                    AdCache.banners.add(new BannerAd(banners.getString(i)));
                                    hasNative = true;

                                }

                                JSONArray ads = webAdsJson.optJSONArray("Native");
                                for (int i = 0; ads != null && i < ads.length(); i++) {
                                    // An element that is not an object gives null here, and the
                                    // next call throws into the catch below; entries added before
                                    // it stay in the lists.
                                    JSONObject jsonAd = ads.optJSONObject(i);
                                    // optString returns an empty string for a missing key, so an
                                    // incomplete entry is still added.
                                    String title1 = jsonAd.optString("title1");
                                    String title2 = jsonAd.optString("title2");
                                    String icon = jsonAd.optString("icon");
                                    String image = jsonAd.optString("image");
                                    String btn_title = jsonAd.optString("btnTitle");
                                    AdCache.webAds.add(new AdItem(title1, title2, icon, image, btn_title));
                                    // Any banner or native entry sets the flag.
                                    hasNative = true;
                                }
                            } else {
                                hasNative = false;
                            }

                        } else {
                            hasNative = false;
                        }
                    } else {
                        hasNative = false;
                    }
                } catch (Exception ex) {
                    // The error is only logged; the lists may be left partly filled, and hasNative
                    // keeps whatever value it had reached.
                    Log.e("ApiManage", "Ad list Exception: " + ex.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.e("ApiManage", "onPostExecute: ");
            if (AdLogger.isNetworkConnected(activity)) {
                // The short-circuit means the list sizes are read only after hasNative is true,
                // and by then the lists have been assigned.
                if (hasNative && (AdCache.banners.size() != 0 || AdCache.webAds.size() != 0)) {
                    listener.onSuccess(activity);
                } else {
                    proceedWithoutAds(activity);
                }
            } else {
                listener.onFailure(activity);
            }
        }
    }

    /**
     * Builds the config request from device data, turns the "Flags" response into an AdConfig
     * stored through AdManager, and reports through ConfigListener; success carries the outcome
     * from doInBackground to onPostExecute.
     */
    private class AdConfigTask extends AsyncTask<String, Void, Void> {

        private HttpClient httpClient = HttpClients.createDefault();
        private Activity activity;
        private ConfigListener listener;
        /**
         * Set to true only after parsing and storing succeed; every handled failure sets it to
         * false.
         */
        private boolean success;

        public AdConfigTask(Activity activity, ConfigListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(String... urls) {
            // Offline returns early with success still false; onPostExecute checks the network
            // again and normally calls onFailure.
            if (!AdLogger.isNetworkConnected(activity)) return null;
            try {
                Log.e("ApiManage", "Api Call: start");
                String countryCode = "";
                String countryName = "";
                TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                // An ISO code such as "us" is upper-cased to "US" and named "United States" in
                // English. Without a network country the name stays empty, and that is what gets
                // encoded.
                countryCode = tm.getNetworkCountryIso();
                if (countryCode != null && !countryCode.isEmpty()) {
                    countryCode = countryCode.toUpperCase();
                    countryName = new Locale("", countryCode).getDisplayCountry(Locale.ENGLISH);//printing in english
                    Log.d("Country Code", countryCode);
                    Log.d("Country Name", countryName);
                }

                String packageName = activity.getPackageName();
                String encodedPackageName = encodePackageName(packageName);
                // The device id is sent only in encoded form.
                String deviceId = AdLogger.getDeviceId(activity.getApplicationContext());

                deviceId = encodeDeviceId(deviceId);

                int appVersion = AdLogger.getVersionCode(activity.getApplicationContext());
                // The int version code becomes decimal text before encoding, so 12 becomes "12".
                String versionCode = "" + appVersion;
                versionCode = encodeAppVersion(versionCode);

                // Written to the static field, so other code can read the encoded country after
                // this point.
                encodedCountry = encodeCountry(countryName);

                // The host comes from the preference saved by saveDecodedValue, so that method
                // must run first. Otherwise the prefix is empty and the request fails with an
                // exception.
                // The Base64 values are URL-encoded, so a '+' in them is not read as a space.
                HttpRequestBase httpget = new HttpGet(PrefsHelper.getString(activity.getApplicationContext(), baseUrlKey, "") + activity.getResources().getString(R.string.adSecondHalfUrl) + URLEncoder.encode(encodedPackageName, "UTF-8") + "&country=" + URLEncoder.encode(encodedCountry, "UTF-8") +
                        "&device_id=" + URLEncoder.encode(deviceId, "UTF-8") + "&app_version=" + URLEncoder.encode(versionCode, "UTF-8"));

                RequestConfig.Builder requestBuilder = RequestConfig.custom();
                // Same timeout scheme as the banner request, but with 60 seconds for each timeout.
                requestBuilder = requestBuilder.setConnectionRequestTimeout(60000).setMaxRedirects(1);
                requestBuilder = requestBuilder.setSocketTimeout(60000).setMaxRedirects(1);
                httpget.setConfig(requestBuilder.build());

                BasicResponseHandler responseHandler = new BasicResponseHandler();
                // A status of 300 or above throws HttpResponseException, a
                // ClientProtocolException, which is caught below and sets success to false.
                String response = httpClient.execute(httpget, responseHandler);
                // Bodies without a non-empty Flags object skip parsing and set success to false,
                // so no config is stored.
                if (hasFlags(response)) {
                    try {
                        JSONObject adConfig = new JSONObject(response);

                        AdConfig model = new AdConfig();

                        // hasFlags has already confirmed this object exists and is not empty, so
                        // the null check below always passes on this path.
                        JSONObject flags = adConfig.optJSONObject("Flags");

                        if (flags != null) {

                            // Each flag is optional and is read as an object holding "value". A
                            // missing or non-object flag is skipped and leaves the AdConfig
                            // default, and a missing "value" gives 0 from optInt or an empty
                            // string from optString.
                            if (flags.optJSONObject("ads_priority") != null)
                                model.setAdsPriority(flags.optJSONObject("ads_priority").optInt("value"));

                            if (flags.optJSONObject("google_banner") != null)
                                model.setGoogleBannerId(flags.optJSONObject("google_banner").optString("value"));

                            if (flags.optJSONObject("show_rate") != null)
                                model.setShowRate(flags.optJSONObject("show_rate").optInt("value"));

                            if (flags.optJSONObject("ads_sequence_new_w") != null)
                                model.setFullscreenAdSequence(flags.optJSONObject("ads_sequence_new_w").optString("value"));

                            if (flags.optJSONObject("is_update") != null)
                                model.setIsUpdate(flags.optJSONObject("is_update").optInt("value"));

                            if (flags.optJSONObject("show_native_new") != null)
                                model.setNativeSequence(flags.optJSONObject("show_native_new").optString("value"));

                            if (flags.optJSONObject("show_banner_new") != null)
                                model.setShowBanner(flags.optJSONObject("show_banner_new").optString("value"));

                            if (flags.optJSONObject("show_reward") != null)
                                model.setShowReward(flags.optJSONObject("show_reward").optString("value"));

                            if (flags.optJSONObject("app_open") != null)
                                model.setAppOpen(flags.optJSONObject("app_open").optString("value"));

                            if (flags.optJSONObject("google_native") != null)
                                model.setGoogleNativeId(flags.optJSONObject("google_native").optString("value"));

                            if (flags.optJSONObject("google_interstitial") != null)
                                model.setGoogleInterstitialId(flags.optJSONObject("google_interstitial").optString("value"));

                            if (flags.optJSONObject("google_reward") != null)
                                model.setGoogleReward(flags.optJSONObject("google_reward").optString("value"));

                            if (flags.optJSONObject("google_app_open") != null)
                                model.setGoogleAppOpenId(flags.optJSONObject("google_app_open").optString("value"));

                            if (flags.optJSONObject("facebook_native_banner") != null)
                                model.setFacebookNativeBanner(flags.optJSONObject("facebook_native_banner").optString("value"));

                            if (flags.optJSONObject("facebook_native") != null)
                                model.setFacebookNativeId(flags.optJSONObject("facebook_native").optString("value"));

                            if (flags.optJSONObject("facebook_interstitial") != null)
                                model.setFacebookInterstitialId(flags.optJSONObject("facebook_interstitial").optString("value"));

                            if (flags.optJSONObject("app_version_code") != null)
                                model.setAppVersionCode(flags.optJSONObject("app_version_code").optInt("value"));

                            if (flags.optJSONObject("is_preload_ads") != null)
                                model.setIsPreloadAds(flags.optJSONObject("is_preload_ads").optString("value"));

                            if (flags.optJSONObject("is_adslog") != null)
                                model.setIsAdsLog(flags.optJSONObject("is_adslog").optString("value"));

                            if (flags.optJSONObject("is_ads_onback") != null)
                                model.setIsAdsOnBack(flags.optJSONObject("is_ads_onback").optInt("value"));

                            if (flags.optJSONObject("app_open_onstart") != null)
                                model.setAppOpenOnStart(flags.optJSONObject("app_open_onstart").optInt("value"));

                            if (flags.optJSONObject("is_app_open_fail") != null)
                                model.setIsAppOpenFail(flags.optJSONObject("is_app_open_fail").optString("value"));

                            // The app-open runtime state is cleared on every freshly parsed
                            // config, whatever the flags say.
                            model.setAppOpenLoading(false);
                            model.setAppOpenLoaded(false);
                            model.setAppOpenShowing(false);

                            if (flags.optJSONObject("is_interstitial_fail") != null)
                                model.setIsInterstitialFail(flags.optJSONObject("is_interstitial_fail").optString("value"));
                            if (flags.optJSONObject("is_native_fail") != null)
                                model.setIsNativeFail(flags.optJSONObject("is_native_fail").optString("value"));
                            if (flags.optJSONObject("native_priority") != null)
                                model.setNativeAdPriority(flags.optJSONObject("native_priority").optInt("value"));

                            if (flags.optJSONObject("is_banner_fail") != null)
                                model.setIsBannerFail(flags.optJSONObject("is_banner_fail").optString("value"));
                            if (flags.optJSONObject("banner_priority") != null)
                                model.setBannerAdPriority(flags.optJSONObject("banner_priority").optInt("value"));

                            if (flags.optJSONObject("appopen_ads_sequence_new") != null)
                                model.setAppOpenAdsSequence(flags.optJSONObject("appopen_ads_sequence_new").optString("value"));

                            if (flags.optJSONObject("is_inreview") != null)
                                model.setIsInReview(flags.optJSONObject("is_inreview").optInt("value"));


                            if (flags.optJSONObject("is_preload_native_ads") != null)
                                model.setNativeAdFlag(flags.optJSONObject("is_preload_native_ads").optInt("value"));

                            if (flags.optJSONObject("is_show_extra_native") != null)
                                model.setIsShowExtraNative(flags.optJSONObject("is_show_extra_native").optString("value"));
                            if (flags.optJSONObject("native_button_color") != null)
                                model.setButtonColor(flags.optJSONObject("native_button_color").optString("value"));
                            // Unlike most flags, an absent background colour is set explicitly to
                            // "0" instead of keeping the model default.
                            model.setBackgroundColor(flags.optJSONObject("native_background_color") != null ? flags.optJSONObject("native_background_color").optString("value") : "0");

                            if (flags.optJSONObject("hide_navigation_menu") != null)
                                model.setHideNavigationMenu(flags.optJSONObject("hide_navigation_menu").optInt("value"));

                            if (flags.optJSONObject("native_ad_list_pos") != null)
                                model.setNativeAdListPos(flags.optJSONObject("native_ad_list_pos").optInt("value"));

                            if (flags.optJSONObject("is_preload_banner_ads") != null)
                                model.setIsPreloadBannerAds(flags.optJSONObject("is_preload_banner_ads").optInt("value"));

                            if (flags.optJSONObject("app_open_on_settings") != null)
                                model.setAppOpenOnSettings(flags.optJSONObject("app_open_on_settings").optInt("value"));

                            if (flags.optJSONObject("web_url") != null)
                                model.setWebUrl(flags.optJSONObject("web_url").optString("value"));

                            if (flags.optJSONObject("web_ads_json") != null)
                                model.setWebAdsJson(flags.optJSONObject("web_ads_json").optString("value"));

                            // This block must stay after ads_priority and is_ads_onback, because a
                            // positive value overrides them. Example: 30 sets the click interval
                            // to 30, priority to 1 and on-back to 1; 0 only sets the interval to
                            // 0.
                            if (flags.optJSONObject("interstitial_ad_time") != null) {
                                int interstitialAdTime = flags.optJSONObject("interstitial_ad_time").optInt("value");
                                model.setClickInterval(interstitialAdTime);
                                if (interstitialAdTime > 0) {
                                    model.setAdsPriority(1);
                                    model.setIsAdsOnBack(1);
                                }
                            }

                            if (flags.optJSONObject("native_request") != null)
                                model.setAdRequestInterval(flags.optJSONObject("native_request").optInt("value"));

                            if (flags.optJSONObject("skip_ad_time") != null)
                                model.setWebAdTimerSeconds(flags.optJSONObject("skip_ad_time").optInt("value"));

                            // This flag is kept out of the model and goes straight to preferences
                            // under AdManager.IS_WEBRTC_KEY.
                            if (flags.optJSONObject("is_webrtc_new") != null) {
                                int is_webrtc_new = flags.optJSONObject("is_webrtc_new").optInt("value");
                                PrefsHelper.putInt(activity, AdManager.IS_WEBRTC_KEY, is_webrtc_new);
                            }

                            // Stored both in the model and in preferences, so it survives outside
                            // the current config object.
                            if (flags.optJSONObject("show_rate_screen") != null) {
                                int shown = flags.optJSONObject("show_rate_screen").optInt("value");
                                model.setShowRateScreen(shown);
                                PrefsHelper.putInt(activity, AdManager.SHOW_RATE_SCREEN_KEY, shown);
                            }

                            if (flags.optJSONObject("ads_oncall_start") != null)
                                model.setAdsOnCallStart(flags.optJSONObject("ads_oncall_start").optInt("value"));
                            if (flags.optJSONObject("ads_oncall_end") != null)
                                model.setAdsOnCallEnd(flags.optJSONObject("ads_oncall_end").optInt("value"));

                            if (flags.optJSONObject("is_advice_button_show") != null)
                                model.setIsAdviceButtonShow(flags.optJSONObject("is_advice_button_show").optInt("value"));

                            if (flags.optJSONObject("native_bottom_padding") != null)
                                model.setNativeBottomPadding(flags.optJSONObject("native_bottom_padding").optInt("value"));

                            if (flags.optJSONObject("skip_login") != null)
                                model.setProfileScreenCount(flags.optJSONObject("skip_login").optInt("value"));

                            if (flags.optJSONObject("skip_login_onetime") != null)
                                model.setProfileRepeatFlag(flags.optJSONObject("skip_login_onetime").optInt("value"));

                            if (flags.optJSONObject("is_chrome_view") != null)
                                model.setIsChromeView(flags.optJSONObject("is_chrome_view").optInt("value"));

                            if (flags.optJSONObject("show_blurview") != null)
                                model.setShowBlurView(flags.optJSONObject("show_blurview").optInt("value"));


                            if (flags.optJSONObject("skip_ext_call_screen") != null)
                                model.setSkipExtCallScreen(flags.optJSONObject("skip_ext_call_screen").optInt("value"));

                            if (flags.optJSONObject("call_sequence") != null)
                                model.setCallSequence(flags.optJSONObject("call_sequence").optString("value"));
                        }

                        Log.e("ApiManage", "Done Responce");
                        // The model is stored before the review check, so applyDefaultSettings
                        // runs after the parsed config is already in place.
                        AdManager.setAdConfig(model, activity.getApplicationContext());

                        // Only the exact value 33 triggers the defaults; any other value, positive
                        // or not, does nothing here.
                        if (model.getIsInReview() > 0 && model.getIsInReview() == 33){
                            Log.e("ApiManage", "Is_inreview true -> setDefaultValue");
                            DefaultValues.applyDefaultSettings();
                        }

                        success = true;
                    } catch (JSONException jsonEx) {
                        jsonEx.printStackTrace();
                        success = false;
                        Log.e("ApiManage", "Api Call Exception: JSONException");
                    }
                } else {
                    success = false;
                }


            } catch (ClientProtocolException cpe) {
                cpe.printStackTrace();
                success = false;
                Log.e("ApiManage", "Api Call Exception: ClientProtocolException");
            } catch (IOException ioe) {
                ioe.printStackTrace();
                success = false;
                Log.e("ApiManage", "Api Call Exception: IOException");
            }
            return null;
        }

        /**
         * True only when the body parses as a JSON object with a non-empty "Flags" object.
         * Example: {"Flags":{}} gives false, while {"Flags":{"x":{}}} gives true; null, empty,
         * "[]", arrays and malformed text give false, with parse errors swallowed.
         */
        public boolean hasFlags(String json) {
            boolean hasFlag = false;
            if (json != null && json.length() > 0 && !json.equals("[]")) {
                try {
                    JSONObject jobject = new JSONObject(json);
                    if (jobject.optJSONObject("Flags") != null && jobject.optJSONObject("Flags").length() > 0) {
                        hasFlag = true;
                    }
                } catch (JSONException e) {

                }
            }
            return hasFlag;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.e("ApiManage", "onPostExecute: ");
            if (AdLogger.isNetworkConnected(activity)) {
                if (success) {
                    PrefsHelper.putInt(activity, "AdRequestPosition", 0);
                    PrefsHelper.putInt(activity, "AdPostionOnFullscreenBackpress", 0);
                    PrefsHelper.putInt(activity, "FullscreenPreLoadAdPositionOnBackpress", 0);
                    PrefsHelper.putInt(activity, "InterstitialPreLoadAdPosition", 0);
                    PrefsHelper.putInt(activity, "InterstitialAdPriority", 0);
                    PrefsHelper.putInt(activity, "BannerAdPriority", 0);
                    PrefsHelper.putInt(activity, "NativeAdPriority", 0);
                    PrefsHelper.putInt(activity, "InterstitialAdPosition", 0);
                    PrefsHelper.putInt(activity, "GoogleAppOpenAdPosition", 0);
                    PrefsHelper.putInt(activity, "RewardedAdPosition", 0);
                    PrefsHelper.putInt(activity, "NativeAdPosition", 0);
                    PrefsHelper.putInt(activity, "GoogleBannerAdPosition", 0);
                    AdManager.initAppOpenAd();
                    if (AdManager.getConfig() != null && AdManager.getConfig().getIsPreloadAds() != null && (AdManager.getConfig().getIsPreloadAds().equals("1") || AdManager.getConfig().getIsPreloadAds().equals("2")))
                        RatingPrompt.init(activity);
                    if (AdManager.getConfig() != null && AdManager.getConfig().getAppOpenOnStart() > 0)
                        listener.onShowAds(activity);
                    listener.onSuccess(activity);
                } else {
                    // On failure with network present, an all-zero default config is saved and the
                    // flow continues through AdLogger.moveToNextScreen; the listener is not called.
                    applyDefaultAds(activity);
                }
            } else {
                // Offline at post time: no config is stored or reset here, and the listener
                // decides what happens next.
                listener.onFailure(activity);
            }

        }
    }

    /**
     * Resets eight of the twelve counters cleared on success, while the others keep their stored
     * values. It then stores an AdConfig whose listed fields are "0", 0 or false; fields not
     * listed keep the AdConfig defaults.
     */
    private void applyDefaultAds(Activity activity) {
        PrefsHelper.putInt(activity, "FullscreenPreLoadAdPositionOnBackpress", 0);
        PrefsHelper.putInt(activity, "AdPostionOnFullscreenBackpress", 0);
        PrefsHelper.putInt(activity, "InterstitialAdPriority", 0);
        PrefsHelper.putInt(activity, "BannerAdPriority", 0);
        PrefsHelper.putInt(activity, "NativeAdPriority", 0);
        PrefsHelper.putInt(activity, "InterstitialAdPosition", 0);
        PrefsHelper.putInt(activity, "NativeAdPosition", 0);
        PrefsHelper.putInt(activity, "GoogleBannerAdPosition", 0);

        AdConfig adConfigModel = new AdConfig();
        adConfigModel.setAdsPriority(0);
        adConfigModel.setNativeAdPriority(0);
        adConfigModel.setBannerAdPriority(0);
        adConfigModel.setFullscreenAdSequence("0");
        adConfigModel.setAppOpenAdsSequence("0");
        adConfigModel.setAppOpen("0");
        adConfigModel.setNativeSequence("0");
        adConfigModel.setShowBanner("0");
        adConfigModel.setShowReward("0");
        adConfigModel.setIsPreloadAds("0");
        adConfigModel.setIsAdsOnBack(0);
        adConfigModel.setAppOpenOnStart(0);
        adConfigModel.setIsAppOpenFail("0");
        adConfigModel.setIsInterstitialFail("0");
        adConfigModel.setIsNativeFail("0");
        adConfigModel.setIsBannerFail("0");
        adConfigModel.setNativeAdFlag(0);
        adConfigModel.setBackgroundColor("0");
        adConfigModel.setButtonColor("0");
        adConfigModel.setIsShowExtraNative("0");
        adConfigModel.setIsPreloadBannerAds(0);
        adConfigModel.setGoogleBannerId("0");
        adConfigModel.setGoogleNativeId("0");
        adConfigModel.setGoogleInterstitialId("0");
        adConfigModel.setGoogleReward("0");
        adConfigModel.setGoogleAppOpenId("0");
        adConfigModel.setFacebookNativeBanner("0");
        adConfigModel.setFacebookNativeId("0");
        adConfigModel.setFacebookInterstitialId("0");
        adConfigModel.setNativeAdListPos(0);
        adConfigModel.setIsUpdate(0);
        adConfigModel.setAppVersionCode(0);
        adConfigModel.setShowRate(0);
        adConfigModel.setIsAdsLog("0");
        adConfigModel.setAppOpenLoading(false);
        adConfigModel.setAppOpenLoaded(false);
        adConfigModel.setAppOpenShowing(false);
        adConfigModel.setHideNavigationMenu(0);
        adConfigModel.setAppOpenOnSettings(0);
        // The config must be stored before moving on, so the next screen reads these defaults
        // instead of a missing config.
        AdManager.setAdConfig(adConfigModel, activity.getApplicationContext());
        AdLogger.moveToNextScreen(activity);
    }

    /**
     * Skips the banner/native listener completely and continues the screen flow directly.
     */
    private void proceedWithoutAds(Activity activity) {
        AdLogger.moveToNextScreen(activity);
    }
}
