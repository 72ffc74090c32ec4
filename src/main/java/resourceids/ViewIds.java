/*
 * Republishes three view ids from the app's generated R class as constants in this package.
 */
package resourceids;

import com.velverel.randomvideo.livevideochat.R;

public final class ViewIds {

    public static final int DEMO_USE_CASE_PREVIEW_CONTAINER = R.id.demo_use_case_preview_container;
    public static final int BACKGROUND_CONTAINER = R.id.background_container;
    public static final int TAPVIEW = R.id.tapview;
}
