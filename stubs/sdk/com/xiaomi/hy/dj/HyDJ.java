// Stand-in for the Xiaomi billing SDK, which can't be had here: it initialises at once and
// sells nothing, so nothing is ever reported as paid.
package com.xiaomi.hy.dj;

import android.content.Context;

public class HyDJ {
    private static HyDJ instance;

    private HyDJ() {
    }

    public static synchronized HyDJ getInstance() {
        if (instance == null) {
            instance = new HyDJ();
        }
        return instance;
    }

    /** Nothing to reach here, so init completes at once on the caller's thread. */
    public static void init(Context context, String appId, String appKey, InitCallback callback) {
        getInstance();
        if (callback != null) {
            callback.onInitCompleted();
        }
    }

    public void onTerminate(Context context) {
    }
}
