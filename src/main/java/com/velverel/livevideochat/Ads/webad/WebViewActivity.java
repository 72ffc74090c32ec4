/*
 * Shows a URL in a WebView and, when the config gives a positive timer, hides the back control
 * until a countdown ends. onCreate reads the url and the target class name from the intent extras,
 * then either starts the timer or enables back at once, then loads the page. Once time is up, back
 * either finishes this screen or opens the named activity, depending on the intent's flags. The
 * timer is static, so starting one cancels any earlier timer, and onDestroy stops it.
 */
package com.velverel.livevideochat.Ads.webad;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import elratec.AdManager;

import com.velverel.livevideochat.activity.BaseActivity;
import com.velverel.randomvideo.livevideochat.R;

public class WebViewActivity extends BaseActivity {

    Intent intent;
    /**
     * Fully qualified class name from the Activity_intent extra, opened on back when no finish
     * flag is set.
     */
    public String activityClassName = "";
    public static CountDownTimer countDownTimer;
    public ImageView backButton;
    public String url;
    public int timeoutMs;
    public TextView timeText;
    public LinearLayout timeLayout;
    /**
     * Gates onBackPressed: until this is true, back presses and the back button do nothing.
     */
    private boolean isTimeUp = false;
    public WebView webView;

    public static void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    /**
     * Ticks every second and shows whole seconds left, rounded down, so 4999 ms remaining shows 4.
     */
    private void startCountDown(int countDownMillis) {
        cancelCountDown();
        countDownTimer = new CountDownTimer(countDownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long secondsLeft = millisUntilFinished / 1000;
                // Integer division reaches 0 once less than a second remains, so the back button
                // can appear on that tick before onFinish runs. Both paths reveal it the same way.
                if (secondsLeft == 0) {
                    isTimeUp = true;
                    WebViewActivity.cancelCountDown();
                    backButton.setVisibility(View.VISIBLE);
                    timeLayout.setVisibility(View.GONE);
                } else {
                    timeText.setText("" + secondsLeft);
                }
            }

            @Override
            public void onFinish() {
                isTimeUp = true;
                WebViewActivity.cancelCountDown();
                backButton.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.GONE);
            }
        }.start();
    }


    public void setupWebView() {

        // Enables JavaScript and DOM storage. The plain WebViewClient makes links load inside this
        // WebView instead of being handed to another app.
        webView.setBackgroundColor(Color.parseColor("#ffffff"));
        webView.setFocusableInTouchMode(false);
        webView.setFocusable(false);

        WebSettings webSettings = webView.getSettings();
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.loadUrl(this.url);
    }

    @Override
    public void onBackPressed() {

        if (isTimeUp) {
            // Finishes without navigating when there is no intent, when either the finish flag or
            // the on-back flag is true, or when no class name was given.
            if (this.intent == null || this.intent.getBooleanExtra(AdManager.FINISH_ACTIVITY_KEY, false) || this.intent.getBooleanExtra(AdManager.ON_BACK_KEY, false) || activityClassName == null || activityClassName.isEmpty()) {
                finish();
                return;
            }
            // Otherwise the named class is started and this screen finishes. If the name does not
            // resolve, the exception is swallowed and the screen stays open.
            try {
                Class<?> activityClass = Class.forName(activityClassName);
                this.intent = new Intent(WebViewActivity.this, activityClass);
                startActivity(this.intent);
                finish();
            } catch (ClassNotFoundException ignored) {

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.webView);
        backButton = findViewById(R.id.imgback);
        timeLayout = findViewById(R.id.lintime);
        timeText = findViewById(R.id.timeset);
        // The back button goes through onBackPressed, so the same time-up gate and navigation
        // rules apply.
        backButton.setOnClickListener(view -> WebViewActivity.this.onBackButtonClick(view));
        this.intent = getIntent();
        this.url = this.intent.getStringExtra("url");
        this.activityClassName = this.intent.getStringExtra("Activity_intent");
        // A missing config or a timer of 0 or less shows back at once. Otherwise the seconds
        // become milliseconds, for example 10 becomes 10000, and the countdown starts.
        if (AdManager.getConfig() == null || AdManager.getConfig().getWebAdTimerSeconds() <= 0) {
            backButton.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.GONE);
            isTimeUp = true;
        } else {
            this.timeoutMs = AdManager.getConfig().getWebAdTimerSeconds() * 1000;
            backButton.setVisibility(View.GONE);
            timeLayout.setVisibility(View.VISIBLE);
            isTimeUp = false;
            startCountDown(this.timeoutMs);
        }
        // Must come after the extras are read, since the page load uses this.url.
        setupWebView();

    }

    @Override
    protected void onDestroy() {
        // The countdown is static, so it is stopped here rather than outliving this screen.
        cancelCountDown();
        super.onDestroy();
    }
}
