/*
 * Holds the app's ad and app flag values in one mutable object, with one private field and plain
 * accessors per value. Each setter stores its argument exactly as passed, with no parsing, range
 * check or copy, and each getter returns the stored field, so a value read back is the one last
 * set. No method reads or changes any field but its own, so setters may run in any order and none
 * depends on another. Field types follow the kind of value: Strings for ids, sequences, colors and
 * text flags, ints for numeric flags and counters, JSONArrays for lists, and booleans for load
 * state.
 */
package adconfig;

import org.json.JSONArray;

/**
 * The ad configuration the server sends as "Flags" (one value per flag; see ApiManager and
 * trendingapp.SplashActivity). Values not sent keep their Java defaults.
 */
public class AdConfig {

    /**
     * Ad unit ids grouped by network. A null here means no setter call has stored one, while an
     * empty string is kept as empty, so readers can tell the two cases apart.
     */
    private String googleBannerId;
    private String googleNativeId;
    private String googleInterstitialId;
    private String googleAppOpenId;
    private String googleReward;
    private String facebookNativeBanner;
    private String facebookNativeId;
    private String facebookInterstitialId;
    /**
     * webUrl and webAdsJson are raw text: the JSON stays a string here and this class never parses
     * it.
     */
    private String webUrl;
    private String webAdsJson;
    private String unityGameId;
    /**
     * The sequence strings are stored unsplit; turning a value such as "g,f,w" into AdSequence
     * names is left to whatever code reads them.
     */
    private String fullscreenAdSequence;
    private String nativeSequence;
    private String showBanner;
    private String appOpenAdsSequence;
    private String callSequence;
    private String appOpen;
    /**
     * These flags are Strings, not booleans or ints, so the exact text given is kept and must be
     * compared as text. An unset one is null, and calling equals on it throws a
     * NullPointerException.
     */
    private String isPreloadAds;
    private String isAdsLog;
    private String isAppOpenFail;
    private String isInterstitialFail;
    private String isNativeFail;
    private String isBannerFail;
    /**
     * Colors are held as text; no conversion to a color int happens here, so a malformed value
     * only fails where it is later parsed.
     */
    private String buttonColor;
    private String backgroundColor;
    private String showReward;
    private String isShowExtraNative;
    private String getStarted;
    private String googleFail;
    private String unityFail;
    /**
     * The notification settings, time included, stay as Strings; setting them does no number or
     * time parsing.
     */
    private String isNotification;
    private String notificationText;
    private String notificationTime;
    /**
     * Numeric flags start at 0, and a stored 0 looks the same as one never set, so a reader cannot
     * tell a sent 0 from an absent value.
     */
    private int adsPriority;
    private int nativeAdPriority;
    private int bannerAdPriority;
    private int showRate;
    private int isAdsOnBack;
    private int adsOnCallStart;
    private int adsOnCallEnd;
    private int showRateScreen;
    /**
     * Interval values are stored without unit conversion or range check; a zero or negative
     * interval is kept as given.
     */
    private int adRequestInterval;
    private int clickInterval;
    private int appOpenOnStart;
    private int appOpenOnSettings;
    private int nativeAdFlag;
    private int isPreloadBannerAds;
    private int hideNavigationMenu;
    private int webAdTimerSeconds;
    /**
     * isUpdate, appVersionCode and updateFlag are only held here; nothing in this class compares
     * the version code with the installed app.
     */
    private int isUpdate;
    private int appVersionCode;
    private int updateFlag;
    /**
     * Unlike the String flags above, these is-prefixed flags are ints, so they default to 0 rather
     * than null.
     */
    private int isInReview;
    private int profileScreenCount;
    private int profileRepeatFlag;
    private int skipExtCallScreen;
    private int showBlurView;
    private int nativeAdListPos;
    private int isAdviceButtonShow;
    private int nativeBottomPadding;
    private int isChromeView;
    /**
     * The two JSONArray fields keep the reference passed in, not a copy, so later changes made to
     * that array through any other holder show up here as well.
     */
    private JSONArray trendingApps;
    private JSONArray popupAds;
    /**
     * Load-state booleans start false and each has its own setter. Nothing links them: setting
     * appOpenLoaded does not clear appOpenLoading, so callers must keep them consistent.
     */
    private boolean appOpenLoading;
    private boolean appOpenRetried;
    private boolean appOpenFallbackUsed;
    private boolean appOpenLoaded;
    private boolean appOpenShowing;
    /**
     * Counter fields are overwritten whole by their setters; there is no increment method, so a
     * caller that counts must compute the new total itself.
     */
    private int splashCount;
    private int interstitialCount;
    private int nativeCount;
    private int interstitialInterval;
    private int backPressCount;
    private int bannerCount;
    private int rewardedCount;
    private int rateCount;
    private int updateCount;
    private int clickCount;
    private int openCount;
    private int webAdCount;
    private int exitCount;
    /**
     * Primary, backup and secondary ids sit side by side; the class chooses none of them, so the
     * order in which they are tried is decided by the caller.
     */
    private String appOpenId;
    private String interstitialId;
    private String nativeId;
    private String bannerId;
    private String appOpenBackupId;
    private String rewardedId;
    private String interstitialBackupId;
    private String nativeBackupId;
    private String bannerBackupId;
    private String rewardedBackupId;
    private String nativeBannerId;
    private String startCallAdId;
    private String endCallAdId;
    private String exitAdId;
    private String secondaryInterstitialId;
    private String secondaryNativeId;
    private String secondaryBannerId;
    private String secondaryRewardedId;
    private String secondaryNativeBannerId;
    private String secondaryInterstitialBackupId;
    private String secondaryNativeBackupId;
    private String secondaryBannerBackupId;
    private String webAdId;
    /**
     * Two more load-state flags, each set on its own like the app-open ones above.
     */
    private boolean interstitialLoaded;
    private boolean nativeLoaded;

    /**
     * Each one-line getter and setter pair touches only its own field.
     */
    public String getGoogleBannerId() { return googleBannerId; }
    public void setGoogleBannerId(String googleBannerId) { this.googleBannerId = googleBannerId; }

    public String getGoogleNativeId() { return googleNativeId; }
    public void setGoogleNativeId(String googleNativeId) { this.googleNativeId = googleNativeId; }

    public String getGoogleInterstitialId() { return googleInterstitialId; }
    public void setGoogleInterstitialId(String googleInterstitialId) { this.googleInterstitialId = googleInterstitialId; }

    public String getGoogleAppOpenId() { return googleAppOpenId; }
    public void setGoogleAppOpenId(String googleAppOpenId) { this.googleAppOpenId = googleAppOpenId; }

    public void setGoogleReward(String googleReward) { this.googleReward = googleReward; }

    public String getFacebookNativeBanner() { return facebookNativeBanner; }
    public void setFacebookNativeBanner(String facebookNativeBanner) { this.facebookNativeBanner = facebookNativeBanner; }

    public String getFacebookNativeId() { return facebookNativeId; }
    public void setFacebookNativeId(String facebookNativeId) { this.facebookNativeId = facebookNativeId; }

    public String getFacebookInterstitialId() { return facebookInterstitialId; }
    public void setFacebookInterstitialId(String facebookInterstitialId) { this.facebookInterstitialId = facebookInterstitialId; }

    public String getWebUrl() { return webUrl; }
    public void setWebUrl(String webUrl) { this.webUrl = webUrl; }

    public String getWebAdsJson() { return webAdsJson; }
    public void setWebAdsJson(String webAdsJson) { this.webAdsJson = webAdsJson; }

    public String getUnityGameId() { return unityGameId; }
    public void setUnityGameId(String unityGameId) { this.unityGameId = unityGameId; }

    /**
     * Returns the unsplit sequence text, or null if none was set.
     */
    public String getFullscreenAdSequence() { return fullscreenAdSequence; }
    public void setFullscreenAdSequence(String fullscreenAdSequence) { this.fullscreenAdSequence = fullscreenAdSequence; }

    public String getNativeSequence() { return nativeSequence; }
    public void setNativeSequence(String nativeSequence) { this.nativeSequence = nativeSequence; }

    public String getShowBanner() { return showBanner; }
    public void setShowBanner(String showBanner) { this.showBanner = showBanner; }

    public String getAppOpenAdsSequence() { return appOpenAdsSequence; }
    public void setAppOpenAdsSequence(String appOpenAdsSequence) { this.appOpenAdsSequence = appOpenAdsSequence; }

    public String getCallSequence() { return callSequence; }
    public void setCallSequence(String callSequence) { this.callSequence = callSequence; }

    public String getAppOpen() { return appOpen; }
    public void setAppOpen(String appOpen) { this.appOpen = appOpen; }

    public String getIsPreloadAds() { return isPreloadAds; }
    public void setIsPreloadAds(String isPreloadAds) { this.isPreloadAds = isPreloadAds; }

    public String getIsAdsLog() { return isAdsLog; }
    public void setIsAdsLog(String isAdsLog) { this.isAdsLog = isAdsLog; }

    public String getIsAppOpenFail() { return isAppOpenFail; }
    public void setIsAppOpenFail(String isAppOpenFail) { this.isAppOpenFail = isAppOpenFail; }

    public String getIsInterstitialFail() { return isInterstitialFail; }
    public void setIsInterstitialFail(String isInterstitialFail) { this.isInterstitialFail = isInterstitialFail; }

    public String getIsNativeFail() { return isNativeFail; }
    public void setIsNativeFail(String isNativeFail) { this.isNativeFail = isNativeFail; }

    public String getIsBannerFail() { return isBannerFail; }
    public void setIsBannerFail(String isBannerFail) { this.isBannerFail = isBannerFail; }

    public String getButtonColor() { return buttonColor; }
    public void setButtonColor(String buttonColor) { this.buttonColor = buttonColor; }

    public String getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(String backgroundColor) { this.backgroundColor = backgroundColor; }

    public void setShowReward(String showReward) { this.showReward = showReward; }

    public void setIsShowExtraNative(String isShowExtraNative) { this.isShowExtraNative = isShowExtraNative; }

    public void setGetStarted(String getStarted) { this.getStarted = getStarted; }

    public void setGoogleFail(String googleFail) { this.googleFail = googleFail; }

    public void setUnityFail(String unityFail) { this.unityFail = unityFail; }

    public void setIsNotification(String isNotification) { this.isNotification = isNotification; }

    public void setNotificationText(String notificationText) { this.notificationText = notificationText; }

    public void setNotificationTime(String notificationTime) { this.notificationTime = notificationTime; }

    /**
     * Priorities are plain ints with no ordering rule enforced here; two ad types may hold the
     * same priority.
     */
    public int getAdsPriority() { return adsPriority; }
    public void setAdsPriority(int adsPriority) { this.adsPriority = adsPriority; }

    public int getNativeAdPriority() { return nativeAdPriority; }
    public void setNativeAdPriority(int nativeAdPriority) { this.nativeAdPriority = nativeAdPriority; }

    public int getBannerAdPriority() { return bannerAdPriority; }
    public void setBannerAdPriority(int bannerAdPriority) { this.bannerAdPriority = bannerAdPriority; }

    public int getShowRate() { return showRate; }
    public void setShowRate(int showRate) { this.showRate = showRate; }

    public int getIsAdsOnBack() { return isAdsOnBack; }
    public void setIsAdsOnBack(int isAdsOnBack) { this.isAdsOnBack = isAdsOnBack; }

    public int getAdsOnCallStart() { return adsOnCallStart; }
    public void setAdsOnCallStart(int adsOnCallStart) { this.adsOnCallStart = adsOnCallStart; }

    public int getAdsOnCallEnd() { return adsOnCallEnd; }
    public void setAdsOnCallEnd(int adsOnCallEnd) { this.adsOnCallEnd = adsOnCallEnd; }

    public int getShowRateScreen() { return showRateScreen; }
    public void setShowRateScreen(int showRateScreen) { this.showRateScreen = showRateScreen; }

    public int getAdRequestInterval() { return adRequestInterval; }
    /**
     * Any int is accepted, negatives included; the value is not clamped.
     */
    public void setAdRequestInterval(int adRequestInterval) { this.adRequestInterval = adRequestInterval; }

    public int getClickInterval() { return clickInterval; }
    public void setClickInterval(int clickInterval) { this.clickInterval = clickInterval; }

    public int getAppOpenOnStart() { return appOpenOnStart; }
    public void setAppOpenOnStart(int appOpenOnStart) { this.appOpenOnStart = appOpenOnStart; }

    public int getAppOpenOnSettings() { return appOpenOnSettings; }
    public void setAppOpenOnSettings(int appOpenOnSettings) { this.appOpenOnSettings = appOpenOnSettings; }

    public int getNativeAdFlag() { return nativeAdFlag; }
    public void setNativeAdFlag(int nativeAdFlag) { this.nativeAdFlag = nativeAdFlag; }

    public int getIsPreloadBannerAds() { return isPreloadBannerAds; }
    public void setIsPreloadBannerAds(int isPreloadBannerAds) { this.isPreloadBannerAds = isPreloadBannerAds; }

    public int getHideNavigationMenu() { return hideNavigationMenu; }
    public void setHideNavigationMenu(int hideNavigationMenu) { this.hideNavigationMenu = hideNavigationMenu; }

    public int getWebAdTimerSeconds() { return webAdTimerSeconds; }
    /**
     * The seconds value is stored unconverted.
     */
    public void setWebAdTimerSeconds(int webAdTimerSeconds) { this.webAdTimerSeconds = webAdTimerSeconds; }

    public int getIsUpdate() { return isUpdate; }
    public void setIsUpdate(int isUpdate) { this.isUpdate = isUpdate; }

    public int getAppVersionCode() { return appVersionCode; }
    /**
     * Accepts any int, including 0, which is also the value before any call.
     */
    public void setAppVersionCode(int appVersionCode) { this.appVersionCode = appVersionCode; }

    public int getUpdateFlag() { return updateFlag; }
    public void setUpdateFlag(int updateFlag) { this.updateFlag = updateFlag; }

    /**
     * Returns 0 until set, the same as an explicitly sent 0.
     */
    public int getIsInReview() { return isInReview; }
    public void setIsInReview(int isInReview) { this.isInReview = isInReview; }

    public int getProfileScreenCount() { return profileScreenCount; }
    public void setProfileScreenCount(int profileScreenCount) { this.profileScreenCount = profileScreenCount; }

    public int getProfileRepeatFlag() { return profileRepeatFlag; }
    public void setProfileRepeatFlag(int profileRepeatFlag) { this.profileRepeatFlag = profileRepeatFlag; }

    public int getSkipExtCallScreen() { return skipExtCallScreen; }
    public void setSkipExtCallScreen(int skipExtCallScreen) { this.skipExtCallScreen = skipExtCallScreen; }

    public int getShowBlurView() { return showBlurView; }
    public void setShowBlurView(int showBlurView) { this.showBlurView = showBlurView; }

    public void setNativeAdListPos(int nativeAdListPos) { this.nativeAdListPos = nativeAdListPos; }

    public void setIsAdviceButtonShow(int isAdviceButtonShow) { this.isAdviceButtonShow = isAdviceButtonShow; }

    public void setNativeBottomPadding(int nativeBottomPadding) { this.nativeBottomPadding = nativeBottomPadding; }

    public void setIsChromeView(int isChromeView) { this.isChromeView = isChromeView; }

    /**
     * Returns the stored array object itself, so edits made through the result change what later
     * calls return.
     */
    public JSONArray getTrendingApps() { return trendingApps; }
    /**
     * Stores the given array itself; passing null clears it, after which getTrendingApps returns
     * null.
     */
    public void setTrendingApps(JSONArray trendingApps) { this.trendingApps = trendingApps; }

    /**
     * Follows the same reference rule as setTrendingApps.
     */
    public void setPopupAds(JSONArray popupAds) { this.popupAds = popupAds; }

    /**
     * Boolean getters use the is prefix; the value is false until setAppOpenLoading(true) is
     * called.
     */
    public boolean isAppOpenLoading() { return appOpenLoading; }
    public void setAppOpenLoading(boolean appOpenLoading) { this.appOpenLoading = appOpenLoading; }

    public boolean isAppOpenRetried() { return appOpenRetried; }
    public void setAppOpenRetried(boolean appOpenRetried) { this.appOpenRetried = appOpenRetried; }

    public boolean isAppOpenFallbackUsed() { return appOpenFallbackUsed; }
    public void setAppOpenFallbackUsed(boolean appOpenFallbackUsed) { this.appOpenFallbackUsed = appOpenFallbackUsed; }

    public void setAppOpenLoaded(boolean appOpenLoaded) { this.appOpenLoaded = appOpenLoaded; }

    public void setAppOpenShowing(boolean appOpenShowing) { this.appOpenShowing = appOpenShowing; }

    /**
     * Replaces the count; it does not add to it.
     */
    public void setSplashCount(int splashCount) { this.splashCount = splashCount; }

    public void setInterstitialCount(int interstitialCount) { this.interstitialCount = interstitialCount; }

    public void setNativeCount(int nativeCount) { this.nativeCount = nativeCount; }

    public void setInterstitialInterval(int interstitialInterval) { this.interstitialInterval = interstitialInterval; }

    public void setBackPressCount(int backPressCount) { this.backPressCount = backPressCount; }

    public void setBannerCount(int bannerCount) { this.bannerCount = bannerCount; }

    public void setRewardedCount(int rewardedCount) { this.rewardedCount = rewardedCount; }

    public void setRateCount(int rateCount) { this.rateCount = rateCount; }

    public void setUpdateCount(int updateCount) { this.updateCount = updateCount; }

    public void setClickCount(int clickCount) { this.clickCount = clickCount; }

    public void setOpenCount(int openCount) { this.openCount = openCount; }

    public void setWebAdCount(int webAdCount) { this.webAdCount = webAdCount; }

    public void setExitCount(int exitCount) { this.exitCount = exitCount; }

    /**
     * Stored as passed; an empty string is kept rather than treated as absent.
     */
    public void setAppOpenId(String appOpenId) { this.appOpenId = appOpenId; }

    public void setInterstitialId(String interstitialId) { this.interstitialId = interstitialId; }

    public void setNativeId(String nativeId) { this.nativeId = nativeId; }

    public void setBannerId(String bannerId) { this.bannerId = bannerId; }

    public void setAppOpenBackupId(String appOpenBackupId) { this.appOpenBackupId = appOpenBackupId; }

    public void setRewardedId(String rewardedId) { this.rewardedId = rewardedId; }

    public void setInterstitialBackupId(String interstitialBackupId) { this.interstitialBackupId = interstitialBackupId; }

    public void setNativeBackupId(String nativeBackupId) { this.nativeBackupId = nativeBackupId; }

    public void setBannerBackupId(String bannerBackupId) { this.bannerBackupId = bannerBackupId; }

    public void setRewardedBackupId(String rewardedBackupId) { this.rewardedBackupId = rewardedBackupId; }

    public void setNativeBannerId(String nativeBannerId) { this.nativeBannerId = nativeBannerId; }

    public void setStartCallAdId(String startCallAdId) { this.startCallAdId = startCallAdId; }

    public void setEndCallAdId(String endCallAdId) { this.endCallAdId = endCallAdId; }

    public void setExitAdId(String exitAdId) { this.exitAdId = exitAdId; }

    public void setSecondaryInterstitialId(String secondaryInterstitialId) { this.secondaryInterstitialId = secondaryInterstitialId; }

    public void setSecondaryNativeId(String secondaryNativeId) { this.secondaryNativeId = secondaryNativeId; }

    public void setSecondaryBannerId(String secondaryBannerId) { this.secondaryBannerId = secondaryBannerId; }

    public void setSecondaryRewardedId(String secondaryRewardedId) { this.secondaryRewardedId = secondaryRewardedId; }

    public void setSecondaryNativeBannerId(String secondaryNativeBannerId) { this.secondaryNativeBannerId = secondaryNativeBannerId; }

    public void setSecondaryInterstitialBackupId(String secondaryInterstitialBackupId) { this.secondaryInterstitialBackupId = secondaryInterstitialBackupId; }

    public void setSecondaryNativeBackupId(String secondaryNativeBackupId) { this.secondaryNativeBackupId = secondaryNativeBackupId; }

    public void setSecondaryBannerBackupId(String secondaryBannerBackupId) { this.secondaryBannerBackupId = secondaryBannerBackupId; }

    public void setWebAdId(String webAdId) { this.webAdId = webAdId; }

    /**
     * Sets only interstitialLoaded; nativeLoaded and the app-open flags are left unchanged.
     */
    public void setInterstitialLoaded(boolean interstitialLoaded) { this.interstitialLoaded = interstitialLoaded; }

    public void setNativeLoaded(boolean nativeLoaded) { this.nativeLoaded = nativeLoaded; }
}
