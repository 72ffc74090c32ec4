/*
 * Shows the bundled terms and conditions HTML page in a WebView, with a back icon that just
 * finishes the activity.
 */
package com.velverel.livevideochat.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.velverel.randomvideo.livevideochat.R;

public class TermsConditionActivity extends BaseActivity {
    WebView webView;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_condition);
        webView = findViewById(R.id.webview);
        webView.loadUrl("file:///android_asset/Video_Chat_Terms.html");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TermsConditionActivity.this.finish();
            }
        });
    }
}
