// Stand-in for the Egret native game runtime, which can't be had here: it runs no game and
// draws nothing; it only keeps the native/JS interfaces so a run or a test can play the JS side.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public String preloadPath;
    }

    public Config config = new Config();

    private final FrameLayout rootFrameLayout;
    private final Map<String, INativePlayer.INativeInterface> interfaces =
            new HashMap<String, INativePlayer.INativeInterface>();
    private final Map<String, String> lastToJs = new HashMap<String, String>();

    public EgretNativeAndroid(Context context) {
        rootFrameLayout = new FrameLayout(context);
    }

    /** Nothing is drawn with GL here, so any GL ES version will do. */
    public boolean checkGlEsVersion() {
        return true;
    }

    /** There is no engine to start, so any non-empty game url is accepted. */
    public boolean initialize(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void pause() {
    }

    public void resume() {
    }

    public synchronized void setExternalInterface(String name,
            INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /** The JS side calls the native interface kept under name with message. */
    public void callFromJs(String name, String message) {
        INativePlayer.INativeInterface target;
        synchronized (this) {
            target = interfaces.get(name);
        }
        if (target == null) {
            Log.w(TAG, "no native interface " + name + ", dropped: " + message);
            return;
        }
        target.callback(message);
    }

    /** Native sends message to the JS interface name: it is logged and kept as the last one. */
    public synchronized void callExternalInterface(String name, String message) {
        Log.i(TAG, "to JS " + name + ": " + message);
        lastToJs.put(name, message);
    }

    /** The last message sent to the JS interface name, or null if none was sent. */
    public synchronized String lastToJs(String name) {
        return lastToJs.get(name);
    }
}
