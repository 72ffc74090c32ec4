/*
 * Lets the user pick an age from 18 to 99 in a list and saves the chosen list position under
 * "age". Next moves further into the profile flow based on the remote config, and Save returns to
 * the menu flow. Which of the two buttons is visible depends on CallState.fromMenu.
 */
package com.velverel.livevideochat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import elratec.AdManager;
import elratec.PrefsHelper;

import app.backpress.BackPressHandler;

import adapters.StringListAdapter;

import appstate.CallState;

import com.velverel.randomvideo.livevideochat.R;

import java.util.ArrayList;
import java.util.List;

import adconfig.AdConfig;
import adconfig.AdSize;

public class UserAgeActivity extends BaseActivity {
    public static UserAgeActivity instance;
    public TextView nextButton, saveButton;
    public StringListAdapter adapter;

    /**
     * Closes when opened from the menu or while UserNameActivity.instance is set; otherwise the
     * back press does nothing.
     */
    @Override
    public void onBackPressed() {
        if (CallState.fromMenu == 1)
            BackPressHandler.closeActivity(this);
        if (UserNameActivity.instance != null) {
            BackPressHandler.closeActivity(this);
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_age);
        instance = this;

        if (AdManager.getConfig()!=null && AdManager.getConfig().getNativeAdFlag() == 1)
            AdManager.showNativeAdOrRetry(this, AdSize.BIG.name(), false);
        else AdManager.showNativeAd(this, AdSize.BIG.name());

        nextButton = findViewById(R.id.txtnext);
        saveButton = findViewById(R.id.txtsave);
        if (CallState.fromMenu == 1) {
            saveButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }

        List<String> ages = new ArrayList<>();
        // 82 entries; position 0 is "18", so age 25 is stored as 7.
        for (int i = 18; i <= 99; i++) {
            ages.add(Integer.toString(i));
        }

        adapter = new StringListAdapter(this, ages);
        ListView list = findViewById(R.id.mobile_list);

        list.setOnItemClickListener((arg0, arg1, position, arg3) -> {

            // The stored value is the list position, not the age; the adapter is refreshed so the
            // list redraws after the change.
            PrefsHelper.putInt(UserAgeActivity.this, "age", position);
            adapter.notifyDataSetChanged();
        });

        list.setAdapter(adapter);
        // Scrolls to the saved position, or to the top when nothing is stored.
        list.smoothScrollToPosition(PrefsHelper.getInt(this, "age", 0));

        nextButton.setOnClickListener(v -> {
            Intent i;
            AdConfig config = AdManager.getConfig();
            if (config != null) {
                // A count of exactly 2 marks the profile complete here. A count of 3 or more
                // continues to CountryActivity, while a missing config or a lower count goes
                // straight to StartCallActivity.
                if (config.getProfileScreenCount() == 2) PrefsHelper.putBoolean(this, CallState.PROFILE_COMPLETED_KEY, true);
                if (config.getProfileScreenCount() >= 3)
                    i = new Intent(UserAgeActivity.this, CountryActivity.class);
                else
                    i = new Intent(UserAgeActivity.this, StartCallActivity.class);
            } else
                i = new Intent(UserAgeActivity.this, StartCallActivity.class);


            AdManager.moveToNextActivityWithAd(this, i);
        });

        saveButton.setOnClickListener(v -> {
            // Resetting fromMenu makes later screens show Next again; the ad helper gets an empty
            // intent carrying ON_BACK_KEY.
            CallState.fromMenu = 0;
            Intent intent = new Intent();
            intent.putExtra(AdManager.ON_BACK_KEY, true);
            AdManager.moveToNextActivityWithAd(this, intent);
        });
    }
}
