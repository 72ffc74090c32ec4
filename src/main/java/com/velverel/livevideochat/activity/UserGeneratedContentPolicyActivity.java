/*
 * Asks the user to accept the user-generated content policy. Acceptance needs a network
 * connection, stores TERMS_ACCEPTED_KEY and routes to the profile or call screen. The static
 * instance points at the live screen and is cleared on destroy.
 */
package com.velverel.livevideochat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import elratec.AdLogger;
import elratec.AdManager;
import elratec.PrefsHelper;

import appstate.CallState;

import com.velverel.randomvideo.livevideochat.R;

public class UserGeneratedContentPolicyActivity extends BaseActivity {
    public static UserGeneratedContentPolicyActivity instance;

    private TextView agreeButton, rejectButton;

    private void setupClickListeners() {
        agreeButton.setOnClickListener(v -> {
            // When offline, the tap only shows a toast and the acceptance flag stays unset.
            if (AdLogger.isNetworkConnected(UserGeneratedContentPolicyActivity.this))
                proceed();
            else
                Toast.makeText(UserGeneratedContentPolicyActivity.this, "Your are offline, please connect to network", Toast.LENGTH_SHORT).show();
        });
        rejectButton.setOnClickListener(v -> onBackPressed());
    }


    private void bindViews() {
        agreeButton = findViewById(R.id.txt_btn_agree);
        rejectButton = findViewById(R.id.txt_btn_reject);
    }

    private void proceed() {
        // Saved before routing, so TermsOfUseActivity sends the user past this screen next time.
        PrefsHelper.putBoolean(this, CallState.TERMS_ACCEPTED_KEY, true);
        Intent i;
        // Routes as the Agree button in TermsOfUseActivity does. No config, or a profile count of
        // 0 or less, goes to calling. Repeat flag 0 asks for the profile only until it is
        // complete, and any other flag always asks.
        if (AdManager.getConfig() == null || AdManager.getConfig().getProfileScreenCount() <= 0)
            i = new Intent(this, StartCallActivity.class);
        else if (AdManager.getConfig().getProfileRepeatFlag() == 0) {
            if (PrefsHelper.getBoolean(this, CallState.PROFILE_COMPLETED_KEY, false))
                i = new Intent(this, StartCallActivity.class);
            else i = new Intent(this, UserNameActivity.class);
        } else i = new Intent(this, UserNameActivity.class);
        AdManager.moveToNextActivityWithAd(this, i);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        BaseActivity.setDarkStatusBar(this, getResources().getColor(R.color.colorPrimary));
        setContentView(R.layout.activity_user_generated_content_policy);
        instance = this;
        bindViews();
        setupClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears instance only if it still refers to this object, so a newer screen's reference is
        // kept.
        if (instance == this)
            instance = null;
    }
}
