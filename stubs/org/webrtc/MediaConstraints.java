// Stand-in for WebRTC (org.webrtc, google-webrtc), which is not served:
// constraint lists.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {

    public static class KeyValuePair {

        public KeyValuePair(String key, String value) {
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();
}
