/*
 * Resolves ad unit ids and hands out the next entry of comma-separated ad sequences, reading
 * remote values from AdManager.getConfig() and keeping every position and counter in PrefsHelper
 * under a fixed string key. The id getters pick local string resources or server config values by
 * comparing the adIdType token with AdSequence constant names; an "@"-separated list is then
 * narrowed to one id, at random or by a numeric suffix on the token. The sequence getters rotate
 * through a list and wrap to its start, and the should-show methods return true each time a stored
 * call count reaches a configured threshold. The mapped-id lookups read "key-value" pairs from
 * config. The fullscreen list is walked by four independent counters, and each preload reader only
 * returns what its matching next-preload method last stored.
 */
package elratec;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.velverel.randomvideo.livevideochat.R;

import java.util.Random;

import adconfig.AdConfig;
import adconfig.AdSequence;

/**
 * Stateless holder of static helpers: all state lives in AdManager's config and in PrefsHelper
 * preferences, so callers need nothing but a context and, for the id getters, a type token.
 */
public class AdIdManager {


    /**
     * @param strAdId ids separated by @
     * @return one of the given ids, picked at random
     */
    public static String pickRandomAdId(String strAdId, Activity context) {
        // Only a non-null string that splits into more than one piece is narrowed; null and single
        // ids come back unchanged. For example "a@b@c" gives three pieces and nextInt(3) returns
        // 0, 1 or 2. A leading "@" produces an empty first piece that can be chosen, while
        // trailing empty pieces are dropped by split.
        if (strAdId != null && strAdId.split("@").length > 1) {
            String[] idsArray = strAdId.split("@");
            Random rn = new Random();
            // nextInt(n) is in the range 0 to n-1, so the index is always inside the array.
            int answer = rn.nextInt(idsArray.length);
            strAdId = idsArray[answer];

        }
        return strAdId;
    }

    public static String pickRandomInterstitialId(String strAdId, Activity context) {
        // Same split-and-random-pick as pickRandomAdId, with a fresh Random on each call; the
        // context argument plays no part.
        if (strAdId != null && strAdId.split("@").length > 1) {
            String[] idsArray = strAdId.split("@");
            Random rn = new Random();
            int answer = rn.nextInt(idsArray.length);
            strAdId = idsArray[answer];

        }
        return strAdId;
    }

    public static String pickRandomServerId(String strAdId, Activity context) {
        // Identical to pickRandomAdId; the Facebook native getter routes its id through this
        // method.
        if (strAdId != null && strAdId.split("@").length > 1) {
            String[] idsArray = strAdId.split("@");
            Random rn = new Random();
            int answer = rn.nextInt(idsArray.length);
            strAdId = idsArray[answer];

        }
        return strAdId;
    }

    public static String pickRandomId(String strAdId, Activity context) {
        // Identical to pickRandomAdId; the Facebook native banner getter routes its id through
        // this method.
        if (strAdId != null && strAdId.split("@").length > 1) {
            String[] idsArray = strAdId.split("@");
            Random rn = new Random();
            int answer = rn.nextInt(idsArray.length);
            strAdId = idsArray[answer];

        }
        return strAdId;
    }

    //-----------------------------------------------------------------------------------------------------------------------------
    //                                          FACEBOOK LINE OF CODE
    //-----------------------------------------------------------------------------------------------------------------------------

    public static String getFacebookInterstitialAdId(Activity context, String adIdType) {
        // The token is matched exactly: the name of AdSequence.fs reads the server config, and the
        // name of AdSequence.f or any other value falls back to the local resource. adIdType must
        // be non-null because equals is called on it, and the config must be loaded before the
        // server branch runs. The chosen string, from either source, may hold several
        // "@"-separated ids and is narrowed at random.
        String strAdId = "";
        if (adIdType.equals(AdSequence.f.name())) {
            AdLogger.log("AdIDManage", "Ad ID Type:getFacebookInterstitialAdKeyID Local ID");
            strAdId = context.getResources().getString(R.string.facebookInterstitialID);
        } else if (adIdType.equals(AdSequence.fs.name())) {
            AdLogger.log("AdIDManage", "Ad ID Type:getFacebookInterstitialAdKeyID Server ID");
            strAdId = AdManager.getConfig().getFacebookInterstitialId();
        } else {
            AdLogger.log("AdIDManage", "Ad ID Type:getFacebookInterstitialAdKeyID Local ID");
            strAdId = context.getResources().getString(R.string.facebookInterstitialID);
        }


        return pickRandomInterstitialId(strAdId, context);

    }

    /**
     * all ids are seprated by @
     * <p>
     * if we have two ids then
     * it will pick one randomly from it
     *
     * @param context
     * @return the facebook native key
     */
    public static String getFacebookNativeAdId(Activity context, String adIdType) {
        // Same source rule as the interstitial getter, using the native resource and the config's
        // native id; the result goes through pickRandomServerId even when it came from the local
        // resource.
        String strAdId = "";

        if (adIdType.equals(AdSequence.f.name())) {
            AdLogger.log("AdIDManage", "Ad ID Type:getAdIDForFacebookNative Local ID");
            strAdId = context.getResources().getString(R.string.facebookNativeID);
        } else if (adIdType.equals(AdSequence.fs.name())) {
            AdLogger.log("AdIDManage", "Ad ID Type:getAdIDForFacebookNative Server ID");
            strAdId = AdManager.getConfig().getFacebookNativeId();
        } else {
            AdLogger.log("AdIDManage", "Ad ID Type:getAdIDForFacebookNative Local ID");
            strAdId = context.getResources().getString(R.string.facebookNativeID);
        }
        return pickRandomServerId(strAdId, context);
    }

    public static String getFacebookNativeBannerAdId(Activity context, String adIdType) {
        // Same source rule again, using the banner-native resource and config value, and narrowed
        // by pickRandomId.
        String strAdId = "";

        if (adIdType.equals(AdSequence.f.name())) {
            AdLogger.log("AdIDManage", "Ad ID Type:getAdIDForFacebookNativeBanner Local ID");
            strAdId = context.getResources().getString(R.string.facebookBannerNativeID);
        } else if (adIdType.equals(AdSequence.fs.name())) {
            AdLogger.log("AdIDManage", "Ad ID Type:getAdIDForFacebookNativeBanner Server ID");
            strAdId = AdManager.getConfig().getFacebookNativeBanner();
        } else {
            AdLogger.log("AdIDManage", "Ad ID Type:getAdIDForFacebookNativeBanner Local ID");
            strAdId = context.getResources().getString(R.string.facebookBannerNativeID);
        }
        return pickRandomId(strAdId, context);
    }


    /**
     * ----------------------------------------------------------------------------------------------------------------------------
     * GOOGLE ID LINE OF CODE
     * ----------------------------------------------------------------------------------------------------------------------------
     */

    public static String getGoogleInterstitialAdId(Activity context, String adIdType) {
        // Tokens that contain neither constant name return "" at once. Because the check uses
        // contains, suffixed tokens such as "g2" or "gs0" pass through to the index-based
        // selection below.
        String strAdId = null;
        if (!adIdType.contains(AdSequence.gs.name()) && !adIdType.contains(AdSequence.g.name())) {
            return "";
        }


        // Only the exact name of AdSequence.g reads the local resource. Every other accepted
        // token, including suffixed ones, uses the server value, and only when the config exists
        // and that value is non-empty; otherwise strAdId stays null and the method returns "".
        if (adIdType.equals(AdSequence.g.name())) {
            strAdId = context.getResources().getString(R.string.googleInterstitialID);
        } else if (AdManager.getConfig() != null && AdManager.getConfig().getGoogleInterstitialId() != null && AdManager.getConfig().getGoogleInterstitialId().length() > 0) {
            strAdId = AdManager.getConfig().getGoogleInterstitialId();
        }

        if (strAdId != null && strAdId.length() > 0) {
            String[] temp = strAdId.split("@");

            // With several ids, the token chooses one. The bare local name or the bare server name
            // gives the first id, and a name followed by a digit gives the id at that index. For
            // example, with "x@y@z" and token "gs1", the loop matches at i = 1 and returns "y".
            // The selection is logged through logSelectedAdType only on a successful return.
            if (temp != null && temp.length > 1) {
                for (int i = 0; i < temp.length; i++) {


                    if (adIdType.equals(AdSequence.g.name()) || adIdType.equals(AdSequence.g.name() + i)) {
                        if (adIdType.equals(AdSequence.g.name())) {
                            AdLogger.logSelectedAdType(context, AdSequence.g.name());
                        } else {
                            AdLogger.logSelectedAdType(context, AdSequence.g.name() + i);
                        }
                        return temp[i];
                    } else if (adIdType.equals(AdSequence.gs.name())) {
                        AdLogger.logSelectedAdType(context, AdSequence.gs.name());
                        return temp[i];
                    } else if (adIdType.equals(AdSequence.gs.name() + i)) {
                        AdLogger.logSelectedAdType(context, AdSequence.gs.name() + i);
                        return temp[i];
                    }

                }

                // No index matched the token's suffix; for example "gs5" against three ids falls
                // through to here.
                return "";
            } else if (temp != null && temp.length > 0) {
                if (adIdType.equals(AdSequence.g.name())) {
                    AdLogger.logSelectedAdType(context, AdSequence.g.name());
                } else {
                    AdLogger.logSelectedAdType(context, AdSequence.gs.name());
                }
                return temp[0];

            }
        }

        return "";
    }

    /**
     * Same token handling and index selection as the Google interstitial getter, reading the
     * banner resource or the config's banner id.
     */
    public static String getGoogleBannerAdId(Activity context, String adIdType) {
        String strAdId = null;
        if (!adIdType.contains(AdSequence.gs.name()) && !adIdType.contains(AdSequence.g.name())) {
            return "";
        }


        if (adIdType.equals(AdSequence.g.name())) {
            strAdId = context.getResources().getString(R.string.googleBannerID);
        } else if (AdManager.getConfig() != null && AdManager.getConfig().getGoogleBannerId() != null && AdManager.getConfig().getGoogleBannerId().length() > 0) {
            strAdId = AdManager.getConfig().getGoogleBannerId();
        }

        if (strAdId != null && strAdId.length() > 0) {
            String[] temp = strAdId.split("@");

            if (temp != null && temp.length > 1) {
                for (int i = 0; i < temp.length; i++) {


                    if (adIdType.equals(AdSequence.g.name()) || adIdType.equals(AdSequence.g.name() + i)) {
                        if (adIdType.equals(AdSequence.g.name())) {
                            AdLogger.logSelectedAdType(context, AdSequence.g.name());
                        } else {
                            AdLogger.logSelectedAdType(context, AdSequence.g.name() + i);
                        }
                        return temp[i];
                    } else if (adIdType.equals(AdSequence.gs.name())) {
                        AdLogger.logSelectedAdType(context, AdSequence.gs.name());
                        return temp[i];
                    } else if (adIdType.equals(AdSequence.gs.name() + i)) {
                        AdLogger.logSelectedAdType(context, AdSequence.gs.name() + i);
                        return temp[i];
                    }

                }
                return "";
            } else if (temp != null && temp.length > 0) {
                if (adIdType.equals(AdSequence.g.name())) {
                    AdLogger.logSelectedAdType(context, AdSequence.g.name());
                } else {
                    AdLogger.logSelectedAdType(context, AdSequence.gs.name());
                }
                return temp[0];

            }
        }

        return "";
    }

    /**
     * Same token handling and index selection as the Google interstitial getter, reading the
     * native resource or the config's native id.
     */
    public static String getGoogleNativeAdId(Activity context, String adIdType) {
        String strAdId = null;
        if (!adIdType.contains(AdSequence.gs.name()) && !adIdType.contains(AdSequence.g.name())) {
            return "";
        }


        if (adIdType.equals(AdSequence.g.name())) {
            strAdId = context.getResources().getString(R.string.googleNativeID);
        } else if (AdManager.getConfig() != null && AdManager.getConfig().getGoogleNativeId() != null && AdManager.getConfig().getGoogleNativeId().length() > 0) {
            strAdId = AdManager.getConfig().getGoogleNativeId();
        }

        if (strAdId != null && strAdId.length() > 0) {
            String[] temp = strAdId.split("@");

            if (temp != null && temp.length > 1) {
                for (int i = 0; i < temp.length; i++) {


                    if (adIdType.equals(AdSequence.g.name()) || adIdType.equals(AdSequence.g.name() + i)) {
                        if (adIdType.equals(AdSequence.g.name())) {
                            AdLogger.logSelectedAdType(context, AdSequence.g.name());
                        } else {
                            AdLogger.logSelectedAdType(context, AdSequence.g.name() + i);
                        }
                        return temp[i];
                    } else if (adIdType.equals(AdSequence.gs.name())) {
                        AdLogger.logSelectedAdType(context, AdSequence.gs.name());
                        return temp[i];
                    } else if (adIdType.equals(AdSequence.gs.name() + i)) {
                        AdLogger.logSelectedAdType(context, AdSequence.gs.name() + i);
                        return temp[i];
                    }

                }
                return "";
            } else if (temp != null && temp.length > 0) {
                if (adIdType.equals(AdSequence.g.name())) {
                    AdLogger.logSelectedAdType(context, AdSequence.g.name());
                } else {
                    AdLogger.logSelectedAdType(context, AdSequence.gs.name());
                }
                return temp[0];

            }
        }

        return "";
    }

    /**
     * Same token handling and index selection as the Google interstitial getter, reading the
     * app-open resource or config id. It accepts a plain Context, so it can be called without an
     * Activity.
     */
    public static String getGoogleAppOpenAdId(Context context, String adIdType) {
        String strAdId = null;
        if (!adIdType.contains(AdSequence.gs.name()) && !adIdType.contains(AdSequence.g.name())) {
            return "";
        }


        if (adIdType.equals(AdSequence.g.name())) {
            strAdId = context.getResources().getString(R.string.googleAppOpenID);
        } else if (AdManager.getConfig() != null && AdManager.getConfig().getGoogleAppOpenId() != null && AdManager.getConfig().getGoogleAppOpenId().length() > 0) {
            strAdId = AdManager.getConfig().getGoogleAppOpenId();
        }

        if (strAdId != null && strAdId.length() > 0) {
            String[] temp = strAdId.split("@");

            if (temp != null && temp.length > 1) {
                for (int i = 0; i < temp.length; i++) {


                    if (adIdType.equals(AdSequence.g.name()) || adIdType.equals(AdSequence.g.name() + i)) {
                        if (adIdType.equals(AdSequence.g.name())) {
                            AdLogger.logSelectedAdType(context, AdSequence.g.name());
                        } else {
                            AdLogger.logSelectedAdType(context, AdSequence.g.name() + i);
                        }
                        return temp[i];
                    } else if (adIdType.equals(AdSequence.gs.name())) {
                        AdLogger.logSelectedAdType(context, AdSequence.gs.name());
                        return temp[i];
                    } else if (adIdType.equals(AdSequence.gs.name() + i)) {
                        AdLogger.logSelectedAdType(context, AdSequence.gs.name() + i);
                        return temp[i];
                    }

                }
                return "";
            } else if (temp != null && temp.length > 0) {
                if (adIdType.equals(AdSequence.g.name())) {
                    AdLogger.logSelectedAdType(context, AdSequence.g.name());
                } else {
                    AdLogger.logSelectedAdType(context, AdSequence.gs.name());
                }
                return temp[0];

            }
        }

        return "";
    }


    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------

    public static String getWebUrlAdId(Activity context, String adIdType) {
        // The adIdType is ignored: the URL always comes from the server config, which must be
        // non-null, and is narrowed at random among "@"-separated values.
        String id = "";

        AdLogger.log("AdIDManage", "Ad ID Type:getWebUrlKeyID Server ID");
        id = AdManager.getConfig().getWebUrl();
        return pickRandomAdId(id, context);
    }


//-----------------------------------------------------------------------------------------------------------------------------
//                                          INTERSTITIAL ADS KEYS
//-----------------------------------------------------------------------------------------------------------------------------

    public static String getNextInterstitialSequence(Activity context) {

        // toLowerCase runs before the emptiness check, so the config and its fullscreen sequence
        // must be non-null here. The list is split on commas without trimming, so "a, b" yields "
        // b" with its space.
        String seq = AdManager.getConfig().getFullscreenAdSequence().toLowerCase();


        if (seq != null && !seq.equals("")) {
            String[] sequenceArray = seq.split(",");

            // A string made only of commas, such as ",,", splits to an empty array, and the method
            // then returns "".
            if (sequenceArray != null && sequenceArray.length > 0) {
                int index = PrefsHelper.getInt(context, "InterstitialAdPosition", 0);

                // Rotation example with "a,b,c": a stored 0 returns "a" and stores 1, a stored 2
                // returns "c" and stores 3. The next call sees 3, takes the else branch, returns
                // "a" and stores 1. The stored position therefore always points at the next entry
                // to hand out.
                if (index < sequenceArray.length) {
                    String adKeyId = sequenceArray[index];
                    AdLogger.log("AdIDManage", "getNextInterstitialAdSeq Load: " + adKeyId);
                    PrefsHelper.putInt(context, "InterstitialAdPosition", index + 1);
                    return adKeyId;
                } else {
                    String adKeyId = sequenceArray[0];
                    PrefsHelper.putInt(context, "InterstitialAdPosition", 1);
                    AdLogger.log("AdIDManage", "getNextInterstitialAdSeq Load: " + adKeyId);
                    return adKeyId;
                }

            }

        }

        return "";
    }


    // Returns true once every configured number of calls; the counter is kept in preferences.
    public static boolean shouldShowInterstitialAd(Activity context) {

        // With a threshold of 3 and a stored 0, successive calls store 1 and 2 and return false,
        // then reach 3, reset to 0 and return true, so every third call succeeds. A threshold of 1
        // makes every call true. A missing config or a threshold of zero or less makes every call
        // false without touching the counter.
        if (AdManager.getConfig() != null && AdManager.getConfig().getAdsPriority() > 0) {
            int index = PrefsHelper.getInt(context, "InterstitialAdPriority", 0);
            index++;
            AdLogger.log("AdIDManage", "getInterstitialRandomNumber: " + index);

            if (index == AdManager.getConfig().getAdsPriority()) {
                PrefsHelper.putInt(context, "InterstitialAdPriority", 0);
                return true;
            } else {
                // If the threshold was lowered below the stored count, for example a stored 5 with
                // a threshold of 3, the count of 6 is reset to 0 and this call returns false.
                if (index > AdManager.getConfig().getAdsPriority()) {
                    index = 0;
                }
                PrefsHelper.putInt(context, "InterstitialAdPriority", index);
            }
        }

        return false;
    }


// -----------------------------------------------------------------------------------------------------------------------------
//                                          BANNER ADS LINE OF CODE
// -----------------------------------------------------------------------------------------------------------------------------

    public static String getNextBannerSequence(Activity context) {

        // Same rotation as getNextInterstitialSequence, over the config's banner list with its own
        // position key; the config and that list must be non-null.
        String seq = AdManager.getConfig().getShowBanner().toLowerCase();


        if (seq != null && !seq.equals("")) {
            String[] sequenceArray = seq.split(",");

            if (sequenceArray != null && sequenceArray.length > 0) {
                int index = PrefsHelper.getInt(context, "GoogleBannerAdPosition", 0);

                if (index < sequenceArray.length) {
                    String adKeyId = sequenceArray[index];
                    AdLogger.log("AdIDManage", "getNextBannerAdSequence Load: " + adKeyId);

                    PrefsHelper.putInt(context, "GoogleBannerAdPosition", index + 1);

                    return adKeyId;
                } else {
                    String adKeyId = sequenceArray[0];
                    PrefsHelper.putInt(context, "GoogleBannerAdPosition", 1);

                    AdLogger.log("AdIDManage", "getNextBannerAdSequence Load: " + adKeyId);
                    return adKeyId;
                }

            }

        }

        return "";
    }

    public static boolean shouldShowBannerAd(Activity context) {
        // Same every-Nth-call counter as shouldShowInterstitialAd, driven by the banner priority
        // and a separate key, so banner and interstitial counts never interfere.
        if (AdManager.getConfig() != null && AdManager.getConfig().getBannerAdPriority() > 0) {
            int index = PrefsHelper.getInt(context, "BannerAdPriority", 0);
            index++;
            AdLogger.log("AdIDManage", "getPriorityForBannerAd: " + index);

            if (index == AdManager.getConfig().getBannerAdPriority()) {
                PrefsHelper.putInt(context, "BannerAdPriority", 0);
                return true;
            } else {
                if (index > AdManager.getConfig().getBannerAdPriority()) {
                    index = 0;
                }
                PrefsHelper.putInt(context, "BannerAdPriority", index);
            }
        }
        return false;
    }

    //-----------------------------------------------------------------------------------------------------------------------------
    //                                          NATIVE ADS LINE OF CODE
    //-----------------------------------------------------------------------------------------------------------------------------

    public static String getNextNativeSequence(Activity context) {
        // Same rotation over the native list with its own position key; a non-null config and
        // native sequence are required before the toLowerCase call.
        String seq = AdManager.getConfig().getNativeSequence().toLowerCase();
        if (seq != null && !seq.equals("")) {
            String[] sequenceArray = seq.split(",");
            if (sequenceArray != null && sequenceArray.length > 0) {
                int index = PrefsHelper.getInt(context, "NativeAdPosition", 0);

                if (index < sequenceArray.length) {
                    String adKeyId = sequenceArray[index];
                    AdLogger.log("AdIDManage", "getNextNativeAdSequence Load: " + adKeyId);

                    PrefsHelper.putInt(context, "NativeAdPosition", index + 1);

                    return adKeyId;
                } else {
                    String adKeyId = sequenceArray[0];

                    PrefsHelper.putInt(context, "NativeAdPosition", 1);

                    AdLogger.log("AdIDManage", "getNextNativeAdSequence Load: " + adKeyId);
                    return adKeyId;
                }

            }

        }
        return "";
    }

    public static boolean shouldShowNativeAd(Activity context) {
        // Every-Nth-call counter for native ads, with the same reset-on-overshoot rule as the
        // other priority checks.
        if (AdManager.getConfig() != null && AdManager.getConfig().getNativeAdPriority() > 0) {
            int index = PrefsHelper.getInt(context, "NativeAdPriority", 0);
            index++;
            AdLogger.log("AdIDManage", "getPriorityForNativeAd: " + index);

            if (index == AdManager.getConfig().getNativeAdPriority()) {
                PrefsHelper.putInt(context, "NativeAdPriority", 0);
                return true;
            } else {
                if (index > AdManager.getConfig().getNativeAdPriority()) {
                    index = 0;
                }
                PrefsHelper.putInt(context, "NativeAdPriority", index);
            }
        }
        return false;
    }

    public static String getNextCallSequence(Activity context) {
        // Same rotation over the config's call sequence, with its own position key.
        String seq = AdManager.getConfig().getCallSequence().toLowerCase();


        if (seq != null && !seq.equals("")) {
            String[] sequenceArray = seq.split(",");

            if (sequenceArray != null && sequenceArray.length > 0) {
                int index = PrefsHelper.getInt(context, "CallSequencePosition", 0);

                if (index < sequenceArray.length) {
                    String adKeyId = sequenceArray[index];
                    AdLogger.log("AdIDManage", "getNextCallSequence: " + adKeyId);
                    int i = index + 1;
                    PrefsHelper.putInt(context, "CallSequencePosition", i);
                    return adKeyId;
                } else {
                    String adKeyId = sequenceArray[0];
                    PrefsHelper.putInt(context, "CallSequencePosition", 1);
                    AdLogger.log("AdIDManage", "getNextCallSequence: " + adKeyId);
                    return adKeyId;
                }

            }

        }

        return "";

    }

    public static String getNextAppOpenAdSequence(Context context) {
        // Same rotation over the app-open list. It takes a Context so it can run without an
        // Activity.
        String seq = AdManager.getConfig().getAppOpenAdsSequence().toLowerCase();


        if (seq != null && !seq.equals("")) {
            String[] sequenceArray = seq.split(",");

            if (sequenceArray != null && sequenceArray.length > 0) {
                int index = PrefsHelper.getInt(context, "GoogleAppOpenAdPosition", 0);

                if (index < sequenceArray.length) {
                    String adKeyId = sequenceArray[index];
                    AdLogger.log("AdIDManage", "getNextAppOpenAdSequenceID Load: " + adKeyId);
                    PrefsHelper.putInt(context, "GoogleAppOpenAdPosition", index + 1);
                    return adKeyId;
                } else {
                    String adKeyId = sequenceArray[0];
                    PrefsHelper.putInt(context, "GoogleAppOpenAdPosition", 1);
                    AdLogger.log("AdIDManage", "getNextAppOpenAdSequenceID Load: " + adKeyId);
                    return adKeyId;
                }

            }

        }

        return "";
    }

    public static boolean isNewAdRequest(Activity context) {
        // Unlike the priority checks, the stored value is compared before it is incremented, and a
        // hit stores 1 instead of 0. With an interval of 3 from a fresh 0, calls one to three
        // return false while storing 1, 2 and 3; the fourth call returns true and stores 1; after
        // that every third call is true.
        if (AdManager.getConfig() != null && AdManager.getConfig().getAdRequestInterval() > 0) {
            int index = PrefsHelper.getInt(context, "AdRequestPosition", 0);

            if (index == AdManager.getConfig().getAdRequestInterval()) {
                PrefsHelper.putInt(context, "AdRequestPosition", 1);
                AdLogger.log("AdIDManage", "isCallNewAdRequest new Req: 1");
                return true;
            } else {
                // An overshoot from a lowered interval resets the position to 0, which delays the
                // next true by one extra call.
                int i = index + 1;
                if (i > AdManager.getConfig().getAdRequestInterval()) {
                    i = 0;
                }
                AdLogger.log("AdIDManage", "isCallNewAdRequest new Req: " + i);
                PrefsHelper.putInt(context, "AdRequestPosition", i);

                return false;
            }

        }
        // With no config or a non-positive interval, every call counts as a new request.
        return true;
    }

    /*
     * ****************************************************************************************************************
     * */


    public static boolean shouldShowEndCallFullscreen(Activity context) {
        // Every-Nth-call counter driven by the config's call-end value under its own key, using
        // the same increment, compare and reset-to-0 steps as shouldShowInterstitialAd.
        if (AdManager.getConfig() != null && AdManager.getConfig().getAdsOnCallEnd() > 0) {
            int index = PrefsHelper.getInt(context, "EndCallFullscreenAdPriority", 0);
            index++;
            Log.e("AdIDManage", "getStartCallRandomNumber: " + index);

            if (index == AdManager.getConfig().getAdsOnCallEnd()) {
                PrefsHelper.putInt(context, "EndCallFullscreenAdPriority", 0);
                return true;
            } else {
                if (index > AdManager.getConfig().getAdsOnCallEnd()) {
                    index = 0;
                }
                PrefsHelper.putInt(context, "EndCallFullscreenAdPriority", index);
            }

        }
        return false;
    }

    /*
     * ****************************************************************************************************************
     * */


    public static boolean shouldShowStartCallFullscreen(Activity context) {
        // Every-Nth-call counter driven by the config's call-start value, kept separate from the
        // call-end counter by its own key.
        if (AdManager.getConfig() != null && AdManager.getConfig().getAdsOnCallStart() > 0) {
            int index = PrefsHelper.getInt(context, "StartCallFullscreenAdPriority", 0);
            index++;
            Log.e("AdIDManage", "getStartCallRandomNumber: " + index);

            if (index == AdManager.getConfig().getAdsOnCallStart()) {
                PrefsHelper.putInt(context, "StartCallFullscreenAdPriority", 0);
                return true;
            } else {
                if (index > AdManager.getConfig().getAdsOnCallStart()) {
                    index = 0;
                }
                PrefsHelper.putInt(context, "StartCallFullscreenAdPriority", index);
            }

        }
        return false;
    }

    /*
     * ****************************************************************************************************************
     * */

    public static boolean shouldShowRateDialog(Activity context) {
        // Every-Nth-call counter for the rate dialog. The RATE_MY_APP preference is read only for
        // the log line and does not affect the result.
        if (AdManager.getConfig() != null && AdManager.getConfig().getShowRate() > 0) {
            int index = PrefsHelper.getInt(context, "RateDialogPosition", 0);
            index++;
            AdLogger.log("AdIDManage", "showRateDialogBasedPriority: getShow_rate " + AdManager.getConfig().getShowRate() + " ->> " + index + "  RATE CLICK " + PrefsHelper.getInt(context, "RATE_MY_APP", 0));

            if (index == AdManager.getConfig().getShowRate()) {
                PrefsHelper.putInt(context, "RateDialogPosition", 0);
                return true;
            } else {
                if (index > AdManager.getConfig().getShowRate()) {
                    index = 0;
                }
                PrefsHelper.putInt(context, "RateDialogPosition", index);
            }

        }
        return false;
    }

    /*
     * ****************************************************************************************************************
     * */


    public static boolean shouldShowCallEndScreen(Activity context) {
        // Every-Nth-call counter whose threshold comes from the config's rate-screen value, stored
        // under its own key.
        if (AdManager.getConfig() != null && AdManager.getConfig().getShowRateScreen() > 0) {
            int index = PrefsHelper.getInt(context, "ShowCallEndScreenPriority", 0);

            index++;

            AdLogger.log("AdIDManage", "getShowCallRateScreenRandomNumber: " + index);

            if (index == AdManager.getConfig().getShowRateScreen()) {
                PrefsHelper.putInt(context, "ShowCallEndScreenPriority", 0);
                return true;
            } else {
                if (index > AdManager.getConfig().getShowRateScreen()) {
                    index = 0;
                }
                PrefsHelper.putInt(context, "ShowCallEndScreenPriority", index);
            }

        }
        return false;
    }


    public static boolean shouldShowFullscreenOnBackClick(Activity context) {
        // Every-Nth-call counter driven by the back-button value from config. A value of 1 shows
        // on every back click, and 0 or less never does.
        if (AdManager.getConfig() != null && AdManager.getConfig().getIsAdsOnBack() > 0) {
            int index = PrefsHelper.getInt(context, "AdPriorityOnFullscreenAdBackButtonClick", 0);
            index++;
            AdLogger.log("AdIDManage", "getRandomNumberOnBackButtonClick: " + index);
            if (index == AdManager.getConfig().getIsAdsOnBack()) {
                PrefsHelper.putInt(context, "AdPriorityOnFullscreenAdBackButtonClick", 0);

                return true;
            } else {
                if (index > AdManager.getConfig().getIsAdsOnBack()) {
                    index = 0;
                }
                PrefsHelper.putInt(context, "AdPriorityOnFullscreenAdBackButtonClick", index);
            }
        }

        return false;
    }


    /*
     * ****************************************************************************************************************
     * */


    public static String getInterstitialPreloadKey(Activity context) {
        // Read-only: returns the entry at the position most recently saved by
        // getNextPreloadInterstitialKey, so the key used to show matches the key last preloaded.
        // Before any preload the default of 0 gives the first entry.
        String seq = AdManager.getConfig().getFullscreenAdSequence().toLowerCase();

        if (seq != null && !seq.equals("")) {
            String[] sequenceArray = seq.split(",");

            if (sequenceArray != null && sequenceArray.length > 0) {

                int index = PrefsHelper.getInt(context, "ShowInterstitialPreLoadAdPosition", 0);

                // A saved position beyond a shortened list falls back to the first entry, and
                // nothing is written back.
                if (index < sequenceArray.length) {
                    String adKeyId = sequenceArray[index];
                    AdLogger.log("AdIDManage", "getShowPreLoadInterstitialLoadAd Load: " + adKeyId);
                    return adKeyId;
                } else {
                    String preKeyID = sequenceArray[0];
                    AdLogger.log("AdIDManage", "getShowPreLoadInterstitialLoadAd Load: " + preKeyID);
                    return preKeyID;
                }
            }
        }
        return "";
    }

    public static String getNextPreloadInterstitialKey(Activity context) {
        // Keeps two keys in step. The show key receives the index just returned and the preload
        // key the index after it, so for "a,b" a stored 0 returns "a", saves the show position as
        // 0 and the preload position as 1. This counter is independent of the one used by
        // getNextInterstitialSequence, although both walk the same list.
        String seq = AdManager.getConfig().getFullscreenAdSequence().toLowerCase();


        if (seq != null && !seq.equals("")) {
            String[] sequenceArray = seq.split(",");

            if (sequenceArray != null && sequenceArray.length > 0) {

                int index = PrefsHelper.getInt(context, "InterstitialPreLoadAdPosition", 0);

                if (index < sequenceArray.length) {
                    String adKeyId = sequenceArray[index];
                    AdLogger.log("AdIDManage", "getNextPreLoadInterstitialLoadAd Load: " + adKeyId);
                    PrefsHelper.putInt(context, "ShowInterstitialPreLoadAdPosition", index);

                    int i = index + 1;
                    PrefsHelper.putInt(context, "InterstitialPreLoadAdPosition", i);

                    return adKeyId;
                } else {
                    String preKeyID = sequenceArray[0];
                    // On wrap-around the first entry is handed out, so the show position becomes 0
                    // and the preload position restarts at 1.
                    PrefsHelper.putInt(context, "ShowInterstitialPreLoadAdPosition", 0);

                    PrefsHelper.putInt(context, "InterstitialPreLoadAdPosition", 1);
                    AdLogger.log("AdIDManage", "getNextPreLoadInterstitialLoadAd Load: " + preKeyID);
                    return preKeyID;
                }
            }
        }
        return "";
    }

    /*
     * ****************************************************************************************************************
     * */

    // Looks up the value paired with the key in a comma separated list of "key-value" entries.
    public static String getQuaternaryMappedId(String keyId) {
        // Example with config "a-b,c-d": a key of "c" returns "d". A missing config, a missing
        // value or no match all give "".
        AdConfig config = AdManager.getConfig();
        if (config == null) {
            return "";
        }
        if (null != config && config.getIsBannerFail() != null) {
            String ids = config.getIsBannerFail();
            String[] arrAllIds = ids.split(",");
            if (arrAllIds != null) {
                for (int i = 0; i < arrAllIds.length; i++) {
                    String againsIds = arrAllIds[i];
                    // Blank or one-character entries cannot hold a key, a dash and a value, so
                    // they are skipped.
                    if (againsIds == null || againsIds.trim().length() <= 1)
                        continue;
                    // Only the first two dash-separated pieces count: "a-b-c" maps "a" to "b". The
                    // entry's key is not trimmed while the argument is, so " a-b" does not match
                    // "a". The first matching entry wins, and keyId must be non-null.
                    String[] aIdArray = againsIds.split("-");
                    if (aIdArray != null && aIdArray.length > 1) {
                        String key = aIdArray[0];
                        String value = aIdArray[1];
                        if (key.equals(keyId.trim())) {
                            return null != value ? value : "";
                        }

                    }
                }
            }
        }
        return "";
    }

    public static String getTertiaryMappedId(String key) {
        // Same "key-value" lookup as getQuaternaryMappedId, over the config's native-fail string;
        // the first match wins and failures give "".
        AdConfig config = AdManager.getConfig();
        if (config == null) {
            return "";
        }
        if (null != config && config.getIsNativeFail() != null) {
            String ids = config.getIsNativeFail();
            String[] arrAllIds = ids.split(",");
            if (arrAllIds != null) {
                for (int i = 0; i < arrAllIds.length; i++) {
                    String againsIds = arrAllIds[i];
                    if (againsIds == null || againsIds.trim().length() <= 1)
                        continue;
                    String[] aIdArray = againsIds.split("-");
                    if (aIdArray != null && aIdArray.length > 1) {
                        String keyId = aIdArray[0];
                        String value = aIdArray[1];
                        if (keyId.equals(key.trim())) {
                            return null != value ? value : "";
                        }

                    }
                }
            }
        }
        return "";
    }

    public static String getSecondaryMappedId(String key) {
        // Same "key-value" lookup, over the config's interstitial-fail string.
        AdConfig config = AdManager.getConfig();
        if (config == null) {
            return "";
        }
        if (null != config && config.getIsInterstitialFail() != null) {
            String ids = config.getIsInterstitialFail();
            String[] arrAllIds = ids.split(",");
            if (arrAllIds != null) {
                for (int i = 0; i < arrAllIds.length; i++) {
                    String againsIds = arrAllIds[i];
                    if (againsIds == null || againsIds.trim().length() <= 1)
                        continue;
                    String[] aIdArray = againsIds.split("-");
                    if (aIdArray != null && aIdArray.length > 1) {
                        String keyId = aIdArray[0];
                        String value = aIdArray[1];
                        if (keyId.equals(key.trim())) {
                            return null != value ? value : "";
                        }

                    }
                }
            }
        }
        return "";
    }

    //------------------------------------------------------------------------------------------------

    public static String getPrimaryMappedId(String adKeyId) {
        // Same "key-value" lookup, over the config's app-open-fail string; adKeyId must be
        // non-null because it is trimmed before the comparison.
        AdConfig config = AdManager.getConfig();
        if (config == null) {
            return "";
        }
        if (null != config && config.getIsAppOpenFail() != null) {
            String ids = config.getIsAppOpenFail();
            String[] arrAllIds = ids.split(",");
            if (arrAllIds != null) {
                for (int i = 0; i < arrAllIds.length; i++) {
                    String againsIds = arrAllIds[i];
                    if (againsIds == null || againsIds.trim().length() <= 1)
                        continue;
                    String[] aIdArray = againsIds.split("-");
                    if (aIdArray != null && aIdArray.length > 1) {
                        String keyId = aIdArray[0];
                        String value = aIdArray[1];
                        if (keyId.equals(adKeyId.trim())) {
                            return null != value ? value : "";
                        }

                    }
                }
            }
        }
        return "";
    }
       /*
     * ****************************************************************************************************************
     * */


    public static String getPreloadFullscreenKeyOnBackPress(Activity context) {
        // Read-only counterpart of getNextPreloadFullscreenOnBackPress: returns the entry at the
        // show position that method last stored, or the first entry before any call. The trimmed
        // check also makes a whitespace-only list return "".
        String seq = AdManager.getConfig().getFullscreenAdSequence().toLowerCase();

        if (seq != null && !seq.trim().equals("")) {
            String[] sequenceArray = seq.split(",");

            if (sequenceArray != null && sequenceArray.length > 0) {

                int index = PrefsHelper.getInt(context, "ShowFullscreenPreLoadAdPositionOnBackpress", 0);

                if (index < sequenceArray.length) {
                    String adKeyId = sequenceArray[index];
                    AdLogger.log("AdIDManage", "getKeyForPreloaddInterstitialAdOnBackPress Load: " + adKeyId);
                    return adKeyId;
                } else {
                    String preKeyID = sequenceArray[0];
                    AdLogger.log("AdIDManage", "getKeyForPreloaddInterstitialAdOnBackPress Load: " + preKeyID);
                    return preKeyID;
                }
            }
        }
        return "";
    }

    // Updates both ShowFullscreenPreLoadAdPositionOnBackpress and FullscreenPreLoadAdPositionOnBackpress
    public static String getNextPreloadFullscreenOnBackPress(Activity context) {
        // Example with "a,b,c": a stored 2 returns "c", sets the show position to 2 and the
        // preload position to 3; the next call wraps, returning "a" with positions 0 and 1. Its
        // counters are separate from the interstitial preload pair even though both read the
        // fullscreen list.
        String seq = AdManager.getConfig().getFullscreenAdSequence().toLowerCase();

        if (seq != null && !seq.trim().equals("")) {
            String[] sequenceArray = seq.split(",");

            if (sequenceArray != null && sequenceArray.length > 0) {

                int index = PrefsHelper.getInt(context, "FullscreenPreLoadAdPositionOnBackpress", 0);

                if (index < sequenceArray.length) {
                    String adKeyId = sequenceArray[index];
                    AdLogger.log("AdIDManage", "getNextPreLoadFullscreenIDForOnBackPress Load: " + adKeyId);
                    PrefsHelper.putInt(context, "ShowFullscreenPreLoadAdPositionOnBackpress", index);

                    int i = index + 1;
                    PrefsHelper.putInt(context, "FullscreenPreLoadAdPositionOnBackpress", i);

                    return adKeyId;
                } else {
                    String preKeyID = sequenceArray[0];
                    PrefsHelper.putInt(context, "ShowFullscreenPreLoadAdPositionOnBackpress", 0);

                    PrefsHelper.putInt(context, "FullscreenPreLoadAdPositionOnBackpress", 1);
                    AdLogger.log("AdIDManage", "getNextPreLoadFullscreenIDForOnBackPress Load: " + preKeyID);
                    return preKeyID;
                }
            }
        }
        return "";
    }

    //AdPostionOnFullscreenBackpress
    public static String getFullscreenBackpressSequence(Activity context) {

        // A third independent rotation over the fullscreen list: it advances its own position,
        // wraps to the first entry past the end and stores 1 after a wrap, without touching the
        // preload keys.
        String seq = AdManager.getConfig().getFullscreenAdSequence().toLowerCase();

        if (seq != null && !seq.trim().equals("")) {
            String[] sequenceArray = seq.split(",");

            if (sequenceArray != null && sequenceArray.length > 0) {

                int index = PrefsHelper.getInt(context, "AdPostionOnFullscreenBackpress", 0);

                if (index < sequenceArray.length) {
                    String adKeyId = sequenceArray[index];
                    AdLogger.log("AdIDManage", "getFullscreenAdSequenceOnBackPress Load: " + adKeyId);

                    int i = index + 1;
                    PrefsHelper.putInt(context, "AdPostionOnFullscreenBackpress", i);
                    return adKeyId;
                } else {
                    String preKeyID = sequenceArray[0];

                    PrefsHelper.putInt(context, "AdPostionOnFullscreenBackpress", 1);

                    AdLogger.log("AdIDManage", "getFullscreenAdSequenceOnBackPress Load: " + preKeyID);
                    return preKeyID;
                }
            }
        }
        return "";
    }

}
