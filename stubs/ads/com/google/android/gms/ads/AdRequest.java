/*
 * Stand-in for Google's ad service (play-services-ads, not served here): AdRequest.
 * The stand-in has no ads to ask for, so the request carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
