package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for the ads SDK's AdRequest: an empty request (the stand-in's loads answer no fill).
 */
public class AdRequest {
    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
