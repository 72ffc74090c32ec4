package resourceids;

import com.velverel.randomvideo.livevideochat.R;

public final class ViewIds {

    /**
     * Constants alias generated view ids.
     */
    public static final int VIEW_ID_1 = R.id.demo_use_case_preview_container;
    public static final int VIEW_ID_2 = R.id.background_container;
    public static final int VIEW_ID_3 = R.id.tapview;
}
