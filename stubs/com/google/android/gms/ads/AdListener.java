// Stand-in for Google Mobile Ads' AdListener: callbacks for ad events; none happen here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
