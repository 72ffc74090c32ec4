// Stand-in for the Agora RTC SDK (io.agora.rtc:full-sdk 3.x), which is not served:
// where a user's video is drawn.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {

    public static final int RENDER_MODE_HIDDEN = 1;

    /**
     * The arguments are dropped; the real canvas keeps them in fields.
     */
    public VideoCanvas(View view, int renderMode, int uid) {
    }
}
