/*
 * Drives the home screen: a start-call button, a navigation drawer built from rows in its header
 * view, a banner ad, and a randomly generated user count. onCreate picks a preload or normal
 * banner from the config, wires the drawer rows, and finishes any onboarding activity still held
 * in a static instance field. Starting a call first shows a restriction dialog until it has been
 * confirmed once. After that, the config decides between checkAndRequestPermissions and opening
 * RoomActivity behind an ad. Drawer profile entries set CallState.fromMenu to 1 before opening
 * their screen, and onDestroy resets it to 0. onResume shows any pending block dialog once and
 * draws a fresh user count.
 */
package com.velverel.livevideochat.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import elratec.AdLogger;
import elratec.AdManager;
import elratec.PrefsHelper;

import com.velverel.randomvideo.livevideochat.R;
import com.google.android.material.navigation.NavigationView;

import appstate.CallState;
import appstate.PendingCallState;
import appstate.PrefKeys;
import appstate.ShareHelper;

import java.util.List;
import java.util.Random;

public class StartCallActivity extends BaseActivity {

    /**
     * Assigned in onCreate and returned by getInstance.
     */
    public static StartCallActivity instance;
    public ImageView startCallButton;
    /**
     * Static and assigned in initViews; closeDrawer checks it for null before using it.
     */
    public static DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public static StartCallActivity getInstance() {
        return instance;
    }

    public LinearLayout countryLayout, statusLayout, shareLayout, feedbackLayout, privacyLayout, rateLayout, aboutLayout;
    public LinearLayout  genderLayout, ageLayout;
    public TextView userCountText;


    private void initViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigationView);
        ImageView imgmenu = findViewById(R.id.img_menu);

        imgmenu.setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));


        // The menu entries are layouts inside header view 0, not NavigationView menu items, so
        // each one gets its own click listener.
        View headerView = navigationView.getHeaderView(0);
        genderLayout = headerView.findViewById(R.id.lingender);
        ageLayout = headerView.findViewById(R.id.linage);
        countryLayout = headerView.findViewById(R.id.lincountry);
        statusLayout = headerView.findViewById(R.id.linstatus);
        shareLayout = headerView.findViewById(R.id.linshareapp);
        feedbackLayout = headerView.findViewById(R.id.linfeedback);
        privacyLayout = headerView.findViewById(R.id.linprivacypolicy);
        rateLayout = headerView.findViewById(R.id.linrateus);
        aboutLayout = headerView.findViewById(R.id.linabout);



        // The toggle is added as a drawer listener and synced so its state matches whether the
        // drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout,
                R.string.OpenDrawer,
                R.string.CloseDrawer);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        genderLayout.setOnClickListener(v -> {
            closeDrawer();
            // Flags that the profile screen was opened from the drawer; the flag stays set until
            // onDestroy clears it.
            CallState.fromMenu = 1;
            Intent intent = new Intent(StartCallActivity.this, UserNameActivity.class);
            AdManager.moveToNextActivityWithAd(StartCallActivity.this,intent);
        });

        ageLayout.setOnClickListener(v -> {
            closeDrawer();
            CallState.fromMenu = 1;
            Intent intent = new Intent(StartCallActivity.this, UserAgeActivity.class);
            AdManager.moveToNextActivityWithAd(StartCallActivity.this,intent);
        });

        countryLayout.setOnClickListener(v -> {
            closeDrawer();
            CallState.fromMenu = 1;
            Intent intent = new Intent(StartCallActivity.this, CountryActivity.class);
            AdManager.moveToNextActivityWithAd(StartCallActivity.this,intent);
        });

        statusLayout.setOnClickListener(v -> {
            closeDrawer();
            CallState.fromMenu = 1;
            Intent intent = new Intent(StartCallActivity.this, StatusActivity.class);
            AdManager.moveToNextActivityWithAd(StartCallActivity.this,intent);
        });

        // Share, feedback and rate only close the drawer and act; they do not touch
        // CallState.fromMenu.
        shareLayout.setOnClickListener(v -> {
            closeDrawer();
            ShareHelper.shareApp(StartCallActivity.this);
        });

        feedbackLayout.setOnClickListener(v -> {
            closeDrawer();
            sendFeedbackEmail();
        });

        // Privacy and About start directly, without the ad-wrapped navigation used by the profile
        // entries.
        privacyLayout.setOnClickListener(v -> {
            closeDrawer();
            Intent intent = new Intent(StartCallActivity.this, PrivacyPolicyActivity.class);
            startActivity(intent);
        });

        rateLayout.setOnClickListener(v -> {
            closeDrawer();
            openAppOnStore();
        });

        aboutLayout.setOnClickListener(v -> {
            closeDrawer();
            Intent intent = new Intent(StartCallActivity.this, AboutActivity.class);
            startActivity(intent);
        });

        // The profile screen count sets which entries show. With 0, gender, age and country are
        // hidden. With 1, only gender shows. With 2, gender and age show. With 3, all three show.
        // All four of these cases fall through to hide the status entry.
        if (AdManager.getConfig() != null && AdManager.getConfig().getProfileScreenCount() == 0) {
            genderLayout.setVisibility(View.GONE);
            ageLayout.setVisibility(View.GONE);
            countryLayout.setVisibility(View.GONE);
        } else if(AdManager.getConfig() != null && AdManager.getConfig().getProfileScreenCount() == 1){
            genderLayout.setVisibility(View.VISIBLE);
            ageLayout.setVisibility(View.GONE);
            countryLayout.setVisibility(View.GONE);
        } else if (AdManager.getConfig() != null && AdManager.getConfig().getProfileScreenCount() == 2) {
            genderLayout.setVisibility(View.VISIBLE);
            ageLayout.setVisibility(View.VISIBLE);
            countryLayout.setVisibility(View.GONE);
        } else if (AdManager.getConfig() != null && AdManager.getConfig().getProfileScreenCount() == 3) {
            genderLayout.setVisibility(View.VISIBLE);
            ageLayout.setVisibility(View.VISIBLE);
            countryLayout.setVisibility(View.VISIBLE);
        } else {
            // Any other mode, or no config, shows every menu entry
            genderLayout.setVisibility(View.VISIBLE);
            ageLayout.setVisibility(View.VISIBLE);
            countryLayout.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            return;
        }

        // Reached only for counts 0 to 3, because the else branch returns early with status
        // visible.
        statusLayout.setVisibility(View.GONE);
    }



    /**
     * Confirming stores false under showRestrictionDialog, so later startCall calls skip this
     * dialog. It also calls startCall before dismissing. Closing the dialog any other way leaves
     * the preference unchanged, so the dialog appears on the next attempt.
     */
    private void showRestrictionDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_restriction);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            PrefsHelper.putBoolean(StartCallActivity.this, PrefKeys.showRestrictionDialog, false);
            startCall();
            dialog.dismiss();
        });
        dialog.show();
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    public void sendFeedbackEmail() {
        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The version name and OS release are embedded in the prefilled body text below.
        String versionName = pinfo.versionName;
        String osVersion = Build.VERSION.RELEASE;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // The recipient address comes from the feedback_id string resource.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_id)});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Live Video Call Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, "Hello Admin,\n" +
                "Device:Android with Os:" + osVersion + "\n App Version:" + versionName + "\n\n" + "[---Add Your Name here---]");

        // Prefer the Gmail app when it is installed
        PackageManager pm = getPackageManager();
        // All handlers for the send intent are scanned, and the last one whose package ends in
        // ".gm" or whose activity name contains "gmail" wins. If none match, the intent stays
        // implicit and the system resolves it.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        ResolveInfo best = null;
        for (final ResolveInfo info : resInfo) {
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                best = info;
            }
        }
        if (best != null) {
            intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // A back press with the drawer open only closes it; the exit dialog needs a back press
        // with the drawer closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDarkStatusBar(StartCallActivity.this, getResources().getColor(R.color.colorPrimary));
        setContentView(R.layout.activity_main);
        instance = this;
        // Only a preload flag of exactly 1 uses the preload banner. Any other value, or a missing
        // config, falls back to the normal banner.
        if (AdManager.getConfig() != null && AdManager.getConfig().getIsPreloadBannerAds() == 1) {
            AdManager.showPreloadBanner(this, false);

        } else {
            AdManager.showNormalBanner(this, false);
        }
        startCallButton = findViewById(R.id.img_call_start);


        startCallButton.setOnClickListener(v -> startCall());
        initViews();

        AdLogger.checkAndShowRateDialog(this);

        // Finishing these onboarding screens through their static instances removes them from the
        // back stack once the home screen is reached.
        Activity setFinishActivity = UserGeneratedContentPolicyActivity.instance;
        if (setFinishActivity != null)
            setFinishActivity.finish();

        setFinishActivity = UserNameActivity.instance;
        if (setFinishActivity != null)
            setFinishActivity.finish();

        setFinishActivity = UserAgeActivity.instance;
        if (setFinishActivity != null)
            setFinishActivity.finish();

        setFinishActivity = CountryActivity.instance;
        if (setFinishActivity != null)
            setFinishActivity.finish();

        setFinishActivity = StatusActivity.instance;
        if (setFinishActivity != null)
            setFinishActivity.finish();

    }

    private void startCall() {

        // The preference defaults to true, so on first use the restriction dialog comes before any
        // call starts.
        if (PrefsHelper.getBoolean(this, PrefKeys.showRestrictionDialog, true)) {
            showRestrictionDialog();
        } else {
            // A skip flag of 1 goes straight to checkAndRequestPermissions. Any other value, or no
            // config, opens RoomActivity through the ad-wrapped navigation.
            if (AdManager.getConfig() != null && AdManager.getConfig().getSkipExtCallScreen() == 1)
                checkAndRequestPermissions();
            else
                AdManager.moveToNextActivityWithAd(StartCallActivity.this,new Intent(this, RoomActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the drawer flag set by the profile menu entries.
        CallState.fromMenu = 0;
    }

    /**
     * Both bounds are inclusive. For min 100 and max 400, nextInt(301) returns 0 to 300, and
     * adding 100 gives 100 to 400. max must not be less than min, or nextInt throws
     * IllegalArgumentException.
     */
    private int randomInRange(int min, int max) {
        Random random = new Random();
        return random.nextInt(max - min + 1) + min;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 7001 on API 23 and above is handled. If camera or audio is still
        // denied, a toast is shown. If both are granted, checkAndRequestPermissions is called
        // again.
        if (requestCode == 7001 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission need, if you want to use this app.", Toast.LENGTH_LONG).show();
            } else {
                checkAndRequestPermissions();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A block status of "0" shows the stored message once. All four pending fields are then
        // cleared, so later resumes do not show the dialog again.
        if (PendingCallState.blockStatus.equals("0")) {
            showBlockDialog(PendingCallState.blockMessage);
            PendingCallState.blockStatus = "";
            PendingCallState.blockMessage = "";
            PendingCallState.blockTitle = "";
            PendingCallState.blockButtonText = "";
        }
        userCountText = findViewById(R.id.txt_user_cnt);
        // The stored range must be two integers joined by a single hyphen, such as "50-80", which
        // yields a value from 50 to 80. An empty value falls back to 100 to 400.
        String userRange = PrefsHelper.getString(this, PrefKeys.userCountRange, "");
        if (userRange.equals("")) {
            userRange = "100-400";
        }
        String[] splitValue = userRange.split("-");
        String min = splitValue[0];
        String max = splitValue[1];
        // A new random count is drawn on every resume, so the number shown changes each time the
        // screen returns.
        int userRangeValue = randomInRange(Integer.parseInt(min), Integer.parseInt(max));
        userCountText.setText(userRangeValue + "");
    }


}
