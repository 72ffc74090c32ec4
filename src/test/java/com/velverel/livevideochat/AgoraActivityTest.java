package com.velverel.livevideochat;

import static com.velverel.livevideochat.webRtcModule.WebrtcVideoCallActivityTest.state;
import static com.velverel.livevideochat.webRtcModule.WebrtcVideoCallActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.velverel.randomvideo.livevideochat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The Agora call screen (declared, not reached from the app's menus) against the stub server's Agora
 * channel API (Remote Config agora_base_url).
 */
@RunWith(RobolectricTestRunner.class)
public class AgoraActivityTest {
    private ActivityController<AgoraActivity> controller;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void withPermissionsTheCallJoinsTheServersChannelAndLeavingReportsLeave() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "agora-caller");
        // As before any call, Remote Config is fetched first; the channel API's address comes from it.
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        controller = Robolectric.buildActivity(AgoraActivity.class).setup();
        AgoraActivity call = controller.get();
        TextView message = call.findViewById(R.id.txt_msg);
        waitUntil(() -> message.getText().toString().equals("Connecting channel"));
        String channel = AppConfig.channelName;
        assertEquals("agora-caller", state().getJSONObject("channels").getJSONObject(channel)
                .getJSONArray("members").getString(0));
        assertEquals(1, ((FrameLayout) call.findViewById(R.id.local_video_view_container)).getChildCount());

        call.findViewById(R.id.btn_call).performClick();
        assertTrue(call.isFinishing());
        assertEquals(0, ((FrameLayout) call.findViewById(R.id.local_video_view_container)).getChildCount());
        waitUntil(() -> state().getJSONArray("leaves").toString().contains("\"" + channel + "\""));
        waitUntil(() -> AppConfig.channelName.isEmpty());
    }
}
