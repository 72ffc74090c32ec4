package galvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.velverel.livevideochat.Ads.webad.WebViewActivity;
import com.velverel.livevideochat.activity.AgeRangeActivity;
import com.velverel.livevideochat.activity.RoomActivity;
import com.velverel.randomvideo.livevideochat.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import adconfig.AdConfig;
import ads.AdTestSupport;
import elratec.AdManager;

/** The interstitial loaded on demand (is_preload_ads "0") when the room screen moves on, per item of the sequence. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialLoadFallbackTest {

    @After
    public void tearDown() {
        AdTestSupport.reset();
    }

    @Test
    public void facebookItemShowsItsAdThenOpensAgeRange() {
        AdTestSupport.setConfig().setFullscreenAdSequence("f");
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class).setup().get();

        room.findViewById(R.id.txtnext).performClick();
        assertTrue(AdManager.loadingDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("InterstitialLoadDialogAd").stream()
                .anyMatch(item -> item.msg.equals("onInterstitialDismissed: Facebook InterstitialAd")));
        assertEquals(AgeRangeActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AdManager.loadingDialog.isShowing());
    }

    @Test
    public void webItemOpensTheWebPageThatLeadsToAgeRange() {
        AdTestSupport.setConfig().setFullscreenAdSequence("w");
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class).setup().get();

        room.findViewById(R.id.txtnext).performClick();
        assertNull(shadowOf(room).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent page = shadowOf(room).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AdTestSupport.WEB_URL, page.getStringExtra("url"));
        assertEquals(AgeRangeActivity.class.getName(), page.getStringExtra("Activity_intent"));
        assertFalse(AdManager.loadingDialog.isShowing());
    }

    @Test
    public void aGoogleAdThatFailsToShowStillOpensAgeRange() {
        AdConfig config = AdTestSupport.setConfig();
        MobileAds.failShows = true;
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class).setup().get();
        room.findViewById(R.id.txtnext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AgeRangeActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AdManager.loadingDialog.isShowing());

        // The Google fallback of a Facebook item that failed to load.
        config.setFullscreenAdSequence("f");
        config.setIsInterstitialFail("f-g");
        AudienceNetworkAds.failLoads = true;
        room = Robolectric.buildActivity(RoomActivity.class).setup().get();
        room.findViewById(R.id.txtnext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AgeRangeActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AdManager.loadingDialog.isShowing());
    }
}
