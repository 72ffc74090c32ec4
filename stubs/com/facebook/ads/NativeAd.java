// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which is not served:
// a native ad with media; binding it to views is accepted and does nothing more.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
    }
}
