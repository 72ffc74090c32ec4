/*
 * Tests the two requests ApiManager makes for the splash: the ad config, then the banner and
 * web-ad lists. setUp builds a plain activity, stores the base URL decoded from
 * LIVEVIDEOCHAT_BASE_URL in the preferences, and registers both listeners so that each callback
 * appends a word to calls; the order and kind of callbacks are then asserted as a list string. The
 * requests finish off the main thread, so waitFor pumps the main looper until the expected
 * callbacks arrive. One test runs against StubServer, the other with no active network.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.velverel.livevideochat.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ads.AdTestSupport;
import elratec.AdManager;
import elratec.PrefsHelper;
import webads.AdCache;

/** The ad config and the web ads the splash requests (ApiManager.requestAdConfig, requestBannerAndNativeAds). */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    /**
     * Callback words in arrival order: success, failure or showAds from the config listener, and
     * webAds or webAdsFailure from the banner and native listener.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private ApiManager apiManager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        apiManager = new ApiManager();
        // As SplashActivity does: the base URL setting (native-lib's baseURL()) is decoded into the preferences.
        apiManager.saveDecodedValue(activity.getApplicationContext(), System.getenv("LIVEVIDEOCHAT_BASE_URL"));
        apiManager.setListener(new ApiManager.ConfigListener() {
            public void onSuccess(Activity a) { calls.add("success"); }
            public void onFailure(Activity a) { calls.add("failure"); }
            public void onShowAds(Activity a) { calls.add("showAds"); }
        });
        apiManager.setNativeListener(new ApiManager.BannerNativeListener() {
            public void onSuccess(Activity a) { calls.add("webAds"); }
            public void onFailure(Activity a) { calls.add("webAdsFailure"); }
        });
    }

    @After
    public void tearDown() {
        // The config leaves an app-open manager (watching the process lifecycle) and its loaded ad behind.
        AdTestSupport.reset();
    }

    @Test
    public void adConfigAndWebAdsComeFromTheServer() throws Exception {
        StubServer.start();
        apiManager.requestAdConfig(activity);
        // waitFor gives up after about 10 s, so a missing callback shows up as a failed assertion
        // on calls rather than a hang.
        waitFor(() -> !calls.isEmpty());

        assertEquals("[success]", calls.toString());
        // These values come from the server's data and are held in AdManager's static config.
        assertEquals("g,f,w", AdManager.getConfig().getFullscreenAdSequence());
        assertEquals("ca-app-pub-3940256099942544/1033173712", AdManager.getConfig().getGoogleInterstitialId());
        assertEquals("g-f,f-w", AdManager.getConfig().getIsInterstitialFail());
        // The config also writes IS_WEBRTC_KEY as 1 to the preferences; the default of 0 makes a
        // missing write fail this check.
        assertEquals(1, PrefsHelper.getInt(activity, AdManager.IS_WEBRTC_KEY, 0));

        apiManager.requestBannerAndNativeAds(activity);
        waitFor(() -> calls.size() > 1);

        assertEquals("[success, webAds]", calls.toString());
        // The banner URL is checked by suffix only, because its host depends on the base URL.
        assertEquals(2, AdCache.banners.size());
        assertTrue(AdCache.banners.get(0).getImageUrl().endsWith("/files/banner1.png"));
        assertEquals("Stub native ad", AdCache.webAds.get(0).getTitle());
        assertEquals("Open", AdCache.webAds.get(0).getButtonText());
    }

    @Test
    public void noNetworkCallsOnFailure() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric reports no connection when the active network info is null; both requests
        // then call their failure callbacks.
        shadowOf(cm).setActiveNetworkInfo(null);
        apiManager.requestAdConfig(activity);
        waitFor(() -> !calls.isEmpty());
        apiManager.requestBannerAndNativeAds(activity);
        waitFor(() -> calls.size() > 1);

        assertEquals("[failure, webAdsFailure]", calls.toString());
        // A failed request stores no config.
        assertNull(AdManager.getConfig());
    }

    /** Runs the main looper while the request works in the background, for at most 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds with a 20 ms sleep each give about 10 s; the condition is checked before each
        // round, so the loop returns as soon as it holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle delivers anything the last background step posted, whether the loop ended
        // on the condition or on the limit.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
