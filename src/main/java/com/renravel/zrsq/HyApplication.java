/*
 * Initialises the HyDJ SDK when the application process starts and notifies it when the process
 * terminates. The init result is only logged under TAG, so a failed init does not stop the app.
 */
package com.renravel.zrsq;

import android.app.Application;
import android.util.Log;

import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.InitCallback;

public class HyApplication extends Application {
    private static final String TAG = "OfflineSDKDemo";

    @Override
    public void onCreate() {
        super.onCreate();

        // The outcome arrives through the callback and is only logged; nothing else in this class
        // waits on it.
        HyDJ.init(this, "YOUR_APP_ID", "YOUR_APP_KEY",  new InitCallback() {
            @Override
            public void onInitCompleted() {
                Log.i(TAG, " init completed.");
            }
            @Override
            public void onInitFail(String msg) {
                Log.i(TAG, " init fail. " + msg);
            }
        });

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        HyDJ.getInstance().onTerminate(HyApplication.this);
    }
}
