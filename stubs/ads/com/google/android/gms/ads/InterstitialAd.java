/*
 * Stand-in for Google's ad service (play-services-ads, not served here): InterstitialAd.
 * It never has an ad: loadAd reports onAdFailedToLoad and isLoaded stays false,
 * as on a phone where no ad loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    /** 광고 없음 */
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
