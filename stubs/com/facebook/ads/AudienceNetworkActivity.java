// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which is not served:
// the activity that shows full-screen ads (only tested with instanceof).
package com.facebook.ads;

import android.app.Activity;

public class AudienceNetworkActivity extends Activity {
}
