/*
 * Checks AdIdManager's id lookup, sequence rotation, failure mapping and show turns against one
 * AdConfig, which setUp places in the static AdManager.adConfig before each test and tearDown
 * clears afterwards. Each expected value follows from the strings set in setUp, read through an
 * activity used only as a Context.
 */
package elratec;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.velverel.randomvideo.livevideochat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import adconfig.AdConfig;

/** The rules the ad loaders pick their ad unit ids, sequence items and turns by. */
@RunWith(RobolectricTestRunner.class)
public class AdIdManagerTest {

    private Activity activity;

    @Before
    public void setUp() {
        AdConfig config = new AdConfig();
        // Two server ids joined by '@'. The tests expect "gs" to give the first, "gs1" the second,
        // and "gs2", past the end, an empty string.
        config.setGoogleInterstitialId("server-g0@server-g1");
        config.setFacebookInterstitialId("server-f");
        // The upper-case "G" is expected back as "g". With three items, the fourth call wraps to
        // the first.
        config.setFullscreenAdSequence("G,f,w");
        // Comma-separated failed-fallback pairs: g falls back to f and f to w. The item w has no
        // pair, so it maps to an empty string.
        config.setIsInterstitialFail("g-f,f-w");
        // With this value the expected turns alternate, starting with false: false, true, false,
        // true.
        config.setAdsPriority(2);
        AdManager.adConfig = config;
        // Built without setup(), since the activity is only needed as a Context for getString.
        activity = Robolectric.buildActivity(Activity.class).get();
    }

    @After
    public void tearDown() {
        AdManager.adConfig = null;
    }

    @Test
    public void localIdsForPlainItemsServerIdsForSecondaryOnes() {
        // Plain "g" is expected to use the bundled resource id, not a server id.
        assertEquals(activity.getString(R.string.googleInterstitialID), AdIdManager.getGoogleInterstitialAdId(activity, "g"));
        assertEquals("server-g0", AdIdManager.getGoogleInterstitialAdId(activity, "gs"));
        assertEquals("server-g1", AdIdManager.getGoogleInterstitialAdId(activity, "gs1"));
        assertEquals("", AdIdManager.getGoogleInterstitialAdId(activity, "gs2"));
        // An item of the other network gets an empty id from the Google lookup.
        assertEquals("", AdIdManager.getGoogleInterstitialAdId(activity, "f"));
        assertEquals(activity.getString(R.string.facebookInterstitialID), AdIdManager.getFacebookInterstitialAdId(activity, "f"));
        assertEquals("server-f", AdIdManager.getFacebookInterstitialAdId(activity, "fs"));
    }

    @Test
    public void sequenceTakesItsItemsInTurnAndFailuresMapToTheirFallback() {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            items.add(AdIdManager.getNextInterstitialSequence(activity));
        }
        assertEquals("[g, f, w, g]", items.toString());
        assertEquals("f", AdIdManager.getSecondaryMappedId("g"));
        assertEquals("w", AdIdManager.getSecondaryMappedId("f"));
        assertEquals("", AdIdManager.getSecondaryMappedId("w"));
    }

    @Test
    public void interstitialShowsOnEveryNthTurn() {
        List<Boolean> turns = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            turns.add(AdIdManager.shouldShowInterstitialAd(activity));
        }
        assertEquals("[false, true, false, true]", turns.toString());
    }
}
