/*
 * Tests the web app-open screen that follows the splash when the config's app-open-on-start value
 * is 3. setUp stores that config and a single cached web ad, has AdLogger.moveToNextScreen start
 * the next activity from a plain activity, asserts that it is AppOpenActivity, and builds that
 * activity from the same intent. Clicking Continue opens TermsOfUseActivity and sets the value to
 * 0; tapping the ad opens WebViewActivity with the configured web URL and TermsOfUseActivity's
 * class name as the screen after it. tearDown clears the static config and the web-ad cache.
 */
package com.velverel.livevideochat.Ads.webad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.velverel.livevideochat.activity.TermsOfUseActivity;
import com.velverel.randomvideo.livevideochat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import adconfig.AdConfig;
import admodel.AdItem;
import elratec.AdLogger;
import elratec.AdManager;
import webads.AdCache;

/** The web app-open ad after the splash (server flag app_open_onstart = 3): AdLogger.moveToNextScreen -> AppOpenActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppOpenActivityTest {

    private AppOpenActivity appOpen;

    @Before
    public void setUp() {
        AdConfig config = new AdConfig();
        config.setAppOpenOnStart(3);
        // This URL is what WebViewActivity receives when the ad is tapped.
        config.setWebUrl("http://127.0.0.1/offer.html");
        AdManager.adConfig = config;
        AdCache.webAds = new ArrayList<>();
        // The only cached ad, so its title "Web ad" is the one expected in txtAppName.
        AdCache.webAds.add(new AdItem("Web ad", "About the web ad", "http://127.0.0.1/i.png", "http://127.0.0.1/b.png", "Open"));

        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        AdLogger.moveToNextScreen(splash);
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppOpenActivity.class.getName(), started.getComponent().getClassName());
        // Building from the started intent keeps any extras moveToNextScreen put on it.
        appOpen = Robolectric.buildActivity(AppOpenActivity.class, started).setup().get();
    }

    @After
    public void tearDown() {
        AdManager.adConfig = null;
        AdCache.webAds = null;
    }

    @Test
    public void showsACachedWebAdAndContinueOpensTheNextScreen() {
        assertEquals("Web ad", ((TextView) appOpen.findViewById(R.id.txtAppName)).getText().toString());

        appOpen.findViewById(R.id.btnContinue).performClick();

        assertEquals(TermsOfUseActivity.class.getName(), shadowOf(appOpen).getNextStartedActivity().getComponent().getClassName());
        // Continue also sets app-open-on-start to 0 in the shared config.
        assertEquals(0, AdManager.getConfig().getAppOpenOnStart());
    }

    @Test
    public void tappingTheAdOpensTheWebAdThatLeadsToTheNextScreen() {
        appOpen.findViewById(R.id.mainView).performClick();

        Intent web = shadowOf(appOpen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/offer.html", web.getStringExtra("url"));
        // The next screen is passed as a class-name string in the "Activity_intent" extra.
        assertEquals(TermsOfUseActivity.class.getName(), web.getStringExtra("Activity_intent"));
    }
}
