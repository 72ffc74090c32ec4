/*
 * Shows a full-screen house ad built from cached web ads and lets the user either open its link or
 * continue into the app. onCreate binds the layout views, wires two click paths, then fills the
 * card from default resources or from one randomly chosen cached entry. Each path that does not
 * open a link first sets the config's app-open-on-start value to 0, then hands off to
 * AdLogger.moveToNextScreen.
 */
package com.velverel.livevideochat.Ads.webad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import elratec.AdIdManager;
import elratec.AdLogger;
import elratec.AdManager;

import webads.ActivityLauncher;
import webads.AdCache;

import adconfig.AdSequence;

import com.velverel.livevideochat.activity.TermsOfUseActivity;
import com.velverel.livevideochat.activity.BaseActivity;
import com.velverel.randomvideo.livevideochat.R;

import java.util.Random;

public class AppOpenActivity extends BaseActivity {
    /**
     * Index of the cached web ad chosen in onCreate; every card field reads this same entry.
     */
    int adIndex;

    TextView titleView;
    TextView descriptionView;
    LinearLayout continueButton;
    LinearLayout mainLayout;
    TextView installButton;

    ImageView logoView;

    ImageView bannerView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_open_web);

        continueButton = findViewById(R.id.btnContinue);
        mainLayout = findViewById(R.id.mainView);

        installButton = findViewById(R.id.btnInstall);
        titleView = findViewById(R.id.txtAppName);
        descriptionView = findViewById(R.id.txtAppDescription);
        logoView = findViewById(R.id.imgLogo);
        bannerView = findViewById(R.id.imgBanner);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zeroes the config's app-open-on-start value before moving on, the same as the
                // fallback branch of the card tap.
                AdManager.getConfig().setAppOpenOnStart(0);
                AdLogger.moveToNextScreen(AppOpenActivity.this);
            }
        });
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check passes an empty sequence, while the open call uses the id for the w
                // sequence. When the check passes, the URL opens with a TermsOfUseActivity intent
                // attached and this screen finishes; otherwise the tap acts like Continue.
                if (ActivityLauncher.canLaunch(AdIdManager.getWebUrlAdId(AppOpenActivity.this, ""))) {
                    Intent intent = new Intent(AppOpenActivity.this, TermsOfUseActivity.class);
                    ActivityLauncher.openUrl(AppOpenActivity.this, AdIdManager.getWebUrlAdId(AppOpenActivity.this, AdSequence.w.name()), intent);
                    AppOpenActivity.this.finish();
                } else {
                    AdManager.getConfig().setAppOpenOnStart(0);
                    AdLogger.moveToNextScreen(AppOpenActivity.this);
                }
            }
        });



        // With no cached ads, the card uses bundled drawables and strings, including the install
        // label. The other branch leaves that label at its layout value.
        if (AdCache.webAds == null || AdCache.webAds.isEmpty() || AdCache.webAds.size() <= 0) {
            bannerView.setImageResource(R.drawable.native1);
            logoView.setImageResource(R.drawable.native1);
            titleView.setText(R.string.str_nativetitle1);
            descriptionView.setText(R.string.str_nativetitle2);
            installButton.setText(R.string.str_nativebtntitle);
        } else {
            // Stays within bounds: with 3 cached ads, nextInt(3) returns 0, 1 or 2.
            adIndex = new Random().nextInt(AdCache.webAds.size());

            String imgurl = AdCache.webAds.get(adIndex).getImageUrl();
            com.bumptech.glide.Glide.with(getApplicationContext()).load(imgurl).into(bannerView);


            // Logo and banner both load the chosen entry's image URL through Glide, bound to the
            // application context.
            String imgurl1 = AdCache.webAds.get(adIndex).getImageUrl();
            com.bumptech.glide.Glide.with(getApplicationContext()).load(imgurl1).into(logoView);
            titleView.setText(AdCache.webAds.get(adIndex).getTitle());
            descriptionView.setText(AdCache.webAds.get(adIndex).getDescription());

        }

    }

}
