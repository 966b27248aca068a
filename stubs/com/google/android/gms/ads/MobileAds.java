// Stand-in for Google Mobile Ads' MobileAds: hands out a rewarded video ad that never loads.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class MobileAds {
    private MobileAds() {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd() {
            @Override
            public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            }

            @Override
            public void loadAd(String adUnitId, AdRequest request) {
            }

            @Override
            public boolean isLoaded() {
                // Always false, because loadAd here requests nothing; the library's ad reports
                // true once one has loaded.
                return false;
            }

            @Override
            public void show() {
            }
        };
    }
}
