/*
 * Stand-in for the ads SDK's AdRequest, which no registry serves: a plain stand-in that requests
 * nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
