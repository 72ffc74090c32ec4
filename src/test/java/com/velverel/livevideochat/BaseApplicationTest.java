/*
 * Checks that the Application Robolectric builds from the manifest registers itself as the shared
 * instance and, after the main looper has run its posted work, has initialized each of the three
 * ad SDKs.
 */
package com.velverel.livevideochat;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void manifestApplicationStartsTheAdSdks() {
        Application application = RuntimeEnvironment.getApplication();
        // Runs whatever was posted to the main looper before the flags are read, so initialization
        // queued there is counted too.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(application, BaseApplication.getInstance());
        assertTrue(AudienceNetworkAds.initialized);
        assertTrue(MobileAds.initialized);
        assertTrue(AppLovinSdk.getInstance(application).initialized);
    }
}
