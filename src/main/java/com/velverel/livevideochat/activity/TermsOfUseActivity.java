/*
 * Shows the terms of use page and a line of legal text whose "Privacy policy" and "Terms &
 * conditions" phrases open their own screens. Agree routes the user by a stored flag and the
 * remote config. If the terms were accepted before, it goes to the name screen or straight to
 * calling; otherwise it goes to the content policy screen. Reject uses the default back handling.
 */
package com.velverel.livevideochat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import elratec.AdManager;
import elratec.PrefsHelper;

import appstate.CallState;

import com.velverel.randomvideo.livevideochat.R;

public class TermsOfUseActivity extends BaseActivity {

    public static TermsOfUseActivity instance;
    WebView webView;
    TextView privacyText, agreeButton, rejectButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.setDarkStatusBar(this, getResources().getColor(R.color.colorPrimary));
        setContentView(R.layout.activity_terms_of_use);
        instance = this;

        // Views must be bound before setupPrivacyText attaches spans and listeners to them.
        bindViews();
        setupPrivacyText();
    }

    private void setupPrivacyText() {
        webView = findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/Video_Chat_TOUse.html");
        String legal = getString(R.string.terms_of_use);
        SpannableString spannedLegal = new SpannableString(Html.fromHtml(legal));
        // Offsets come from this literal sentence, not from the rendered resource, so the spans
        // land on the phrases only while terms_of_use renders with this same wording; "Privacy
        // policy" starts at 40 here.
        int privacyPolicyStartIndex = "By moving ahead you are agreeing to our Privacy policy and Terms & conditions".indexOf("Privacy policy");
        // "Terms & conditions" starts at 59 in the same sentence.
        int termsConditionsStartIndex = "By moving ahead you are agreeing to our Privacy policy and Terms & conditions".indexOf("Terms & conditions");

        ClickableSpan privacyPolicyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(TermsOfUseActivity.this, PrivacyPolicyActivity.class));
            }
        };

        ClickableSpan termsConditionsClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(TermsOfUseActivity.this, TermsConditionActivity.class));
            }
        };
        // 14 and 18 are the lengths of the two phrases, so the spans cover 40 to 54 and 59 to 77,
        // the end of the sentence.
        spannedLegal.setSpan(privacyPolicyClick, privacyPolicyStartIndex, privacyPolicyStartIndex + 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannedLegal.setSpan(termsConditionsClick, termsConditionsStartIndex, termsConditionsStartIndex + 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannedLegal.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), privacyPolicyStartIndex, privacyPolicyStartIndex + 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannedLegal.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), termsConditionsStartIndex, termsConditionsStartIndex + 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyText.setLinksClickable(true);
        // LinkMovementMethod lets taps reach the ClickableSpan handlers; the transparent highlight
        // below hides the tap highlight.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(spannedLegal, TextView.BufferType.SPANNABLE);
        privacyText.setHighlightColor(Color.TRANSPARENT);
        agreeButton.setOnClickListener(v -> {
            Intent i;
            // Without a saved acceptance, the user is sent to the content policy screen first.
            // Otherwise, a missing config or a profile screen count of 0 or less skips the
            // profile. With repeat flag 0, the profile is asked for only until
            // PROFILE_COMPLETED_KEY is set; any other repeat flag asks every time.
            if (PrefsHelper.getBoolean(TermsOfUseActivity.this, CallState.TERMS_ACCEPTED_KEY, false))
                if (AdManager.getConfig() == null || AdManager.getConfig().getProfileScreenCount() <= 0)
                    i = new Intent(TermsOfUseActivity.this, StartCallActivity.class);
                else if (AdManager.getConfig().getProfileRepeatFlag() == 0) {
                    if (PrefsHelper.getBoolean(TermsOfUseActivity.this, CallState.PROFILE_COMPLETED_KEY, false))
                        i = new Intent(TermsOfUseActivity.this, StartCallActivity.class);
                    else
                        i = new Intent(TermsOfUseActivity.this, UserNameActivity.class);
                } else {
                    i = new Intent(TermsOfUseActivity.this, UserNameActivity.class);
                }
            else i = new Intent(TermsOfUseActivity.this, UserGeneratedContentPolicyActivity.class);
            startActivity(i);
            // Finishing takes this screen off the back stack once the next screen has started.
            finish();
        });

        rejectButton.setOnClickListener(v -> onBackPressed());

    }


    private void bindViews() {
        privacyText = findViewById(R.id.txt_privacy_and_terms);
        agreeButton = findViewById(R.id.txt_btn_agree);
        rejectButton = findViewById(R.id.txt_btn_reject);
    }
}
