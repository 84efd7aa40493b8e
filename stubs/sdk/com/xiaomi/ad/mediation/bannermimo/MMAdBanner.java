// Stand-in for the Xiaomi ad mediation SDK, which can't be had here: a plain local ad service that
// answers on the caller's thread and shows only placeholder ads.
package com.xiaomi.ad.mediation.bannermimo;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.ArrayList;
import java.util.List;

public class MMAdBanner {
    private static final int ERROR_NO_AD_ID = -1;

    public interface BannerAdListener {
        void onBannerAdLoadError(MMAdError error);

        void onBannerAdLoaded(List<MMBannerAd> ads);
    }

    private final String adId;

    public MMAdBanner(Context context, String adId) {
        this.adId = adId;
    }

    public void onCreate() {
    }

    /** An ad id is needed; with one, a list of one placeholder banner for the container. */
    public void load(MMAdConfig config, BannerAdListener listener) {
        if (listener == null) {
            return;
        }
        if (adId == null || adId.isEmpty()) {
            listener.onBannerAdLoadError(new MMAdError(ERROR_NO_AD_ID, "ad id is empty"));
            return;
        }
        List<MMBannerAd> ads = new ArrayList<MMBannerAd>();
        ads.add(new MMBannerAd(config == null ? null : config.getBannerContainer()));
        listener.onBannerAdLoaded(ads);
    }
}
