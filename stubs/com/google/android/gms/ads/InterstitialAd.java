// Stand-in for Google Mobile Ads' InterstitialAd: a full-screen ad that never loads, so it shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * This stub always returns false, unlike the library, where it turns true once loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
