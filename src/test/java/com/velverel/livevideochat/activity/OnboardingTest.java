/*
 * Walks the first-run screens in Robolectric: terms of use, content policy, then the profile
 * screens, checking the preferences each one writes and which activity it starts next. The profile
 * length comes from AdConfig's profile screen count, set to 4 in setUp and shortened in some
 * tests; tearDown clears the static config. Each step reads the next started intent through
 * nextIntent, which idles the main looper first, and builds that activity with next, so screens
 * are created one at a time in the order the app starts them. Both helpers are package-static and
 * reused by the other activity tests.
 */
package com.velverel.livevideochat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velverel.randomvideo.livevideochat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import adconfig.AdConfig;
import appstate.CallState;
import elratec.AdManager;
import elratec.PrefsHelper;

/**
 * The first start: terms, content policy, then the profile screens (as many as the server's profile screen count)
 * to the main screen; and the rules that skip what is already done.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdConfig config;

    @Before
    public void setUp() {
        // Four profile screens are name, age, country and status, the full path the first test
        // walks.
        config = new AdConfig();
        config.setProfileScreenCount(4);
        AdManager.adConfig = config;
    }

    @After
    public void tearDown() {
        AdManager.adConfig = null;
    }

    @Test
    public void newUserAgreesAndFillsEveryProfileScreenToTheMainScreen() {
        Activity terms = start(TermsOfUseActivity.class);
        terms.findViewById(R.id.txt_btn_agree).performClick();
        assertTrue(terms.isFinishing());

        Activity policy = next(UserGeneratedContentPolicyActivity.class);
        policy.findViewById(R.id.txt_btn_agree).performClick();
        // The acceptance flag is checked only after the second agreement, the one on the policy
        // screen.
        assertTrue(PrefsHelper.getBoolean(app, CallState.TERMS_ACCEPTED_KEY, false));

        Activity name = next(UserNameActivity.class);
        assertTrue(policy.isFinishing());
        ((EditText) name.findViewById(R.id.user_name)).setText("Sam");
        name.findViewById(R.id.radio_male).performClick();
        name.findViewById(R.id.txtnext).performClick();
        assertEquals("Sam", PrefsHelper.getString(app, "username", ""));
        assertEquals("Male", PrefsHelper.getString(app, "gender", ""));

        Activity age = next(UserAgeActivity.class);
        ListView ages = age.findViewById(R.id.mobile_list);
        // A fresh adapter view for position 7 is passed as the clicked row; the stored age is the
        // position itself, 7.
        ages.performItemClick(ages.getAdapter().getView(7, null, ages), 7, 7);
        assertEquals(7, PrefsHelper.getInt(app, "age", 0));
        // Asking the adapter again for row 7 still gives the selected background, so the selection
        // is kept by the adapter, not just set on the clicked view.
        assertEquals(R.drawable.select_room_bg_select,
                shadowOf(ages.getAdapter().getView(7, null, ages).getBackground()).getCreatedFromResId());
        age.findViewById(R.id.txtnext).performClick();

        Activity country = next(CountryActivity.class);
        country.findViewById(R.id.iv_uk).performClick();
        country.findViewById(R.id.txtnext).performClick();
        assertEquals("UK", PrefsHelper.getString(app, "USER_COUNTRY", ""));

        Activity status = next(StatusActivity.class);
        // In the first-run flow the Save button stays hidden; it is shown when the screen is
        // opened from the main screen's menu.
        assertEquals(View.GONE, status.findViewById(R.id.txtsave).getVisibility());
        status.findViewById(R.id.iv_married).performClick();
        // Picking a status alone does not complete the profile; the flag appears only after next
        // on the last profile screen.
        assertFalse(PrefsHelper.getBoolean(app, CallState.PROFILE_COMPLETED_KEY, false));
        status.findViewById(R.id.txtnext).performClick();
        assertEquals("Married", PrefsHelper.getString(app, "USER_STATUS", ""));
        assertTrue(PrefsHelper.getBoolean(app, CallState.PROFILE_COMPLETED_KEY, false));
        assertTrue(status.isFinishing());

        next(StartCallActivity.class);
        // Reaching the main screen has finished every earlier profile screen, not just the last
        // one.
        assertTrue(name.isFinishing() && age.isFinishing() && country.isFinishing());
    }

    @Test
    public void aShorterProfileIsCompletedOnItsLastScreen() {
        // With a count of 2 the age screen is the last profile screen, so its next button
        // completes the profile and opens the main screen.
        config.setProfileScreenCount(2);
        Activity name = start(UserNameActivity.class);
        name.findViewById(R.id.txtnext).performClick();
        assertEquals("Please Enter User Name", ShadowToast.getTextOfLatestToast());
        // An empty name is rejected with a toast and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        ((EditText) name.findViewById(R.id.user_name)).setText("Kim");
        name.findViewById(R.id.txtnext).performClick();
        // No gender radio was clicked, so the stored gender is the screen's default.
        assertEquals("Female", PrefsHelper.getString(app, "gender", ""));
        assertFalse(PrefsHelper.getBoolean(app, CallState.PROFILE_COMPLETED_KEY, false));
        next(UserAgeActivity.class).findViewById(R.id.txtnext).performClick();
        assertTrue(PrefsHelper.getBoolean(app, CallState.PROFILE_COMPLETED_KEY, false));
        next(StartCallActivity.class);
    }

    @Test
    public void termsGoStraightOnWhenAcceptedAndTheProfileIsDone() {
        // Each afterAgreeingToTerms call builds a new terms screen, so the four cases share
        // preferences and config but not activities; here terms are accepted and the profile is
        // not done, so the policy screen is skipped.
        PrefsHelper.putBoolean(app, CallState.TERMS_ACCEPTED_KEY, true);
        assertEquals(UserNameActivity.class, afterAgreeingToTerms());

        PrefsHelper.putBoolean(app, CallState.PROFILE_COMPLETED_KEY, true);
        assertEquals(StartCallActivity.class, afterAgreeingToTerms());

        // The repeat flag sends even a completed profile back through the profile screens.
        config.setProfileRepeatFlag(1);
        assertEquals(UserNameActivity.class, afterAgreeingToTerms());

        // With no config at all, the completed profile leads to the main screen again.
        AdManager.adConfig = null;
        assertEquals(StartCallActivity.class, afterAgreeingToTerms());
    }

    @Test
    public void termsShowTheBundledPagesAndLinkThePolicyAndConditions() throws Exception {
        Activity terms = start(TermsOfUseActivity.class);
        assertBundledPage(terms.findViewById(R.id.webView));
        TextView legal = terms.findViewById(R.id.txt_privacy_and_terms);
        Spanned text = (Spanned) legal.getText();
        String[] links = {"Privacy policy", "Terms & conditions"};
        Class<?>[] pages = {PrivacyPolicyActivity.class, TermsConditionActivity.class};
        for (int i = 0; i < links.length; i++) {
            // The span found at the label's first character must end right after the label, so the
            // clickable text covers exactly that label.
            int start = text.toString().indexOf(links[i]);
            ClickableSpan link = text.getSpans(start, start + 1, ClickableSpan.class)[0];
            assertEquals(start + links[i].length(), text.getSpanEnd(link));
            // Calling the span's onClick directly opens the page without needing touch coordinates
            // on the TextView.
            link.onClick(legal);
            Activity page = next(pages[i].asSubclass(Activity.class));
            assertBundledPage(page.findViewById(R.id.webview));
            page.findViewById(R.id.iv_back).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void rejectingTheTermsClosesTheApp() {
        Activity terms = start(TermsOfUseActivity.class);
        terms.findViewById(R.id.txt_btn_reject).performClick();
        assertTrue(terms.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void offlineAgreementToThePolicyStaysOnIt() {
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity policy = start(UserGeneratedContentPolicyActivity.class);
        policy.findViewById(R.id.txt_btn_agree).performClick();
        assertEquals("Your are offline, please connect to network", ShadowToast.getTextOfLatestToast());
        assertFalse(policy.isFinishing());
        assertFalse(PrefsHelper.getBoolean(app, CallState.TERMS_ACCEPTED_KEY, false));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Passes only if the WebView last loaded an asset URL and that asset exists, since open throws
     * for a missing file.
     */
    private void assertBundledPage(WebView page) throws Exception {
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url.startsWith("file:///android_asset/"));
        app.getAssets().open(url.substring("file:///android_asset/".length())).close();
    }

    /**
     * Builds a new terms screen, agrees, and returns the class of the activity that agreement
     * started, for the branching cases.
     */
    private Class<?> afterAgreeingToTerms() {
        start(TermsOfUseActivity.class).findViewById(R.id.txt_btn_agree).performClick();
        return nextIntentClass();
    }

    private Class<?> nextIntentClass() {
        Intent intent = nextIntent();
        try {
            // A component naming a class missing from the test classpath becomes a test failure
            // rather than a checked exception.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Runs what the screens posted and returns the activity they last started. */
    static Intent nextIntent() {
        // Idling first runs work the clicks posted before the started-intent queue is read;
        // getNextStartedActivity removes the intent it returns, so each start is seen only once.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Checks that the screen last acted on started an activity of type, and starts it. */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = nextIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The intent the app built is passed to the new activity, so its extras reach the screen
        // as they would in the app.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
