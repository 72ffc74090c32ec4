/*
 * Lets the user pick one of six countries, shows the pick by swapping each flag's plain and
 * selected icon, and saves it as a string under the USER_COUNTRY preference key. onCreate
 * publishes the instance and requests an ad, then runs bindViews before initSelection, because
 * initSelection reads and attaches listeners to views that bindViews looks up. selectedCountry is
 * the shared state: it is loaded from preferences, changed by onClick, redrawn by
 * updateFlagSelection and written back by next or save. CallState.fromMenu decides which of the
 * two buttons is shown and whether back is honoured.
 */
package com.velverel.livevideochat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velverel.randomvideo.livevideochat.R;

import elratec.AdManager;
import elratec.PrefsHelper;
import app.backpress.BackPressHandler;
import adconfig.AdSize;
import appstate.CallState;

public class CountryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned this activity in onCreate; this class only ever writes it.
     */
    public static CountryActivity instance;
    /**
     * Only one of these two buttons is visible at a time, chosen in bindViews from
     * CallState.fromMenu.
     */
    public TextView nextButton, saveButton;
    /**
     * Each country has a select icon and a plain icon. updateFlagSelection shows the chosen
     * country's select icon and hides its plain one, and does the reverse for the other five
     * countries.
     */
    public ImageView
            indiaSelectIcon,
            usSelectIcon,
            ukSelectIcon,
            ausSelectIcon,
            canadaSelectIcon,
            otherSelectIcon,

    indiaIcon,
            usIcon,
            ukIcon,
            ausIcon,
            canadaIcon,
            otherIcon;

    public ImageView backButton;
    /**
     * Order matters: index 0 is India, 1 US, 2 UK, 3 Aus, 4 Canada and 5 Other, and initSelection,
     * updateFlagSelection and onClick all use these positions. These exact strings are what gets
     * stored in preferences, so renaming one stops older saved values from matching.
     */
    public String[] countryOptions = {"India", "US", "UK", "Aus", "Canada", "Other"};
    /**
     * The current pick. It starts from the stored preference and is the value written when next or
     * save is pressed.
     */
    public String selectedCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);
        instance = this;
        if (AdManager.getConfig() != null && AdManager.getConfig().getNativeAdFlag() == 1) {
            AdManager.showNativeAdOrRetry(this, AdSize.BIG.name(),false);
        } else {
            AdManager.showNativeAd(this, AdSize.BIG.name());
        }
        bindViews();
        initSelection();
    }

    private void initSelection() {

        // With nothing stored, the default is countryOptions[0], so a first visit shows India
        // selected.
        selectedCountry = PrefsHelper.getString(this, "USER_COUNTRY", countryOptions[0]);

        if (selectedCountry.equals(countryOptions[5])) {
        } else if (selectedCountry.equals(countryOptions[4])) {
        } else if (selectedCountry.equals(countryOptions[3])) {
        } else if (selectedCountry.equals(countryOptions[2])) {
        } else if (selectedCountry.equals(countryOptions[1])) {
        } else {
        }

        // A stored string outside countryOptions is drawn as India here, but selectedCountry keeps
        // that string, so next or save writes it back unchanged unless a flag is tapped first.
        updateFlagSelection(selectedCountry);

        // Next saves first, so the preference is already written when navigateNext starts the
        // following screen.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsHelper.putString(CountryActivity.this, "USER_COUNTRY", selectedCountry);
                navigateNext();
            }
        });

        // Save is the button shown when CallState.fromMenu is 1 (see bindViews). It resets the step to
        // 0 and passes an intent carrying only ON_BACK_KEY = true.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsHelper.putString(CountryActivity.this, "USER_COUNTRY", selectedCountry);
                CallState.fromMenu = 0;
                Intent i = new Intent();
                i.putExtra(AdManager.ON_BACK_KEY, true);
                AdManager.moveToNextActivityWithAd(CountryActivity.this, i);
            }
        });

    }

    /**
     * Chooses the following screen from AdManager's profileScreenCount, and a count of exactly 3
     * also marks the profile complete under CallState.PROFILE_COMPLETED_KEY. For example, count 3
     * sets the flag and opens StartCallActivity, while count 5 skips the flag and opens
     * StatusActivity. A null config skips both checks and opens StartCallActivity.
     */
    private void navigateNext() {
        if (AdManager.getConfig() != null && AdManager.getConfig().getProfileScreenCount() == 3) {
            PrefsHelper.putBoolean(CountryActivity.this, CallState.PROFILE_COMPLETED_KEY, true);
        }
        Intent intent;
        if (AdManager.getConfig() != null && AdManager.getConfig().getProfileScreenCount() >= 4) {
            intent = new Intent(CountryActivity.this, StatusActivity.class);
        } else {
            intent = new Intent(CountryActivity.this, StartCallActivity.class);
        }
        AdManager.moveToNextActivityWithAd(CountryActivity.this, intent);
    }

    /**
     * Toggles all twelve icons for the given country string. Checks run from Other down to US, and
     * India is the final else branch, so any unrecognised value is shown as India.
     */
    private void updateFlagSelection(String country) {
        if (country.equals(countryOptions[5])) {
            indiaSelectIcon.setVisibility(View.GONE);
            usSelectIcon.setVisibility(View.GONE);
            ukSelectIcon.setVisibility(View.GONE);
            ausSelectIcon.setVisibility(View.GONE);
            canadaSelectIcon.setVisibility(View.GONE);
            otherSelectIcon.setVisibility(View.VISIBLE);


            indiaIcon.setVisibility(View.VISIBLE);
            usIcon.setVisibility(View.VISIBLE);
            ukIcon.setVisibility(View.VISIBLE);
            ausIcon.setVisibility(View.VISIBLE);
            canadaIcon.setVisibility(View.VISIBLE);
            otherIcon.setVisibility(View.GONE);

        } else if (country.equals(countryOptions[4])) {
            indiaSelectIcon.setVisibility(View.GONE);
            usSelectIcon.setVisibility(View.GONE);
            ukSelectIcon.setVisibility(View.GONE);
            ausSelectIcon.setVisibility(View.GONE);
            canadaSelectIcon.setVisibility(View.VISIBLE);
            otherSelectIcon.setVisibility(View.GONE);


            indiaIcon.setVisibility(View.VISIBLE);
            usIcon.setVisibility(View.VISIBLE);
            ukIcon.setVisibility(View.VISIBLE);
            ausIcon.setVisibility(View.VISIBLE);
            canadaIcon.setVisibility(View.GONE);
            otherIcon.setVisibility(View.VISIBLE);
        } else if (country.equals(countryOptions[3])) {
            indiaSelectIcon.setVisibility(View.GONE);
            usSelectIcon.setVisibility(View.GONE);
            ukSelectIcon.setVisibility(View.GONE);
            ausSelectIcon.setVisibility(View.VISIBLE);
            canadaSelectIcon.setVisibility(View.GONE);
            otherSelectIcon.setVisibility(View.GONE);


            indiaIcon.setVisibility(View.VISIBLE);
            usIcon.setVisibility(View.VISIBLE);
            ukIcon.setVisibility(View.VISIBLE);
            ausIcon.setVisibility(View.GONE);
            canadaIcon.setVisibility(View.VISIBLE);
            otherIcon.setVisibility(View.VISIBLE);
        } else if (country.equals(countryOptions[2])) {
            indiaSelectIcon.setVisibility(View.GONE);
            usSelectIcon.setVisibility(View.GONE);
            ukSelectIcon.setVisibility(View.VISIBLE);
            ausSelectIcon.setVisibility(View.GONE);
            canadaSelectIcon.setVisibility(View.GONE);
            otherSelectIcon.setVisibility(View.GONE);


            indiaIcon.setVisibility(View.VISIBLE);
            usIcon.setVisibility(View.VISIBLE);
            ukIcon.setVisibility(View.GONE);
            ausIcon.setVisibility(View.VISIBLE);
            canadaIcon.setVisibility(View.VISIBLE);
            otherIcon.setVisibility(View.VISIBLE);
        } else if (country.equals(countryOptions[1])) {
            indiaSelectIcon.setVisibility(View.GONE);
            usSelectIcon.setVisibility(View.VISIBLE);
            ukSelectIcon.setVisibility(View.GONE);
            ausSelectIcon.setVisibility(View.GONE);
            canadaSelectIcon.setVisibility(View.GONE);
            otherSelectIcon.setVisibility(View.GONE);


            indiaIcon.setVisibility(View.VISIBLE);
            usIcon.setVisibility(View.GONE);
            ukIcon.setVisibility(View.VISIBLE);
            ausIcon.setVisibility(View.VISIBLE);
            canadaIcon.setVisibility(View.VISIBLE);
            otherIcon.setVisibility(View.VISIBLE);
        } else {
            indiaSelectIcon.setVisibility(View.VISIBLE);
            usSelectIcon.setVisibility(View.GONE);
            ukSelectIcon.setVisibility(View.GONE);
            ausSelectIcon.setVisibility(View.GONE);
            canadaSelectIcon.setVisibility(View.GONE);
            otherSelectIcon.setVisibility(View.GONE);


            indiaIcon.setVisibility(View.GONE);
            usIcon.setVisibility(View.VISIBLE);
            ukIcon.setVisibility(View.VISIBLE);
            ausIcon.setVisibility(View.VISIBLE);
            canadaIcon.setVisibility(View.VISIBLE);
            otherIcon.setVisibility(View.VISIBLE);

        }
    }

    private void bindViews() {
        nextButton = findViewById(R.id.txtnext);
        saveButton = findViewById(R.id.txtsave);
        indiaSelectIcon = findViewById(R.id.iv_india_select);
        usSelectIcon = findViewById(R.id.iv_us_select);
        ukSelectIcon = findViewById(R.id.iv_uk_select);
        ausSelectIcon = findViewById(R.id.iv_aus_select);
        canadaSelectIcon = findViewById(R.id.iv_canada_select);
        otherSelectIcon = findViewById(R.id.iv_other_select);

        indiaIcon = findViewById(R.id.iv_india);
        usIcon = findViewById(R.id.iv_us);
        ukIcon = findViewById(R.id.iv_uk);
        ausIcon = findViewById(R.id.iv_aus);
        canadaIcon = findViewById(R.id.iv_canada);
        otherIcon = findViewById(R.id.iv_other);
        backButton = findViewById(R.id.iv_back);

        // From the menu (fromMenu 1) only Save shows, which returns with ON_BACK_KEY. Otherwise
        // only Next shows, and the flow continues through navigateNext.
        if (CallState.fromMenu == 1) {
            saveButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Back is honoured only when the screen was opened from the menu or UserAgeActivity.instance
     * is non-null; otherwise the press does nothing, because super is not called. For example,
     * with fromMenu 0 and no UserAgeActivity instance, both the system back key and the arrow
     * leave the user on this screen.
     */
    @Override
    public void onBackPressed() {

        if (CallState.fromMenu == 1 || UserAgeActivity.instance != null) {
            BackPressHandler.onBackPress(this);
        }
    }

    @Override
    public void onClick(View view) {
        // The plain and the select icon of a country map to the same option, so tapping an already
        // selected flag just redraws the same state. Ids that are not flag icons return early and
        // leave selectedCountry untouched.
        int id = view.getId();
        if (id == R.id.iv_aus || id == R.id.iv_aus_select) {
            selectedCountry = countryOptions[3];
        } else if (id == R.id.iv_uk || id == R.id.iv_uk_select) {
            selectedCountry = countryOptions[2];
        } else if (id == R.id.iv_us || id == R.id.iv_us_select) {
            selectedCountry = countryOptions[1];
        } else if (id == R.id.iv_canada || id == R.id.iv_canada_select) {
            selectedCountry = countryOptions[4];
        } else if (id == R.id.iv_other || id == R.id.iv_other_select) {
            selectedCountry = countryOptions[5];
        } else if (id == R.id.iv_india || id == R.id.iv_india_select) {
            selectedCountry = countryOptions[0];
        } else {
            return;
        }
        updateFlagSelection(selectedCountry);
    }

}
