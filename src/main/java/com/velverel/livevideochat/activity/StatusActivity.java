/*
 * Lets the user pick one of six relationship statuses and saves the choice in preferences under
 * "USER_STATUS". It then either continues the profile flow to the call screen or returns to the
 * menu. onCreate shows a native ad and binds views, then setupListeners reads the stored value
 * into selectedStatus and draws it with updateSelection. A tap on a status icon goes through
 * onClick, which only changes selectedStatus and redraws; nothing is saved until Next or Save is
 * pressed. The static instance and CallState.fromMenu are shared with other screens to decide
 * which button shows and whether back is allowed.
 */
package com.velverel.livevideochat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import elratec.AdManager;
import elratec.PrefsHelper;

import app.backpress.BackPressHandler;

import appstate.CallState;

import adconfig.AdSize;

import com.velverel.randomvideo.livevideochat.R;

public class StatusActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate and not cleared here, so other screens can see that this screen has been
     * created.
     */
    public static StatusActivity instance;
    /**
     * Order matters: indexes 0 to 5 serve as the status identity everywhere below, and index 0,
     * "Single", is the default when nothing is stored.
     */
    protected String[] statusOptions = new String[]{"Single", "Married", "Divorced", "Separated", "Engaged", "Widowed"};
    public TextView nextButton, saveButton;
    public ImageView backButton;
    /**
     * A "select" icon shows only for the chosen status and the plain icons show for the rest, so
     * each pair swaps visibility.
     */
    protected ImageView singleSelectIcon;
    protected ImageView marriedSelectIcon;
    protected ImageView divorcedSelectIcon;
    protected ImageView separatedSelectIcon;
    protected ImageView engagedSelectIcon;
    protected ImageView widowedSelectIcon;
    protected ImageView singleIcon;
    protected ImageView marriedIcon;
    protected ImageView divorcedIcon;
    protected ImageView separatedIcon;
    protected ImageView engagedIcon;
    protected ImageView widowedIcon;
    /**
     * Holds the pending choice, which is written to preferences only by the Next or Save handlers.
     */
    private String selectedStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_status);
        instance = this;

        // A config native ad flag of 1 picks the retrying ad call; a missing config or any other
        // flag uses the plain call.
        if (AdManager.getConfig() != null && AdManager.getConfig().getNativeAdFlag() == 1)
            AdManager.showNativeAdOrRetry(this, AdSize.BIG.name(), false);
        else AdManager.showNativeAd(this, AdSize.BIG.name());

        // Views must be bound before setupListeners, which reads the button and icon fields.
        bindViews();
        setupListeners();

    }

    private void setupListeners() {

        // Falls back to statusOptions[0] when no status has been stored yet.
        selectedStatus = PrefsHelper.getString(this, "USER_STATUS", statusOptions[0]);
        if (selectedStatus.equals(statusOptions[5])) {

        } else if (selectedStatus.equals(statusOptions[4])) {
        } else if (selectedStatus.equals(statusOptions[3])) {
        } else if (selectedStatus.equals(statusOptions[2])) {
        } else if (selectedStatus.equals(statusOptions[1])) {
        } else {
        }

        // Draws the stored choice; a stored value that matches no option is drawn as Single by the
        // final else branch but is kept unchanged in selectedStatus.
        updateSelection(selectedStatus);

        // Next saves the pending choice, then moves on through startCall.
        nextButton.setOnClickListener(v -> {
            PrefsHelper.putString(StatusActivity.this, "USER_STATUS", selectedStatus);
            startCall();
        });

        // Save resets fromMenu to 0 before leaving, so later screens show the profile-flow layout
        // again; the ad helper gets an intent with no target class, carrying ON_BACK_KEY.
        saveButton.setOnClickListener(v -> {
            PrefsHelper.putString(StatusActivity.this, "USER_STATUS", selectedStatus);
            CallState.fromMenu = 0;
            Intent intent = new Intent();
            intent.putExtra(AdManager.ON_BACK_KEY, true);
            AdManager.moveToNextActivityWithAd(StatusActivity.this, intent);

        });

        // Back goes through onBackPressed, which may ignore the tap.
        backButton.setOnClickListener(v -> onBackPressed());

    }

    /**
     * A profile screen count of exactly 4 marks the profile as complete before StartCallActivity
     * opens; any other count or a missing config leaves that flag untouched. Both finish extras
     * are passed for the ad helper to act on.
     */
    private void startCall() {
        if (AdManager.getConfig() != null && AdManager.getConfig().getProfileScreenCount() == 4)
            PrefsHelper.putBoolean(this, CallState.PROFILE_COMPLETED_KEY, true);
        Intent i = new Intent(StatusActivity.this, StartCallActivity.class);
        i.putExtra(AdManager.FINISH_ACTIVITY_KEY, true);
        i.putExtra(AdManager.FINISH_ON_SPLASH_KEY, true);
        AdManager.moveToNextActivityWithAd(this, i);
    }

    /**
     * Each branch shows exactly one select icon and hides its matching plain icon, leaving the
     * other five plain icons visible. For example "Engaged" (index 4) shows engagedSelectIcon and
     * hides engagedIcon. Branches test from index 5 down to 1, and anything else, including
     * "Single", lands in the final else.
     */
    private void updateSelection(String selectedStatus) {

        if (selectedStatus.equals(statusOptions[5])) {
            singleSelectIcon.setVisibility(View.GONE);
            marriedSelectIcon.setVisibility(View.GONE);
            divorcedSelectIcon.setVisibility(View.GONE);
            separatedSelectIcon.setVisibility(View.GONE);
            engagedSelectIcon.setVisibility(View.GONE);
            widowedSelectIcon.setVisibility(View.VISIBLE);

            singleIcon.setVisibility(View.VISIBLE);
            marriedIcon.setVisibility(View.VISIBLE);
            divorcedIcon.setVisibility(View.VISIBLE);
            separatedIcon.setVisibility(View.VISIBLE);
            engagedIcon.setVisibility(View.VISIBLE);
            widowedIcon.setVisibility(View.GONE);

        } else if (selectedStatus.equals(statusOptions[4])) {
            singleSelectIcon.setVisibility(View.GONE);
            marriedSelectIcon.setVisibility(View.GONE);
            divorcedSelectIcon.setVisibility(View.GONE);
            separatedSelectIcon.setVisibility(View.GONE);
            engagedSelectIcon.setVisibility(View.VISIBLE);
            widowedSelectIcon.setVisibility(View.GONE);

            singleIcon.setVisibility(View.VISIBLE);
            marriedIcon.setVisibility(View.VISIBLE);
            divorcedIcon.setVisibility(View.VISIBLE);
            separatedIcon.setVisibility(View.VISIBLE);
            engagedIcon.setVisibility(View.GONE);
            widowedIcon.setVisibility(View.VISIBLE);
        } else if (selectedStatus.equals(statusOptions[3])) {
            singleSelectIcon.setVisibility(View.GONE);
            marriedSelectIcon.setVisibility(View.GONE);
            divorcedSelectIcon.setVisibility(View.GONE);
            separatedSelectIcon.setVisibility(View.VISIBLE);
            engagedSelectIcon.setVisibility(View.GONE);
            widowedSelectIcon.setVisibility(View.GONE);

            singleIcon.setVisibility(View.VISIBLE);
            marriedIcon.setVisibility(View.VISIBLE);
            divorcedIcon.setVisibility(View.VISIBLE);
            separatedIcon.setVisibility(View.GONE);
            engagedIcon.setVisibility(View.VISIBLE);
            widowedIcon.setVisibility(View.VISIBLE);
        } else if (selectedStatus.equals(statusOptions[2])) {
            singleSelectIcon.setVisibility(View.GONE);
            marriedSelectIcon.setVisibility(View.GONE);
            divorcedSelectIcon.setVisibility(View.VISIBLE);
            separatedSelectIcon.setVisibility(View.GONE);
            engagedSelectIcon.setVisibility(View.GONE);
            widowedSelectIcon.setVisibility(View.GONE);

            singleIcon.setVisibility(View.VISIBLE);
            marriedIcon.setVisibility(View.VISIBLE);
            divorcedIcon.setVisibility(View.GONE);
            separatedIcon.setVisibility(View.VISIBLE);
            engagedIcon.setVisibility(View.VISIBLE);
            widowedIcon.setVisibility(View.VISIBLE);
        } else if (selectedStatus.equals(statusOptions[1])) {
            singleSelectIcon.setVisibility(View.GONE);
            marriedSelectIcon.setVisibility(View.VISIBLE);
            divorcedSelectIcon.setVisibility(View.GONE);
            separatedSelectIcon.setVisibility(View.GONE);
            engagedSelectIcon.setVisibility(View.GONE);
            widowedSelectIcon.setVisibility(View.GONE);

            singleIcon.setVisibility(View.VISIBLE);
            marriedIcon.setVisibility(View.GONE);
            divorcedIcon.setVisibility(View.VISIBLE);
            separatedIcon.setVisibility(View.VISIBLE);
            engagedIcon.setVisibility(View.VISIBLE);
            widowedIcon.setVisibility(View.VISIBLE);
        } else {
            singleSelectIcon.setVisibility(View.VISIBLE);
            marriedSelectIcon.setVisibility(View.GONE);
            divorcedSelectIcon.setVisibility(View.GONE);
            separatedSelectIcon.setVisibility(View.GONE);
            engagedSelectIcon.setVisibility(View.GONE);
            widowedSelectIcon.setVisibility(View.GONE);

            singleIcon.setVisibility(View.GONE);
            marriedIcon.setVisibility(View.VISIBLE);
            divorcedIcon.setVisibility(View.VISIBLE);
            separatedIcon.setVisibility(View.VISIBLE);
            engagedIcon.setVisibility(View.VISIBLE);
            widowedIcon.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Looks up the back, Next and Save controls and the twelve status icons by id in
     * activity_select_status.
     */
    private void bindViews() {
        backButton = findViewById(R.id.iv_back);
        nextButton = findViewById(R.id.txtnext);
        saveButton = findViewById(R.id.txtsave);
        // Save while opened from the menu, Next in the profile flow, as on the other profile screens.
        saveButton.setVisibility(CallState.fromMenu == 1 ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(CallState.fromMenu == 1 ? View.GONE : View.VISIBLE);

        // Select icons and plain icons below follow the same six-status order as statusOptions.
        singleSelectIcon = findViewById(R.id.iv_single_select);
        marriedSelectIcon = findViewById(R.id.iv_married_select);
        divorcedSelectIcon = findViewById(R.id.iv_divorced_select);
        separatedSelectIcon = findViewById(R.id.iv_separated_select);
        engagedSelectIcon = findViewById(R.id.iv_engaged_select);
        widowedSelectIcon = findViewById(R.id.iv_widowed_select);

        singleIcon = findViewById(R.id.iv_single);
        marriedIcon = findViewById(R.id.iv_married);
        divorcedIcon = findViewById(R.id.iv_divorced);
        separatedIcon = findViewById(R.id.iv_separated);
        engagedIcon = findViewById(R.id.iv_engaged);
        widowedIcon = findViewById(R.id.iv_widowed);

    }


    /**
     * Closes only when opened from the menu or while CountryActivity.instance is set; otherwise
     * the back press does nothing and the user stays on this screen.
     */
    @Override
    public void onBackPressed() {
        if (CallState.fromMenu == 1 || CountryActivity.instance != null)
            BackPressHandler.closeActivity(this);
    }

    /**
     * Both icons of a status map to the same index, so tapping either the plain or the selected
     * icon picks that status. An unknown id returns early without redrawing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_divorced_select:
            case R.id.iv_divorced:
                selectedStatus = statusOptions[2];
                break;
            case R.id.iv_married_select:
            case R.id.iv_married:
                selectedStatus = statusOptions[1];
                break;
            case R.id.iv_single:
            case R.id.iv_single_select:
                selectedStatus = statusOptions[0];
                break;
            case R.id.iv_separated_select:
            case R.id.iv_separated:
                selectedStatus = statusOptions[3];
                break;
            case R.id.iv_engaged_select:
            case R.id.iv_engaged:
                selectedStatus = statusOptions[4];
                break;
            case R.id.iv_widowed_select:
            case R.id.iv_widowed:
                selectedStatus = statusOptions[5];
                break;
            default:
                return;
        }
        // Redraws at once; the new value stays in memory until Next or Save writes it.
        updateSelection(selectedStatus);
    }
}
