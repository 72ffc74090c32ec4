/*
 * Shows six age-range rows, highlights one at a time, and offers a start button and a back arrow.
 * onCreate sets the status bar colour and layout, requests an ad from AdManager, hands the
 * activity to CallState, and then calls bindViews. bindViews needs the layout in place because it
 * looks up every view by id. The chosen row lives only in the rows' background drawables, and the
 * start button reads no row state before calling the inherited checkAndRequestPermissions.
 */
package com.velverel.livevideochat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velverel.randomvideo.livevideochat.R;

import elratec.AdManager;
import app.backpress.BackPressHandler;
import adconfig.AdSize;
import appstate.CallState;

public class AgeRangeActivity extends BaseActivity {
    /**
     * super.onBackPressed is not called here, so what leaving the screen involves is left to
     * BackPressHandler; the back arrow wired in bindViews also ends up in this method.
     */
    @Override
    public void onBackPressed() {
        BackPressHandler.onBackPress(this);
    }
    /**
     * View references filled by bindViews; they stay null until onCreate has set the layout and
     * bound them, so nothing may touch them earlier.
     */
    protected ImageView backButton;
    protected LinearLayout ageRange1Layout, ageRange2Layout, ageRange3Layout, ageRange4Layout, ageRange5Layout, ageRange6Layout;
    protected TextView startButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDarkStatusBar(this,getResources().getColor(R.color.colorPrimary));
        setContentView(R.layout.activity_select_age_range);
        // The null check guards getNativeAdFlag(). Ad type 1 gets a native ad; any other type, or no
        // config at all, falls back to a banner.
        if (AdManager.getConfig() != null && AdManager.getConfig().getNativeAdFlag() == 1) {
            AdManager.showNativeAdOrRetry(this, AdSize.BIG.name(),false);
        } else {
            AdManager.showNativeAd(this, AdSize.BIG.name());
        }
        CallState.setCurrentActivity(this);
        bindViews();
    }

    /**
     * Looks up the views from activity_select_age_range, sets the starting highlight and wires
     * every click handler. It must run after setContentView, otherwise findViewById returns null
     * and the first setBackground call throws.
     */
    private void bindViews() {
        backButton = findViewById(R.id.iv_back);
        ageRange1Layout = findViewById(R.id.ly_age_range1);
        ageRange2Layout = findViewById(R.id.ly_age_range2);
        ageRange3Layout = findViewById(R.id.ly_age_range3);
        ageRange4Layout = findViewById(R.id.ly_age_range4);
        ageRange5Layout = findViewById(R.id.ly_age_range5);
        ageRange6Layout = findViewById(R.id.ly_age_range6);
        startButton = findViewById(R.id.txtstart);

        // Row 1 starts selected, so the screen opens in the same state a tap on row 1 would
        // produce.
        ageRange1Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg_select));
        ageRange2Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
        ageRange3Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
        ageRange4Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
        ageRange5Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
        ageRange6Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));



        // Each row's listener rewrites all six backgrounds: its own gets select_room_bg_select and
        // the other five get select_room_bg. For example, tapping row 4 after row 1 clears row 1
        // and marks row 4, so exactly one row stays highlighted. Adding or removing a row means
        // editing every one of these listeners as well as the initial block above.
        ageRange1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ageRange1Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg_select));
                ageRange2Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange3Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange4Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange5Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange6Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
            }
        });

        ageRange2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ageRange1Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange2Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg_select));
                ageRange3Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange4Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange5Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange6Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
            }
        });

        ageRange3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ageRange1Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange2Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange3Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg_select));
                ageRange4Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange5Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange6Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
            }
        });

        ageRange4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ageRange1Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange2Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange3Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange4Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg_select));
                ageRange5Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange6Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
            }
        });

        ageRange5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ageRange1Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange2Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange3Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange4Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange5Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg_select));
                ageRange6Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
            }
        });

        ageRange6Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ageRange1Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange2Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange3Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange4Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange5Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                ageRange6Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg_select));
            }
        });


        // Start reads no row state; it calls checkAndRequestPermissions, which is inherited from
        // BaseActivity.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndRequestPermissions();
            }
        });

        // The back arrow is found again by id rather than through backButton, but both resolve to
        // the same view. The click goes through onBackPressed, so BackPressHandler handles it the
        // same way as the system back key.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
}
