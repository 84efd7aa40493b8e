/*
 * Hosts the Egret native player, which runs the game from the files under
 * EGLaunchActivity.PROLOAD_PATH. onCreate configures and initializes the player, shows its root
 * layout, starts Umeng analytics and the EGMessageCC bridge, and then reports 0 through
 * EGApi.callback; onDestroy reports 5. Pause and resume are forwarded to both the player and
 * analytics. Key presses are swallowed while EGGifWebView is open and are otherwise sent to the
 * game as a back message.
 */
package com.example.egret_sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.example.dwsdk.comm.DWActivityCon;
import com.example.dwsdk.comm.DWUtil;
import com.example.egret_sdk.util.EGComUtil;
import com.example.egret_sdk.util.EGResId;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class EGMainActivity extends Activity {
    public static EGMainActivity instance;

    /**
     * Set by the FPS button on the launch screen and read once in onCreate, so it has to be true
     * before this activity is created to take effect.
     */
    public static boolean isShowFps = false;

    private final String TAG = "MainActivity-----";
    public EgretNativeAndroid nativeAndroid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        DWActivityCon.getInstance().addActivity(this);
        EGResId.init(getPackageName());
        instance = this;
        nativeAndroid = new EgretNativeAndroid(this);

        // Without a supported GL ES version the toast is shown and setup stops, so the bridge,
        // analytics and the EGApi callback are never reached.
        if (!nativeAndroid.checkGlEsVersion()) {
            DWUtil.showToast(EGMainActivity.this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG);
            return;
        }

        /**
         * 设置调试模式
         */
        nativeAndroid.config.showFPS = isShowFps;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        // Points the player at the directory the launch activity downloaded into.
        nativeAndroid.config.preloadPath = EGLaunchActivity.PROLOAD_PATH;

        /**
         * 设置Native与JS交互时用到的外部接口
         */
        setExternalInterfaces();
        // A failed initialize also stops setup before the content view, analytics and the bridge
        // are set.
        if (!nativeAndroid.initialize("http://native/index.html")) {
            DWUtil.showToast(EGMainActivity.this, "Initialize native failed.", Toast.LENGTH_LONG);
            return;
        }
        setContentView(nativeAndroid.getRootFrameLayout());

        // 初始化Umeng
        UMConfigure.init(EGMainActivity.this, DWUtil.umKey,
                EGLaunchActivity.APP_ID, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setProcessEvent(true);

        // 初始化通信机制
        EGMessageCC.ins().init(this, nativeAndroid);

        // sdk回调
        EGApi.callback.run(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        nativeAndroid.pause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
        MobclickAgent.onResume(this);
    }

    /**
     * 将外部接口暴露给JavaScript
     */
    private void setExternalInterfaces() {
        // Echo handler: each message from JS on sendToNative is logged and sent back on sendToJS,
        // prefixed with Native get message.
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String log = "Native get message: " + message;
                Log.d(EGMainActivity.this.TAG, log);
                nativeAndroid.callExternalInterface("sendToJS", log);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EGApi.callback.run(5);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the web view is open every key is consumed, back included, so only its own back
        // button closes it.
        if (EGGifWebView.ins().isOpen) {
            return true;
        } else {
            //拦截返回
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back is forwarded to the game as a com/back message instead of closing the
                // activity.
                EGMessageCC.ins().sendMess(enumMessFunType.com + "", enumMessFunCom.back + "", "");
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        EGComUtil.NavigationBarStatusBar(this, true);
    }
}
