// Stand-in for the Xiaomi ad mediation SDK, which can't be had here: a plain local ad service that
// answers on the caller's thread and shows only placeholder ads.
package com.xiaomi.ad.mediation.bannermimo;

import android.view.ViewGroup;
import android.widget.TextView;

public class MMBannerAd {
    private static final int ERROR_NO_CONTAINER = -2;

    public interface AdBannerActionListener {
        void onAdRenderFail(int code, String msg);

        void onAdShow();

        void onAdDismissed();

        void onAdClicked();
    }

    private final ViewGroup container;
    private TextView view;

    MMBannerAd(ViewGroup container) {
        this.container = container;
    }

    /** Puts one plain "ad" text view into the container, then reports onAdShow. */
    public void show(AdBannerActionListener listener) {
        if (container == null) {
            if (listener != null) {
                listener.onAdRenderFail(ERROR_NO_CONTAINER, "no banner container");
            }
            return;
        }
        if (view == null) {
            view = new TextView(container.getContext());
            view.setText("ad");
            container.addView(view);
        }
        if (listener != null) {
            listener.onAdShow();
        }
    }

    /** Takes the banner view away from wherever it is; safe to call more than once. */
    public void destroy() {
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
