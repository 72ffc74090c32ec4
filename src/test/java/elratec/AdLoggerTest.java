/*
 * Drives the rate dialog through a real StartCallActivity with show_rate on and checks where each
 * button leads. setUp builds the screen and takes the dialog it shows. Each test taps its views,
 * then checks the started intent and whether a later StartCallActivity shows the dialog again. The
 * user's answer must outlast the activity, and Robolectric gives each test fresh app storage, so
 * every test begins with the dialog due.
 */
package elratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RatingBar;

import com.velverel.livevideochat.activity.StartCallActivity;
import com.velverel.randomvideo.livevideochat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import adconfig.AdConfig;

/** The rate dialog of the main screen (StartCallActivity -> AdLogger.checkAndShowRateDialog), server flag show_rate. */
@RunWith(RobolectricTestRunner.class)
public class AdLoggerTest {

    private StartCallActivity main;
    private Dialog dialog;

    @Before
    public void setUp() {
        AdConfig config = new AdConfig();
        config.setShowRate(1);
        AdManager.adConfig = config;
        main = Robolectric.buildActivity(StartCallActivity.class).setup().get();
        // Robolectric's record of the latest dialog, which setup() on the activity has just shown.
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    @After
    public void tearDown() {
        AdManager.adConfig = null;
    }

    @Test
    public void highRatingOpensThePlayStoreOnceAndForAll() {
        ((RatingBar) dialog.findViewById(R.id.customRatingBar)).setRating(5);
        // Five stars is expected to lead to the store link rather than to feedback.
        dialog.findViewById(R.id.btnRateUs).performClick();

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names this app's own package.
        assertTrue(store.getDataString().endsWith("details?id=" + main.getPackageName()));
        assertFalse(dialog.isShowing());
        // A new main screen shows no dialog: the latest dialog is still the old, dismissed one, so
        // a high rating stops every later prompt.
        Robolectric.buildActivity(StartCallActivity.class).setup();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancelKeepsTheDialogForLaterAndALowRatingAsksForFeedback() {
        // Cancel records no answer, so the next main screen opens a fresh dialog.
        dialog.findViewById(R.id.btnCancelRateDialog).performClick();
        StartCallActivity again = Robolectric.buildActivity(StartCallActivity.class).setup().get();
        Dialog next = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, next);
        assertTrue(next.isShowing());

        ((RatingBar) next.findViewById(R.id.customRatingBar)).setRating(2);
        // Two stars is expected to start an ACTION_SENDTO intent for feedback instead of the
        // store.
        next.findViewById(R.id.btnRateUs).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(again).getNextStartedActivity().getAction());
    }
}
