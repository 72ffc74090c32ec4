package appstate;

import java.util.ArrayList;
import java.util.List;

/**
 * The video list for the video call sequence: its address, the loaded URLs and the load status
 * (0 none, 1 response, -1 failed, 2 parsed).
 */
public class MatchState {

    public static String videoJsonUrl;
    /**
     * Starts as an empty list, not null. Check videoLoadStatus before trusting its contents.
     */
    public static List<String> videoUrls = new ArrayList<>();
    public static int videoLoadStatus = 0;
}
