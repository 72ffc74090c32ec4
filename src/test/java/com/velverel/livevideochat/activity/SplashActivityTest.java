/*
 * Launches the app's LAUNCHER activity through AppStart and follows the screens it opens, checking
 * where startup leads with the stub server answering, with no network, and with the server
 * stopped. setUp clears the static ad config so each launch fetches it again. tearDown resets the
 * ad test state and starts the stub server again, since the third test stops it.
 */
package com.velverel.livevideochat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.velverel.livevideochat.AppStart;
import com.velverel.livevideochat.StubServer;
import com.velverel.randomvideo.livevideochat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ads.AdTestSupport;
import elratec.AdManager;

/** The start job: the launcher splash fetches the ad config and web ads, then opens the Terms of use. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        AdManager.adConfig = null;
        StubServer.start();
    }

    @After
    public void tearDown() throws Exception {
        AdTestSupport.reset();
        StubServer.start();
    }

    @Test
    public void withTheServerTheSplashOpensTermsOfUse() throws Exception {
        // nextScreen waits up to 15 s, in 20 ms steps of looper time and real sleep, for the
        // splash's fetches to finish and the next activity to start.
        assertTrue(AppStart.launch() instanceof SplashActivity);
        assertTrue(AppStart.nextScreen(15000) instanceof TermsOfUseActivity);
        // The flags came from the server's data (stubs/server/data/adconfig.json).
        assertEquals("1,2", AdManager.getConfig().getCallSequence());
    }

    @Test
    public void withoutNetworkTheInternetIssueDialogShows() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppStart.launch();
        // Offline, no activity starts within 3 s; the last dialog shown is the one with the close
        // button.
        assertNull(AppStart.nextScreen(3000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btnClose));
    }

    @Test
    public void withTheServerNotAnsweringTheDefaultConfigLeadsOn() throws Exception {
        // Stopping the server leaves nothing answering on the port, so the config fetch fails and
        // the app goes on with its defaults.
        StubServer.stop();
        AppStart.launch();
        Activity next = AppStart.nextScreen(15000);
        assertTrue(next instanceof TermsOfUseActivity);
        // The defaults: no ads in any sequence.
        assertEquals("0", AdManager.getConfig().getFullscreenAdSequence());
    }
}
