// Stand-in for the Xiaomi ad mediation SDK, which can't be had here: a plain local ad service that
// answers on the caller's thread and shows only placeholder ads.
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {
    private MiMoNewSdk() {
    }

    /** There is no remote config to fetch here, so init succeeds at once. */
    public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config,
            IMediationConfigInitListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public static void setDebugLog(boolean enabled) {
    }

    public static void setStaging(boolean enabled) {
    }
}
