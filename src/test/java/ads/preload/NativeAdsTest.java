/*
 * Tests, under Robolectric, which native ad view RoomActivity puts into its adsLayout: the Google
 * view by default, a Facebook or web view when the config's native fail map passes a failed load
 * on, a shimmer in countdown mode, a splash preload served by a separate node process, and every
 * network for every AdSize. Each test builds its AdConfig through AdTestSupport.setConfig, sets
 * static failure flags on the ad SDK classes, starts activities and runs the main looper so that
 * queued ad callbacks land before it asserts. tearDown resets that shared static state and, when a
 * splash test started its own server, stops the process and deletes its copied data.
 */
package ads.preload;

import static ads.AdTestSupport.shownAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAdLayout;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.velverel.livevideochat.AppStart;
import com.velverel.livevideochat.StubServer;
import com.velverel.livevideochat.activity.RoomActivity;
import com.velverel.livevideochat.activity.SplashActivity;
import com.velverel.livevideochat.activity.TermsOfUseActivity;
import com.velverel.randomvideo.livevideochat.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.stream.Stream;

import adconfig.AdConfig;
import adconfig.AdSize;
import admodel.AdItem;
import ads.AdTestSupport;
import elratec.AdManager;
import webads.AdCache;

/** The native ad a screen (RoomActivity) shows in its adsLayout, and its fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {

    /**
     * The server process and its temporary data directory are static so tearDown can stop and
     * delete what splashPreloadsNativeAd made; a null server means the test started no process of
     * its own.
     */
    private static Process server;
    private static Path data;

    @After
    public void tearDown() throws Exception {
        // The reset comes first, so static flags such as failLoads and cached ads from this test
        // cannot reach the next one.
        AdTestSupport.reset();
        if (server != null) {
            server.destroy();
            // Blocks until the process has exited before its data files are deleted.
            server.waitFor();
            server = null;
            try (Stream<Path> files = Files.walk(data)) {
                // Reverse order visits children before their parent directory, because File.delete
                // removes a directory only when it is empty; a failed delete is ignored.
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
    }

    /**
     * setup() takes the screen through create, start, resume and visible; idling the main looper
     * then delivers the posted ad callbacks, so the ad view is in place on return.
     */
    private static RoomActivity startRoom() {
        RoomActivity activity = Robolectric.buildActivity(RoomActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A missing id makes findViewById return null and the call fails with a NullPointerException;
     * a view that is not a TextView fails the cast.
     */
    private static String text(View ad, int id) {
        return ((TextView) ad.findViewById(id)).getText().toString();
    }

    @Test
    public void roomScreenShowsGoogleNativeAd() {
        AdTestSupport.setConfig();

        View ad = shownAd(startRoom());
        // NativeAdView is Google's native ad container.
        assertTrue(ad instanceof NativeAdView);
        assertEquals("Test Ad", text(ad, R.id.ad_headline));
    }

    @Test
    public void failedNativeFallsBackToFacebookThenWebAd() {
        AdConfig config = AdTestSupport.setConfig();
        // The map reads as a chain: a failed Google load goes to Facebook, and a failed Facebook
        // load goes to web; the second entry is used in the second half of this test.
        config.setIsNativeFail("g-f,f-w");
        MobileAds.failLoads = true;

        View facebook = shownAd(startRoom());
        assertTrue(facebook instanceof NativeAdLayout);
        assertEquals("Test Ad", text(facebook, R.id.native_ad_title));

        // The sequence now starts at Facebook; Facebook loads fail as well, so the f-w entry leads
        // to the web ad built from the single item in AdCache.webAds.
        config.setNativeSequence("f");
        AudienceNetworkAds.failLoads = true;
        // A fresh list makes this item the only web ad available.
        AdCache.webAds = new ArrayList<>();
        AdCache.webAds.add(new AdItem("Web ad", "From the web-ads list", AdTestSupport.WEB_URL, AdTestSupport.WEB_URL, "Install"));

        View web = shownAd(startRoom());
        assertEquals("Web ad", text(web, R.id.txtAdTitle));
        assertEquals("Install", text(web, R.id.btnInstall));
    }

    @Test
    public void fallbackAfterTheNextPreloadFailsReplacesTheShownAd() {
        AdConfig config = AdTestSupport.setConfig();
        // The first room starts while Google loads still succeed; only the rooms in the loop below
        // see failures.
        config.setNativeAdFlag(1);
        startRoom();
        MobileAds.failLoads = true;

        String[] fallbacks = {"g-f", "g-w"};
        int[] titleIds = {R.id.native_ad_title, R.id.txtAdTitle};
        // Each round changes only the fail map. The single child in adsLayout shows the fallback
        // view replaced the ad rather than being added next to it: round 0 (g-f) expects a
        // Facebook title id, and round 1 (g-w) a web title id.
        for (int i = 0; i < fallbacks.length; i++) {
            config.setIsNativeFail(fallbacks[i]);
            LinearLayout adsLayout = startRoom().findViewById(R.id.adsLayout);
            assertEquals(fallbacks[i], 1, adsLayout.getChildCount());
            assertNotNull(adsLayout.getChildAt(0).findViewById(titleIds[i]));
        }
    }

    @Test
    public void countdownModeShowsTheCachedAdAfterAShimmer() {
        AdConfig config = AdTestSupport.setConfig();
        // Flag 2 with a request interval of 2 is the mode this test calls countdown; the startRoom
        // below fills the cache that the next screen draws from.
        config.setNativeAdFlag(2);
        config.setAdRequestInterval(2);
        startRoom();

        // The screen is only created, not started, so the shimmer placeholder can be checked
        // before any ad is attached.
        ActivityController<RoomActivity> controller = Robolectric.buildActivity(RoomActivity.class).create();
        RoomActivity room = controller.get();
        ShimmerFrameLayout shimmer = room.findViewById(R.id.shimmerLayout);
        assertEquals(View.VISIBLE, shimmer.getChildAt(0).getVisibility());
        assertEquals(0, ((LinearLayout) room.findViewById(R.id.adsLayout)).getChildCount());

        // One second of looper time lets the countdown finish and the cached Google ad replace the
        // shimmer.
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shownAd(room) instanceof NativeAdView);
    }

    /**
     * Starts the splash against the stub server serving its data with is_preload_native_ads 1 (a copy in STUB_DATA_DIR),
     * and runs it until the next screen opens.
     */
    private static void splashPreloadsNativeAd() throws Exception {
        // The shared server is stopped, so only the node process started below, reading the
        // changed data, serves the splash.
        StubServer.stop();
        data = Files.createTempDirectory("stub-data");
        // Files.walk yields the root first and parents before children, so directories are created
        // before the files inside them; REPLACE_EXISTING covers the root itself, which
        // createTempDirectory already made.
        try (Stream<Path> files = Files.walk(Paths.get("stubs/server/data"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(Paths.get("stubs/server/data").relativize(file).toString()),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Only the copy gets Flags.is_preload_native_ads.value set to 1; the files under
        // stubs/server/data are not touched.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(data.resolve("adconfig.json")), "UTF-8"));
        config.getJSONObject("Flags").getJSONObject("is_preload_native_ads").put("value", 1);
        Files.write(data.resolve("adconfig.json"), config.toString().getBytes("UTF-8"));
        // Output and errors are appended to target/stub-server.log, so the log grows across runs.
        ProcessBuilder builder = new ProcessBuilder("node", "stubs/server/server.js").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stub-server.log")));
        builder.environment().put("STUB_DATA_DIR", data.toString());
        server = builder.start();
        // Polls the port from STUB_SERVER_PORT (default 18080) up to 100 times at 100 ms
        // intervals, about 10 s. If the port never opens, the loop just ends and the splash
        // assertion fails instead.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", Integer.parseInt(System.getenv().getOrDefault("STUB_SERVER_PORT", "18080")))) {
                break;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash must reach TermsOfUseActivity within the 15000 limit given to
        // AppStart.nextScreen.
        assertTrue(AppStart.nextScreen(15000) instanceof TermsOfUseActivity);
    }

    @Test
    public void splashWaitsForThePreloadedNativeAdThatTheNextScreenShows() throws Exception {
        splashPreloadsNativeAd();
        // The preloader keeps the loaded Google native ad in its static field.
        assertTrue(NativeAdPreloader.loadedAd instanceof com.google.android.gms.ads.nativead.NativeAd);

        // The looper is not idled here: the preloaded ad's headline is already in adsLayout right
        // after setup.
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class).setup().get();
        View ad = ((LinearLayout) room.findViewById(R.id.adsLayout)).getChildAt(0);
        assertEquals("Test Ad", text(ad, R.id.ad_headline));
    }

    @Test
    public void splashMovesOnWhenThePreloadFails() throws Exception {
        // Set before the splash starts, so the preload itself fails.
        MobileAds.failLoads = true;
        splashPreloadsNativeAd();
        // Runs the callbacks queued after the splash moved on, so the fallback load completes.
        shadowOf(Looper.getMainLooper()).idle();
        // The failed preload's mapped fallback (g-f in the server's data) still loads, into the splash's adsLayout.
        assertTrue(NativeAdLoader.loadedAd instanceof com.facebook.ads.NativeAd);
    }

    @Test
    public void everyNetworkFillsEachAdSize() {
        AdConfig config = AdTestSupport.setConfig();
        RoomActivity room = startRoom();
        // Each row pairs a sequence with the title it should show: Google and Facebook show "Test
        // Ad", and web shows the app's str_nativetitle1 string.
        String[][] sequences = {{"g", "Test Ad"}, {"f", "Test Ad"}, {"w", room.getString(R.string.str_nativetitle1)}};
        int[] titleIds = {R.id.ad_headline, R.id.native_ad_title, R.id.txtAdTitle};
        for (int i = 0; i < sequences.length; i++) {
            config.setNativeSequence(sequences[i][0]);
            for (AdSize size : AdSize.values()) {
                // Every network is shown at every AdSize on the same room; the assertion message
                // names the sequence letter and the size that failed.
                AdManager.showNativeAd(room, size.name());
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(sequences[i][0] + " " + size, sequences[i][1], text(shownAd(room), titleIds[i]));
            }
        }
    }
}
