// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which is not served:
// the fetch settings.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        public Builder() {
        }

        /**
         * The interval is ignored here, unlike the real builder.
         */
        public Builder setMinimumFetchIntervalInSeconds(long duration) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
