// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which is not served:
// the layout that holds a native ad's views.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context) {
        super(context);
    }
}
