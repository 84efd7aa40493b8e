/*
 * Launcher activity that registers a callback with EGApi and then starts EGPrivacyActivity. It
 * drops duplicate launches from the home screen and records itself both in DWActivityCon and in
 * the static instance. In the callback, subType chooses an ad action: 0 sets up the mediation SDK
 * and all three ad controllers, 1 shows the rewarded video, 2 the interstitial, 3 the banner, and
 * 4 hides the banner. Subtypes 1 to 4 use controllers that are initialised only under 0, so 0 must
 * come first. Server and app settings are read from string resources and passed to
 * EGPrivacyActivity as extras.
 */
package com.renravel.zrsq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.example.dwsdk.comm.DWActivityCon;
import com.example.dwsdk.comm.DWUtil;
import com.example.egret_sdk.EGApi;
import com.example.egret_sdk.EGCallBack;
import com.example.egret_sdk.EGMainActivity;
import com.example.egret_sdk.EGPrivacyActivity;
import com.example.egret_sdk.util.EGComUtil;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

public class MainActivity extends Activity {

    private final String TAG = "MainActivity";

    public static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 任务已存在时，再次从桌面启动则直接结束此Activity
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            // Both the launcher category and the main action must match; any other intent that
            // reaches a non-root instance carries on with the normal setup.
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        // Activity的退出功能框架
        DWActivityCon.getInstance().addActivity(this);

        // Must be set before the getStringXml calls below, which read resources through this
        // static field.
        instance = this;

        EGApi.init(new EGCallBack() {
            @Override
            public void run(int subType) {
                // A subType outside 0 to 4 matches no case and does nothing.
                switch (subType) {
                    case 0: {
                        // The SDK and the controllers are bound to EGMainActivity.instance rather
                        // than to this activity, so the ads attach to that activity.
                        MiMoNewSdk.init(EGMainActivity.instance,
                                DWUtil.gdtId,
                                getString(R.string.app_name),
                                new MIMOAdSdkConfig.Builder().setDebug(false).setStaging(false).build(),
                                new IMediationConfigInitListener() {
                                    @Override
                                    public void onSuccess() {
                                        EGComUtil.log("mediation config init success");
                                    }
                                    @Override
                                    public void onFailed(int errorCode) {
                                        EGComUtil.log("mediation config init failed");
                                    }
                                });
                        // Debug logging and staging are switched off both in the builder above and
                        // again through these calls.
                        MiMoNewSdk.setDebugLog(false);
                        MiMoNewSdk.setStaging(false);
                        // Order among the three does not matter: each stores the activity, and the
                        // rewarded and interstitial controllers also create their loaders.
                        AdSpCC.ins().init(EGMainActivity.instance);
                        AdCpCC.ins().init(EGMainActivity.instance);
                        AdHfCC.ins().init(EGMainActivity.instance);
                        break;
                    }
                    case 1: {
                        AdSpCC.ins().show();
                        break;
                    }
                    case 2: {
                        AdCpCC.ins().show();
                        break;
                    }
                    case 3: {
                        AdHfCC.ins().show();
                        break;
                    }
                    case 4: {
                        AdHfCC.ins().hide();
                        break;
                    }
                }
            }
        });

        String server_ip = getStringXml(R.string.server_ip);
        String game_id = getStringXml(R.string.game_id);
        String app_id = getStringXml(R.string.app_id);
        String app_key = getStringXml(R.string.app_key);
        // Each value goes into the intent under an upper-case key; this activity is not finished,
        // so it stays beneath the started one in the stack.
        Intent intent = new Intent(this, EGPrivacyActivity.class);
        intent.putExtra("SERVER_IP", server_ip);
        intent.putExtra("GAME_ID", game_id);
        intent.putExtra("APP_ID", app_id);
        intent.putExtra("APP_KEY", app_key);
        startActivity(intent);
    }

    // 获取字符串资源
    public static String getStringXml(int id) {
        // Resolves through the static instance, so it can be used only after onCreate has assigned
        // it.
        return instance.getResources().getString(id);
    }

    // 重写按键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听点击后退按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back presses are passed to DWActivityCon and consumed by returning true, so the
            // default back handling never runs for this activity.
            DWActivityCon.getInstance().onKeyDown(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 窗口焦点变化时设置导航栏和状态栏
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applied on every focus change, whether focus is gained or lost, because hasFocus is not
        // checked.
        EGComUtil.NavigationBarStatusBar(this, true);
    }

}
