// Stand-in for the Xiaomi ad mediation SDK, which can't be had here: a plain local ad service that
// answers on the caller's thread and shows only placeholder ads.
package com.xiaomi.ad.mediation.interstitialad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.ArrayList;
import java.util.List;

public class MMAdInterstitial {
    private static final int ERROR_NO_AD_ID = -1;

    public interface InsertAdListener {
        void onInsertAdLoaded(List<MMInterstitialAd> ads);

        void onInsertAdLoadError(MMAdError error);
    }

    private final String adId;

    public MMAdInterstitial(Context context, String adId) {
        this.adId = adId;
    }

    public void onCreate() {
    }

    /** An ad id is needed; with one, a list of one placeholder ad is delivered at once. */
    public void load(MMAdConfig config, InsertAdListener listener) {
        if (listener == null) {
            return;
        }
        if (adId == null || adId.isEmpty()) {
            listener.onInsertAdLoadError(new MMAdError(ERROR_NO_AD_ID, "ad id is empty"));
            return;
        }
        List<MMInterstitialAd> ads = new ArrayList<MMInterstitialAd>();
        ads.add(new MMInterstitialAd(config == null ? null : config.getInsertActivity()));
        listener.onInsertAdLoaded(ads);
    }
}
