// Stand-in for the Xiaomi ad mediation SDK, which can't be had here: a plain local ad service that
// answers on the caller's thread and shows only placeholder ads.
package com.xiaomi.ad.mediation.interstitialad;

import android.app.Activity;

public class MMInterstitialAd {

    public interface AdInsertActionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFail(int errorCode, String errorMessage);
    }


    private static final int ERROR_NO_ACTIVITY = -2;

    private final Activity activity;

    MMInterstitialAd(Activity activity) {
        this.activity = activity;
    }

    /** Shown over the config's activity; with none left to show on, the render fails. */
    public void show(AdInsertActionListener listener) {
        if (listener == null) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            listener.onAdRenderFail(ERROR_NO_ACTIVITY, "no activity to show on");
            return;
        }
        listener.onAdShow();
    }
}
