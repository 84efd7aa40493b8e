// Stand-in for the Xiaomi ad mediation SDK, which can't be had here: a plain local ad service that
// answers on the caller's thread and shows only placeholder ads.
package com.xiaomi.ad.mediation.interstitialad;

public class MMInterstitialAd {

    public interface AdInsertActionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFail(int errorCode, String errorMessage);
    }


    MMInterstitialAd() {
    }

    /** The placeholder has nothing to draw, so showing it only reports onAdShow. */
    public void show(AdInsertActionListener listener) {
        if (listener != null) {
            listener.onAdShow();
        }
    }
}
