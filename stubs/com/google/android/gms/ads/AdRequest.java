// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served:
// an ad request.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        /**
         * Extras are dropped here, unlike Google's builder.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
