package ads.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import adconfig.AdConfig;
import adconfig.AdSize;
import admodel.AdItem;
import ads.AdTestSupport;
import elratec.AdManager;
import webads.AdCache;

/** The native ad a screen (RoomActivity) shows in its adsLayout, and its fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {

    @After
    public void tearDown() {
        AdTestSupport.reset();
    }

    private static RoomActivity startRoom() {
        RoomActivity activity = Robolectric.buildActivity(RoomActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The last view in the screen's adsLayout, after checking that the shimmer is hidden. */
    private static View shownAd(Activity activity) {
        LinearLayout adsLayout = activity.findViewById(R.id.adsLayout);
        ShimmerFrameLayout shimmer = activity.findViewById(R.id.shimmerLayout);
        assertEquals(View.GONE, shimmer.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, adsLayout.getVisibility());
        return adsLayout.getChildAt(adsLayout.getChildCount() - 1);
    }

    private static String text(View ad, int id) {
        return ((TextView) ad.findViewById(id)).getText().toString();
    }

    @Test
    public void roomScreenShowsGoogleNativeAd() {
        AdTestSupport.setConfig();

        View ad = shownAd(startRoom());
        assertTrue(ad instanceof NativeAdView);
        assertEquals("Test Ad", text(ad, R.id.ad_headline));
    }

    @Test
    public void failedNativeFallsBackToFacebookThenWebAd() {
        AdConfig config = AdTestSupport.setConfig();
        config.setIsNativeFail("g-f,f-w");
        MobileAds.failLoads = true;

        View facebook = shownAd(startRoom());
        assertTrue(facebook instanceof NativeAdLayout);
        assertEquals("Test Ad", text(facebook, R.id.native_ad_title));

        config.setNativeSequence("f");
        AudienceNetworkAds.failLoads = true;
        AdCache.webAds = new ArrayList<>();
        AdCache.webAds.add(new AdItem("Web ad", "From the web-ads list", AdTestSupport.WEB_URL, AdTestSupport.WEB_URL, "Install"));

        View web = shownAd(startRoom());
        assertEquals("Web ad", text(web, R.id.txtAdTitle));
        assertEquals("Install", text(web, R.id.btnInstall));
    }

    /** The splash, with the stub server's config and is_preload_native_ads 1, preloads a native ad; it waits for the load. */
    private static void splashPreloadsNativeAd() throws Exception {
        StubServer.start();
        Robolectric.buildActivity(SplashActivity.class).setup();
        for (int i = 0; i < 500 && AdManager.getConfig() == null; i++) {
            Thread.sleep(20);
        }
        AdManager.getConfig().setNativeAdFlag(1);
        assertTrue(AppStart.nextScreen(15000) instanceof TermsOfUseActivity);
    }

    @Test
    public void splashWaitsForThePreloadedNativeAdThatTheNextScreenShows() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        splashPreloadsNativeAd();
        System.out.println("DBG loaded=" + NativeAdPreloader.loadedAd + " flag=" + AdManager.getConfig().getNativeAdFlag());
        assertTrue(NativeAdPreloader.loadedAd instanceof com.google.android.gms.ads.nativead.NativeAd);

        RoomActivity room = Robolectric.buildActivity(RoomActivity.class).setup().get();
        View ad = ((LinearLayout) room.findViewById(R.id.adsLayout)).getChildAt(0);
        assertEquals("Test Ad", text(ad, R.id.ad_headline));
    }

    @Test
    public void splashMovesOnWhenThePreloadFails() throws Exception {
        MobileAds.failLoads = true;
        splashPreloadsNativeAd();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everyNetworkFillsEachAdSize() {
        AdConfig config = AdTestSupport.setConfig();
        RoomActivity room = startRoom();
        String[][] sequences = {{"g", "Test Ad"}, {"f", "Test Ad"}, {"w", room.getString(R.string.str_nativetitle1)}};
        int[] titleIds = {R.id.ad_headline, R.id.native_ad_title, R.id.txtAdTitle};
        for (int i = 0; i < sequences.length; i++) {
            config.setNativeSequence(sequences[i][0]);
            for (AdSize size : AdSize.values()) {
                AdManager.showBannerAd(room, size.name());
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(sequences[i][0] + " " + size, sequences[i][1], text(shownAd(room), titleIds[i]));
            }
        }
    }
}
