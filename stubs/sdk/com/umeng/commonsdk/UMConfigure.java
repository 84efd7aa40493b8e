// Stand-in for the Umeng common SDK's UMConfigure, which no registry serves: init hands on to the
// real Umeng analytics library (com.umeng.analytics:analytics), which is on the class path.
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    /** deviceType and pushSecret have no counterpart in the analytics library and are not used. */
    public static void init(Context context, String appkey, String channel, int deviceType,
            String pushSecret) {
        MobclickAgent.startWithConfigure(
                new MobclickAgent.UMAnalyticsConfig(context, appkey, channel));
    }

    public static void setProcessEvent(boolean enabled) {
    }
}
