// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which is not served:
// the fetch settings.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public static class Builder {

        private long minimumFetchIntervalInSeconds;

        public Builder() {
        }

        public Builder setMinimumFetchIntervalInSeconds(long duration) {
            minimumFetchIntervalInSeconds = duration;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
