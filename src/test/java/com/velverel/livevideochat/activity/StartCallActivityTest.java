/*
 * Exercises the main screen, StartCallActivity, through its drawer menu, user count, block notice
 * and back handling. setUp installs an AdConfig with four profile screens as the static config.
 * tearDown resets it together with CallState.fromMenu and the PendingCallState block fields,
 * statics that would otherwise carry into later tests. Menu items are found in the
 * NavigationView's header view, and the activities they start are checked and built through
 * OnboardingTest's nextIntent and next. Each test creates its own main activity and stores it in
 * main before menuItem is used.
 */
package com.velverel.livevideochat.activity;

import static com.velverel.livevideochat.activity.OnboardingTest.next;
import static com.velverel.livevideochat.activity.OnboardingTest.nextIntent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.velverel.randomvideo.livevideochat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import adconfig.AdConfig;
import appstate.CallState;
import appstate.PendingCallState;
import appstate.PrefKeys;
import elratec.AdManager;
import elratec.PrefsHelper;

/**
 * The main screen: its drawer menu (profile items edited in Save mode, share, feedback, privacy policy, rate,
 * about), the user count, the block notice left by a refused call, and the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCallActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdConfig config;
    /**
     * Set by each test before menuItem runs, because menuItem looks up views in it.
     */
    private StartCallActivity main;

    @Before
    public void setUp() {
        config = new AdConfig();
        config.setProfileScreenCount(4);
        AdManager.adConfig = config;
    }

    @After
    public void tearDown() {
        AdManager.adConfig = null;
        CallState.fromMenu = 0;
        // Empty strings match the state the notice test expects once the notice has been consumed.
        PendingCallState.blockStatus = PendingCallState.blockMessage = PendingCallState.blockUrl = "";
    }

    @Test
    public void profileItemsOfTheMenuOpenTheirScreenToSaveAndReturn() {
        main = Robolectric.buildActivity(StartCallActivity.class).setup().get();
        menuItem(R.id.lingender).performClick();
        // Opening a profile item from the menu sets fromMenu to 1; the profile screen then shows
        // Save and hides Next, and saving sets it back to 0.
        assertEquals(1, CallState.fromMenu);
        Activity name = next(UserNameActivity.class);
        assertEquals(View.GONE, name.findViewById(R.id.txtnext).getVisibility());
        ((EditText) name.findViewById(R.id.user_name)).setText("Lee");
        name.findViewById(R.id.txtsave).performClick();
        assertEquals("Lee", PrefsHelper.getString(app, "username", ""));
        assertEquals(0, CallState.fromMenu);
        assertTrue(name.isFinishing());

        // The remaining three profile items, paired by index with the screen each one should open.
        int[] items = {R.id.linage, R.id.lincountry, R.id.linstatus};
        Class<?>[] screens = {UserAgeActivity.class, CountryActivity.class, StatusActivity.class};
        for (int i = 0; i < items.length; i++) {
            menuItem(items[i]).performClick();
            Activity screen = next(screens[i].asSubclass(Activity.class));
            assertEquals(View.GONE, screen.findViewById(R.id.txtnext).getVisibility());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.txtsave).getVisibility());
            // Saving without changes still finishes the screen and resets fromMenu.
            screen.findViewById(R.id.txtsave).performClick();
            assertEquals(0, CallState.fromMenu);
            assertTrue(screen.isFinishing());
            // Save goes back to the main screen by finishing, not by starting a new activity.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void menuListsAsManyProfileItemsAsTheProfileHasScreens() {
        // The menu follows the profile length: a count of 2 keeps the name and age items and hides
        // country and status.
        config.setProfileScreenCount(2);
        main = Robolectric.buildActivity(StartCallActivity.class).setup().get();
        assertEquals(View.VISIBLE, menuItem(R.id.lingender).getVisibility());
        assertEquals(View.VISIBLE, menuItem(R.id.linage).getVisibility());
        assertEquals(View.GONE, menuItem(R.id.lincountry).getVisibility());
        assertEquals(View.GONE, menuItem(R.id.linstatus).getVisibility());
    }

    @Test
    public void otherMenuItemsShareMailOpenPagesAndTheStore() {
        main = Robolectric.buildActivity(StartCallActivity.class).setup().get();
        menuItem(R.id.linshareapp).performClick();
        Intent share = nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT, and its text must end with
        // this app's package id.
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + app.getPackageName()));

        menuItem(R.id.linfeedback).performClick();
        Intent mail = nextIntent();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The recipient is the feedback_id string resource, given as a one-element array.
        assertArrayEquals(new String[]{app.getString(R.string.feedback_id)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        menuItem(R.id.linrateus).performClick();
        // Rate opens a market: URI for this package.
        assertEquals("market://details?id=" + app.getPackageName(), nextIntent().getDataString());

        menuItem(R.id.linprivacypolicy).performClick();
        Activity privacy = next(PrivacyPolicyActivity.class);
        privacy.findViewById(R.id.iv_back).performClick();
        assertTrue(privacy.isFinishing());

        menuItem(R.id.linabout).performClick();
        Activity about = next(AboutActivity.class);
        about.findViewById(R.id.iv_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void userCountIsDrawnFromTheServersRange() {
        // A range whose two ends are equal makes the drawn count deterministic: 250-250 can only
        // give 250.
        PrefsHelper.putString(app, PrefKeys.userCountRange, "250-250");
        main = Robolectric.buildActivity(StartCallActivity.class).setup().get();
        assertEquals("250", ((TextView) main.findViewById(R.id.txt_user_cnt)).getText().toString());
    }

    @Test
    public void refusedCallLeavesANoticeShownOnReturn() {
        // The block fields are filled before the main screen is created; creating it shows the
        // notice and clears blockStatus to the empty string.
        PendingCallState.blockStatus = "0";
        PendingCallState.blockMessage = "You are blocked";
        PendingCallState.blockUrl = "https://example.org/appeal";
        main = Robolectric.buildActivity(StartCallActivity.class).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("You are blocked", ((TextView) notice.findViewById(R.id.txtMessage)).getText().toString());
        assertEquals("Note", ((TextView) notice.findViewById(R.id.TVTitle)).getText().toString());
        assertEquals("", PendingCallState.blockStatus);

        notice.findViewById(R.id.btnok).performClick();
        assertFalse(notice.isShowing());
        // OK closes the notice and opens the stored URL as the data of the started intent.
        assertEquals("https://example.org/appeal", nextIntent().getDataString());
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeLeavingTheApp() {
        main = Robolectric.buildActivity(StartCallActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.img_menu).performClick();
        // The drawer animates its slide, so settle steps it to the end before isDrawerOpen is
        // checked.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // With the drawer already closed, back opens the exit dialog instead of finishing the
        // activity.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btnCancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExit).performClick();
        assertTrue(main.isFinishing());
    }

    /** Runs the drawer's slide to its end (Robolectric draws no frames, so the test computes them). */
    private static void settle(DrawerLayout drawer) {
        // 40 steps of 20 ms move the clock 800 ms, and each computeScroll moves the drawer's slide
        // one frame further.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private View menuItem(int id) {
        // The menu items are views in the NavigationView's first header view, not entries of its
        // menu, so they are looked up there.
        return ((NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0).findViewById(id);
    }
}
