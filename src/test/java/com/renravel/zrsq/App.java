package com.renravel.zrsq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.example.dwsdk.activity.DWActivity;
import com.example.dwsdk.activity.DWApi;
import com.example.dwsdk.activity.DWGetConfigActivity;
import com.example.dwsdk.activity.DWHuoDongActivity;
import com.example.dwsdk.activity.DWLoginCallback;
import com.example.dwsdk.comm.DWActivityCon;
import com.example.dwsdk.comm.DWUserObj;
import com.example.dwsdk.comm.DWUtil;
import com.example.dwsdk.floatwin.DWFloatService;
import com.example.dwsdk.view.DWLoginView;
import com.example.egret_sdk.EGApi;
import com.example.egret_sdk.EGGifWebView;
import com.example.egret_sdk.EGLaunchActivity;
import com.example.egret_sdk.EGMainActivity;
import com.example.egret_sdk.EGMessageCC;
import com.example.egret_sdk.EGPrivacyActivity;
import com.example.egret_sdk.util.EGComUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import stubserver.DWStubServer;

/** Test helpers: the server stand-in, a clean app state per test, and Android's part in starting activities. */
public final class App {
    public static DWStubServer server;
    public static final String[] PERMISSIONS = {Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static int s_names = 0;

    /** Static state lives as long as the test JVM: put it back as a fresh process would have it. */
    public static void reset() throws Exception {
        if (server == null) server = DWStubServer.start("stubs/server", 0);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server.set("is_float", "0");
        server.set("huodong", "");
        server.set("setting", "1$1$1$1$1$1");
        Timer timer = ReflectionHelpers.getField(DWUtil.getInstance(), "m_timer");
        if (timer != null) timer.cancel();
        HandlerThread http = ReflectionHelpers.getField(DWUtil.getInstance(), "m_httpHandlerThread");
        if (http != null) {
            http.quit();
            http.join(10000);
            // answers to the last test's requests are dropped
            ReflectionHelpers.<Handler>getStaticField(DWUtil.class, "s_mainHandler").removeCallbacksAndMessages(null);
        }
        ReflectionHelpers.setStaticField(DWUtil.class, "s_instance", new DWUtil());
        ReflectionHelpers.setStaticField(DWActivityCon.class, "s_instance", new DWActivityCon());
        clear(DWUtil.class, DWUserObj.class, DWApi.class, DWActivity.class, DWFloatService.class, DWLoginView.class,
                DWGetConfigActivity.class, DWHuoDongActivity.class, EGLaunchActivity.class, EGMainActivity.class,
                EGPrivacyActivity.class, EGGifWebView.class, EGApi.class, MainActivity.class, AdSpCC.class,
                AdCpCC.class, AdHfCC.class);
        DWUtil.loginData = new DWLoginCallback.Data();
        DWUtil.m_isGetConfig = -1;
        DWUtil.isFirstEnterP = -1;
        EGMessageCC.instance = null;
    }

    private static void clear(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getName().matches("s_instance|s_random|SETTING.*")) continue;
                f.setAccessible(true);
                Class<?> t = f.getType();
                if (t.isPrimitive() && t != boolean.class && t != int.class && t != float.class) continue;
                f.set(null, t == String.class ? "" : t == boolean.class ? (Object) false
                        : t == int.class ? (Object) 0 : t == float.class ? (Object) 0f : null);
            }
        }
    }

    /** Runs the main looper until the condition holds (the app's HTTP and download threads post back to it). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Android's part: creates the next activity the app started, which must be of this class. */
    public static <T extends Activity> T open(Class<T> cls) {
        Intent[] next = new Intent[1];
        waitFor(cls.getSimpleName() + " started", () -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null; // system screens (permission dialog) skipped
        });
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A game's activity with the SDK initialised against the server stand-in, permissions granted. */
    public static Activity sdkReady() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DWApi.init(host, string(R.string.app_id), string(R.string.app_key), string(R.string.server_ip));
        open(DWGetConfigActivity.class);
        waitFor("config", () -> DWUtil.m_isGetConfig == 1);
        return host;
    }

    /** The login window as a game opens it. */
    public static DWActivity loginWindow(Activity host, DWLoginCallback callback) {
        DWApi.login(host, callback);
        return open(DWActivity.class);
    }

    /** The game screen as the launcher's ad commands and the SDK's config leave it for a logged-in game. */
    public static EGMainActivity game() {
        sdkReady();
        Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return Robolectric.buildActivity(EGMainActivity.class).setup().get();
    }

    /** The JS side sends a message (fields joined as the protocol joins them). */
    public static void js(EGMainActivity game, String... fields) {
        game.nativeAndroid.callFromJs("messFunSendNative", String.join(EGComUtil.sp, fields));
    }

    /** Every message the native side sent to JS, in order. */
    public static List<String> toJs() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EgretNativeAndroid")) {
            if (item.msg.startsWith("to JS messFunSendJs: ")) sent.add(item.msg.substring(21));
        }
        return sent;
    }

    /** A fresh valid account name. */
    public static String newName() {
        return "u" + (System.currentTimeMillis() % 100000000L) + "_" + (++s_names);
    }

    /** Registers a new account, then logs it in from the login window as a user types it; answers its name. */
    public static String logInNew(Activity window) throws Exception {
        String name = newName();
        register(window, name, "secret1");
        ((EditText) window.findViewById(R.id.dw_et_account)).setText(name);
        ((EditText) window.findViewById(R.id.dw_et_password)).setText("secret1");
        window.findViewById(R.id.dw_btn_do_login).performClick();
        return name;
    }

    /** Registers an account on the server through the app's own request URL; answers the server's JSON. */
    public static String register(Activity activity, String name, String password) throws Exception {
        return get(DWUtil.getRegisterUrl(activity, name, password, ""));
    }

    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Records what the SDK reports to the game. */
    public static class Login implements DWLoginCallback {
        public int ret = Integer.MIN_VALUE;
        public Data data;

        @Override
        public void run(int ret, String msg, Data res) {
            this.ret = ret;
            this.data = res;
        }
    }
}
