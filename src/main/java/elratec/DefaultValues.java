/*
 * Resets the shared config to zeroed defaults: counts and intervals to 0, every id to the text
 * "0", and the fallback and loaded flags to false. It writes through getConfig, so setAdConfig
 * must have stored a config first; with a null config the first setter fails.
 */
package elratec;

import static elratec.AdManager.getConfig;

import adconfig.AdConfig;

public class DefaultValues {

    public static void applyDefaultSettings() {
        AdConfig config = getConfig();

        config.setSplashCount(0);
        config.setInterstitialCount(0);
        config.setNativeCount(0);

        config.setAppOpenId("0");
        config.setInterstitialId("0");
        config.setNativeId("0");

        config.setBannerId("0");
        config.setAppOpenBackupId("0");
        config.setRewardedId("0");
        config.setInterstitialBackupId("0");

        config.setInterstitialInterval(0);
        config.setBackPressCount(0);

        config.setNativeBackupId("0");
        config.setBannerBackupId("0");
        config.setRewardedBackupId("0");
        config.setNativeBannerId("0");

        config.setBannerCount(0);

        config.setStartCallAdId("0");
        config.setEndCallAdId("0");
        config.setExitAdId("0");
        config.setRewardedCount(0);

        config.setSecondaryInterstitialId("0");
        config.setSecondaryNativeId("0");
        config.setSecondaryBannerId("0");
        config.setSecondaryRewardedId("0");
        config.setSecondaryNativeBannerId("0");
        config.setSecondaryInterstitialBackupId("0");
        config.setSecondaryNativeBackupId("0");
        config.setSecondaryBannerBackupId("0");

        config.setRateCount(0);
        config.setUpdateCount(0);
        config.setClickCount(0);
        config.setOpenCount(0);
        config.setWebAdId("0");

        // Clearing this flag allows the single app-open retry in showAppOpenAdOnFail again.
        config.setAppOpenFallbackUsed(false);
        config.setInterstitialLoaded(false);
        config.setNativeLoaded(false);

        config.setWebAdCount(0);
        config.setExitCount(0);
    }
}
