// Stand-in for the AdMob mediation adapter of Google Mobile Ads (com.google.android.gms:play-services-ads),
// which is not served: only named as the key of a request's network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
