package com.velverel.livevideochat.trendingapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velverel.livevideochat.activity.BaseActivity;
import adconfig.AdSize;
import app.backpress.BackPressHandler;
import elratec.AdManager;

import com.velverel.randomvideo.livevideochat.R;

public class TrendingAppActivity extends BaseActivity {

    /**
     * Points to the most recently created instance until that one is destroyed.
     */
    public static TrendingAppActivity instance;
    private RecyclerView recyclerView;
    GetStartedAdapter adapter;
    protected ImageView closeButton;

    private void bindViews() {
        recyclerView = findViewById(R.id.recyclerView);
        closeButton = findViewById(R.id.btnClose);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trending_app);

        instance = this;

        // Ads are set up before the views are bound.
        AdManager.showNativeAd(this, AdSize.BIG.name());

        bindViews();
        setupRecyclerView();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackPressHandler.closeActivity(TrendingAppActivity.this);
            }
        });
    }

    public void setupRecyclerView() {
        // Three-column vertical grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        adapter = new GetStartedAdapter(this);
        recyclerView.setAdapter(adapter);
        // Reads AdManager.adConfig directly, which SplashActivity sets on both of its paths. The
        // trending list stays unset when the server sent no non-empty Trending_Apps array, and
        // also on the fallback path.
        adapter.setItems(AdManager.adConfig.getTrendingApps());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this)
            instance = null;
    }

}
