/*
 * Stand-in for Google's ad service (play-services-ads, not served here): AdListener.
 * The stand-in never has an ad; the app only overrides these callbacks.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
