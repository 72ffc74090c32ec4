/*
 * Shows a screen of nine room tiles where tapping a tile highlights it and resets the other eight,
 * and a "next" text that opens AgeRangeActivity through AdManager. onCreate sets the status bar
 * colour and layout, shows a native ad, hands this instance to CallState and only then calls
 * initViews. initViews finds every view, starts with tile 1 highlighted and attaches one click
 * listener per tile. Inside this class the chosen room exists only as which tile has the
 * select_room_bg_select background; the intent sent onward carries no extras. Both back paths end
 * in BackPressHandler.
 */
package com.velverel.livevideochat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velverel.randomvideo.livevideochat.R;

import adconfig.AdSize;
import elratec.AdManager;
import app.backpress.BackPressHandler;
import appstate.CallState;

/**
 * Extends BaseActivity, which supplies setDarkStatusBar; all tile and "next" behaviour is set up
 * inside initViews rather than in separate lifecycle methods.
 */
public class RoomActivity extends BaseActivity {

    /**
     * The nine tile containers, assigned once in initViews and read again by every tile listener,
     * since each listener redraws all nine; being protected, subclasses of RoomActivity can reach
     * them too.
     */
    protected LinearLayout room1Layout, room2Layout, room3Layout, room4Layout, room5Layout, room6Layout, room7Layout, room8Layout, room9Layout;

    /**
     * Tap target for leaving this screen; its listener is the only place that starts the next
     * activity.
     */
    protected TextView nextText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDarkStatusBar(this, getResources().getColor(R.color.colorPrimary));
        // The layout has to be inflated before initViews runs, because findViewById only searches
        // the current content view; if it were skipped the fields would be null and the first
        // setBackground call would throw a NullPointerException.
        setContentView(R.layout.activity_select_room);

        // getConfig is checked for null before getNativeAdFlag is read, so a missing config falls
        // through to the else branch instead of throwing. Only a flag of exactly 1 takes
        // showNativeAdOrRetry (with false as its third argument); 0, 2 or a null config all take
        // showNativeAd. Both branches pass the enum name as a String, so AdSize.BIG.name() sends
        // "BIG".
        if (AdManager.getConfig() != null && AdManager.getConfig().getNativeAdFlag() == 1) {

            AdManager.showNativeAdOrRetry(RoomActivity.this, AdSize.BIG.name(), false);
        } else {
            AdManager.showNativeAd(RoomActivity.this, AdSize.BIG.name());
        }

        // Runs on every onCreate, so when Android recreates the activity, for example after a
        // rotation, CallState receives the new instance rather than keeping the destroyed one.
        CallState.setCurrentActivity(RoomActivity.this);
        initViews();

    }

    /**
     * System back is routed to BackPressHandler instead of the default finish, so this screen's exit
     * behaviour is decided in one shared place.
     */
    @Override
    public void onBackPressed() {
        BackPressHandler.onBackPress(this);
    }

    /**
     * Looks up ten views from activity_select_room, applies the starting highlight and attaches
     * eleven click listeners: nine tiles, the "next" text and the back arrow. It must run after
     * setContentView, as onCreate arranges.
     */
    private void initViews() {

        room1Layout = findViewById(R.id.ly_room1);
        room2Layout = findViewById(R.id.ly_room2);
        room3Layout = findViewById(R.id.ly_room3);
        room4Layout = findViewById(R.id.ly_room4);
        room5Layout = findViewById(R.id.ly_room5);
        room6Layout = findViewById(R.id.ly_room6);
        room7Layout = findViewById(R.id.ly_room7);
        room8Layout = findViewById(R.id.ly_room8);
        room9Layout = findViewById(R.id.ly_room9);
        nextText = findViewById(R.id.txtnext);
        // Starting state matches what the tile 1 listener would set, so the screen opens as though
        // room 1 had already been tapped: ly_room1 gets select_room_bg_select and the other eight
        // get select_room_bg.
        room1Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg_select));
        room2Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
        room3Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
        room4Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
        room5Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
        room6Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
        room7Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
        room8Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
        room9Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));


        // Every tile listener writes all nine backgrounds, the selected drawable on its own tile
        // and the plain one on the other eight. That keeps exactly one tile highlighted after any
        // tap without tracking the previous choice, and tapping the highlighted tile again just
        // reapplies the same nine drawables. Adding a tenth tile means a new field, a line in the
        // starting block and a line in every listener.
        room1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                room1Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg_select));
                room2Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room3Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room4Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room5Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room6Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room7Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room8Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room9Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));


            }
        });
        room2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trace: with tile 1 highlighted, tapping tile 2 turns ly_room1 back to
                // select_room_bg here and then highlights ly_room2 on the next line; tiles 3 to 9
                // are rewritten with the drawable they already had.
                room1Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room2Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg_select));
                room3Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room4Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room5Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room6Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room7Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room8Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room9Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));


            }
        });
        room3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                room1Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room2Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                // Same pattern for tile 3: only ly_room3 receives select_room_bg_select, so
                // whichever tile was highlighted before is cleared by one of the surrounding
                // lines.
                room3Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg_select));
                room4Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room5Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room6Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room7Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room8Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room9Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));


            }
        });
        room4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                room1Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room2Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room3Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room4Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg_select));
                room5Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room6Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room7Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room8Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room9Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));


            }
        });
        room5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                room1Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room2Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room3Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room4Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                // Tile 5 is the middle of the nine; its listener differs from the others only in
                // which line carries the selected drawable.
                room5Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg_select));
                room6Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room7Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room8Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room9Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));


            }
        });
        room6Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                room1Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room2Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room3Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room4Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room5Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room6Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg_select));
                room7Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room8Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room9Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));


            }
        });
        room7Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                room1Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room2Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room3Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room4Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room5Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room6Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                // For tile 7 the select line sits seventh; moving it to another line would
                // highlight the wrong tile while leaving the tapped one plain.
                room7Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg_select));
                room8Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room9Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));


            }
        });
        room8Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                room1Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room2Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room3Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room4Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room5Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room6Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room7Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room8Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg_select));
                room9Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));


            }
        });
        room9Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                room1Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room2Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room3Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room4Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room5Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room6Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room7Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                room8Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg));
                // The last listener highlights ly_room9, which otherwise shows select_room_bg from
                // the starting block onward until it is tapped.
                room9Layout.setBackground(getResources().getDrawable(R.drawable.select_room_bg_select));


            }
        });


        // The "next" handler does not read which tile is highlighted; it always builds the same
        // explicit intent.
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(RoomActivity.this, AgeRangeActivity.class);
                // The intent goes to AdManager.moveToNextActivityWithAd instead of startActivity,
                // so whether an ad appears before AgeRangeActivity opens is decided there. This
                // class does not call finish, so what happens to this screen afterwards is also
                // left to AdManager.
                AdManager.moveToNextActivityWithAd(RoomActivity.this, intent);


            }
        });

        // The on-screen back arrow calls onBackPressed, so it and the system back key both follow
        // the same BackPressHandler path.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
