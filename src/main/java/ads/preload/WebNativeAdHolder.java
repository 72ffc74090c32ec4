package ads.preload;

import android.view.View;

/**
 * The last web native ad view built by NativeAdPreloader.renderWebNativeAd.
 */
public class WebNativeAdHolder {
    /**
     * Holds one view at a time and is null until first set. Each assignment replaces the previous
     * view.
     */
    public static View adView;
}
