// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served:
// adapter states of an initialisation (none here).
package com.google.android.gms.ads.initialization;

/**
 * Lacks getAdapterStatusMap(), which the real interface has.
 */
public interface InitializationStatus {
}
