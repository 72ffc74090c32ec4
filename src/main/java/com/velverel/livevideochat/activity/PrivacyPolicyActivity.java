/*
 * Displays a bundled privacy policy HTML page from the app's assets in a WebView, with a back
 * arrow that finishes the activity directly instead of going through BackPressHandler.
 */
package com.velverel.livevideochat.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.velverel.randomvideo.livevideochat.R;

public class PrivacyPolicyActivity extends 	BaseActivity {
	
	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDarkStatusBar(this,getResources().getColor(R.color.colorPrimary));
		setContentView(R.layout.activity_privacy_policy);
		webView = findViewById(R.id.webview);
		webView.loadUrl("file:///android_asset/Video_Chat_Privacy.html");
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

}
