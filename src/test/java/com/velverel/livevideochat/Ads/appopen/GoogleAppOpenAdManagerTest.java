/*
 * Tests the Google app-open ad that AdManager.initAppOpenAd sets up: it loads into
 * GoogleAppOpenAdManager's static appOpenAd, shows when the process lifecycle returns to started,
 * and loads a fresh ad after a dismissal or after an earlier failed load. setUp puts a config with
 * app-open on, sequence g and fail map g-w into AdManager.adConfig, and moves the process
 * lifecycle to stopped so each test starts in the background. tearDown detaches the observer and
 * clears the statics the manager and the SDK flags keep.
 */
package com.velverel.livevideochat.Ads.appopen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import adconfig.AdConfig;
import elratec.AdManager;

/** The app-open ad shown when the app comes back to the foreground (AdManager.initAppOpenAd after the ad config). */
@RunWith(RobolectricTestRunner.class)
public class GoogleAppOpenAdManagerTest {

    @After
    public void tearDown() {
        // The app-open manager made after the config watches the process lifecycle, which outlives the test.
        if (AdManager.appOpenAd != null) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(AdManager.appOpenAd);
            AdManager.appOpenAd = null;
        }
        // Returns the process to stopped, so the next test's ON_START is a real transition.
        process().handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        AdManager.adConfig = null;
        GoogleAppOpenAdManager.appOpenAd = null;
        // The showing and loading flags are cleared, so the next test does not start as if a show
        // or a load were still in progress.
        GoogleAppOpenAdManager.isShowing = false;
        GoogleAppOpenAdManager.isLoading = false;
        MobileAds.failLoads = false;
    }

    @Before
    public void setUp() {
        AdConfig config = new AdConfig();
        config.setAppOpen("1");
        config.setAppOpenAdsSequence("g");
        config.setIsAppOpenFail("g-w");
        AdManager.adConfig = config;
        // Stopped first, so the ON_START in returnToTheForeground counts as coming back to the
        // foreground.
        process().handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Test
    public void adIsShownWhenTheAppReturnsToTheForegroundAndTheNextOneLoads() {
        AdManager.initAppOpenAd();
        // Idling delivers the load callback.
        shadowOf(Looper.getMainLooper()).idle();
        AppOpenAd first = GoogleAppOpenAdManager.appOpenAd;
        assertNotNull(first);

        returnToTheForeground();

        // Once the dismissal is logged, isShowing is false, and a different AppOpenAd object shows
        // that a new load replaced the ad that was shown.
        assertTrue(ShadowLog.getLogsForTag("GoogleAppOpenAdManager").stream()
                .anyMatch(item -> item.msg.equals("10 showAdIfAppOpenAdAvailable: onAdDismissed App Open")));
        assertFalse(GoogleAppOpenAdManager.isShowing);
        assertNotNull(GoogleAppOpenAdManager.appOpenAd);
        assertNotSame(first, GoogleAppOpenAdManager.appOpenAd);
    }

    @Test
    public void afterAFailedLoadTheNextForegroundReturnLoadsAgain() {
        MobileAds.failLoads = true;
        AdManager.initAppOpenAd();
        shadowOf(Looper.getMainLooper()).idle();
        // A failed load leaves no ad.
        assertNull(GoogleAppOpenAdManager.appOpenAd);

        MobileAds.failLoads = false;
        // Loads work again, and only the foreground return triggers the new attempt.
        returnToTheForeground();

        assertNotNull(GoogleAppOpenAdManager.appOpenAd);
    }

    private static void returnToTheForeground() {
        Robolectric.buildActivity(Activity.class).setup();
        // Robolectric creates lifecycle-process's provider only when used, so the process lifecycle is moved here.
        process().handleLifecycleEvent(Lifecycle.Event.ON_START);
        // 200 ms of looper time is enough for the show, its dismissal and the next load to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static LifecycleRegistry process() {
        // handleLifecycleEvent is defined on LifecycleRegistry, so the process lifecycle is cast
        // to it.
        return (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
    }
}
