/*
 * Post-call screen with a native ad, a rate-us button and a Call Again button locked behind a
 * six-second countdown. startCountdown replaces any timer held in the static countDownTimer, and
 * onFinish unlocks canCallAgain. Rate-us may suppress the app-open ad while the store opens, and
 * onResume lifts that suppression shortly after the user returns.
 */
package com.velverel.livevideochat.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import elratec.AdManager;

import app.backpress.BackPressHandler;

import com.velverel.livevideochat.Ads.appopen.GoogleAppOpenAdManager;
import com.velverel.randomvideo.livevideochat.R;

import adconfig.AdSize;

public class ThanksActivity extends BaseActivity {


    /**
     * Static so cancelTimer can stop it from outside this instance; at most one countdown is
     * referenced at a time.
     */
    public static CountDownTimer countDownTimer;
    private boolean canCallAgain = false;
    private TextView callAgainButton, rateUsButton;

    /**
     * Calling this twice is harmless: the second call finds null and does nothing.
     */
    public static void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void startCountdown() {
        // Stops any earlier countdown first, so two timers never drive the button.
        cancelTimer();
        int DELAY = 6000;
        countDownTimer = new CountDownTimer(DELAY, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Integer division truncates, so 5999 ms left shows as 5.
                long seconds = millisUntilFinished / 1000;
                if (callAgainButton != null) {
                    callAgainButton.setText("Call Again (" + seconds + ")");
                    callAgainButton.setBackground(getResources().getDrawable(R.drawable.ratescreenbg));
                    callAgainButton.setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void onFinish() {
                // Clears the static reference now that this timer has run out.
                cancelTimer();
                canCallAgain = true;
                callAgainButton.setBackground(getResources().getDrawable(R.drawable.ratescreenbgrate));
                callAgainButton.setTextColor(getResources().getColor(R.color.black));
                callAgainButton.setText("Call Again");
            }

        }.start();
    }

    @Override
    public void onBackPressed() {
        BackPressHandler.closeActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.setDarkStatusBar(this, getResources().getColor(R.color.colorPrimary));
        setContentView(R.layout.activity_thanks);

        if (AdManager.getConfig() != null && AdManager.getConfig().getNativeAdFlag() == 1)
            AdManager.showNativeAdOrRetry(this, AdSize.BIG.name(), false);
        else AdManager.showNativeAd(this, AdSize.BIG.name());

        callAgainButton = findViewById(R.id.tv_call_again);
        rateUsButton = findViewById(R.id.tv_rate_us);

        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.iv_home).setOnClickListener(v -> onBackPressed());
        rateUsButton.setOnClickListener(v -> {
            // With appOpenOnSettings at 0, the app-open ad is held back while the user leaves for
            // the store.
            if (AdManager.getConfig() != null && AdManager.getConfig().getAppOpenOnSettings() == 0)
                GoogleAppOpenAdManager.isSuppressed = true;
            openAppOnStore();
        });
        // Taps before the countdown ends are ignored; the flag is cleared first so a quick second
        // tap does nothing before finish takes effect.
        callAgainButton.setOnClickListener(v -> {
            if (canCallAgain) {
                canCallAgain = false;
                checkAndRequestPermissions();
                finish();
            }
        });

        startCountdown();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (AdManager.getConfig() != null && AdManager.getConfig().getAppOpenOnSettings() == 0) {
            // Lifts the suppression 100 ms after resuming, so app-open ads are allowed again.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    GoogleAppOpenAdManager.isSuppressed = false;
                }
            }, 100);
        }
    }
}
