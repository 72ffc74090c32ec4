package com.velverel.livevideochat.activity;

import android.os.Bundle;

import com.velverel.randomvideo.livevideochat.R;

/**
 * About screen opened from the drawer menu. The back arrow only finishes this screen.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDarkStatusBar(this, getResources().getColor(R.color.abouttop));
        setContentView(R.layout.activity_about);
        // This must run after setContentView. Before it, findViewById returns null and setting the
        // listener throws.
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }
}
