// Stand-in for the Xiaomi ad mediation SDK, which can't be had here: a plain local ad service that
// answers on the caller's thread and shows only placeholder ads.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdRewardVideo {
    private static final int ERROR_NO_AD_ID = -1;

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoadError(MMAdError error);

        void onRewardVideoAdLoaded(MMRewardVideoAd ad);
    }

    private final String adId;

    public MMAdRewardVideo(Context context, String adId) {
        this.adId = adId;
    }

    public void onCreate() {
    }

    /** An ad id is needed; with one, a single placeholder ad is delivered at once. */
    public void load(MMAdConfig config, RewardVideoAdListener listener) {
        if (listener == null) {
            return;
        }
        if (adId == null || adId.isEmpty()) {
            listener.onRewardVideoAdLoadError(new MMAdError(ERROR_NO_AD_ID, "ad id is empty"));
            return;
        }
        listener.onRewardVideoAdLoaded(new MMRewardVideoAd());
    }
}
