/*
 * Shows a big native ad, finishes the content policy screen if it is still open, and fills the
 * name field and gender choice from saved prefs. Save and Next both reject an empty name, then
 * store the name and the checked button's label under "username" and "gender". Save clears
 * CallState.fromMenu and hands an intent with no target to AdManager. Next goes to the age step or
 * the call start screen, depending on profileScreenCount.
 */
package com.velverel.livevideochat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import elratec.AdManager;
import elratec.PrefsHelper;

import app.backpress.BackPressHandler;

import com.velverel.randomvideo.livevideochat.R;

import appstate.CallState;

import adconfig.AdSize;

/**
 * Profile step that collects a user name and gender. With CallState.fromMenu at 1 it edits
 * an existing profile and shows Save; otherwise it is part of onboarding and shows Next.
 */
public class UserNameActivity extends BaseActivity {
    /**
     * Static handle set in onCreate and not cleared anywhere in this class.
     */
    public static UserNameActivity instance = null;
    public RadioButton maleRadio, femaleRadio;
    public TextView nextText, saveText;
    public ImageView backButton;
    public RadioGroup genderGroup;
    public RadioButton selectedGenderButton;
    public EditText userNameInput;

    @Override
    public void onBackPressed() {
        // When opened from the menu, back goes through BackPressHandler; during onboarding it just
        // finishes.
        if (CallState.fromMenu == 1) {
            BackPressHandler.onBackPress(UserNameActivity.this);
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_name);
        instance = this;
        // With nativeAdFlag at 1, the retrying variant is used. Otherwise, including when there is
        // no config, the plain call is made.
        if (AdManager.getConfig() != null && AdManager.getConfig().getNativeAdFlag() == 1) {
            AdManager.showNativeAdOrRetry(this,AdSize.BIG.name(),false);
        }else {
            AdManager.showNativeAd(this,AdSize.BIG.name());
        }

        // Finishes the policy screen if it is still in the back stack once this step opens.
        if (UserGeneratedContentPolicyActivity.instance != null) {
            UserGeneratedContentPolicyActivity.instance.finish();
        }
        backButton = findViewById(R.id.iv_back);
        nextText = findViewById(R.id.txtnext);
        saveText = findViewById(R.id.txtsave);
        genderGroup = findViewById(R.id.radioGenderGroup);
        maleRadio = findViewById(R.id.radio_male);
        femaleRadio = findViewById(R.id.radio_female);
        userNameInput = findViewById(R.id.user_name);
        if (CallState.fromMenu == 1) {
            saveText.setVisibility(View.VISIBLE);
            nextText.setVisibility(View.GONE);
        } else {
            saveText.setVisibility(View.GONE);
            nextText.setVisibility(View.VISIBLE);
        }

        if (!PrefsHelper.getString(this, "username", "").equals("")) {
            userNameInput.setText(PrefsHelper.getString(this, "username", ""));
        }
        // Only a stored "Male" selects male. "Female", nothing stored or any other value selects
        // female, so one button is checked from the start.
        if (PrefsHelper.getString(this, "gender", "").equals("Female")) {
            femaleRadio.setChecked(true);
        } else {
            if (PrefsHelper.getString(this, "gender", "").equals("Male")) {
                maleRadio.setChecked(true);
            } else {
                femaleRadio.setChecked(true);
            }
        }
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an exactly empty string is rejected; a name made of spaces is saved.
                if (userNameInput.getText().toString().equals("")) {
                    Toast.makeText(UserNameActivity.this, "Please Enter User Name", Toast.LENGTH_SHORT).show();
                } else {
                    // onCreate has checked one button, so this id finds a view, and the gender
                    // saved is that button's visible label.
                    int selectedId = genderGroup.getCheckedRadioButtonId();

                    // find the radiobutton by returned id
                    selectedGenderButton = findViewById(selectedId);
                    String gender = selectedGenderButton.getText().toString();
                    String username = userNameInput.getText().toString();
                    PrefsHelper.putString(UserNameActivity.this, "username", username);
                    PrefsHelper.putString(UserNameActivity.this, "gender", gender);
                    // Clears edit mode before leaving, so the next visit to this screen shows Next
                    // unless the flag is set again.
                    CallState.fromMenu = 0;
                    Intent intent = new Intent();
                    // The intent names no activity; only ON_BACK_KEY set to true goes to
                    // AdManager.
                    intent.putExtra(AdManager.ON_BACK_KEY, true);
                    AdManager.moveToNextActivityWithAd(UserNameActivity.this, intent);
                }
            }
        });
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (userNameInput.getText().toString().equals("")) {
                    Toast.makeText(UserNameActivity.this, "Please Enter User Name", Toast.LENGTH_SHORT).show();
                } else {
                    int selectedId = genderGroup.getCheckedRadioButtonId();

                    // find the radiobutton by returned id
                    selectedGenderButton = findViewById(selectedId);
                    String gender = selectedGenderButton.getText().toString();
                    String username = userNameInput.getText().toString();
                    PrefsHelper.putString(UserNameActivity.this, "username", username);
                    PrefsHelper.putString(UserNameActivity.this, "gender", gender);
                    // Completion is recorded only when profileScreenCount is exactly 1. At 2 or
                    // more the age step follows without the flag. With no config the user goes to
                    // StartCallActivity and the flag is not set.
                    if (AdManager.getConfig() != null && AdManager.getConfig().getProfileScreenCount() == 1) {
                        PrefsHelper.putBoolean(UserNameActivity.this,CallState.PROFILE_COMPLETED_KEY,true);
                    }
                    Intent intent;
                    if (AdManager.getConfig() != null && AdManager.getConfig().getProfileScreenCount() >= 2) {
                         intent = new Intent(UserNameActivity.this, UserAgeActivity.class);
                    }else {
                        intent = new Intent(UserNameActivity.this,StartCallActivity.class);
                    }
                    AdManager.moveToNextActivityWithAd(UserNameActivity.this, intent);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the on-screen arrow follows the same fromMenu
                // rule as the system back key.
                onBackPressed();
            }
        });
    }

}
