// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served:
// the activity that shows full-screen ads (only tested with instanceof).
package com.google.android.gms.ads;

import android.app.Activity;

public final class AdActivity extends Activity {
}
