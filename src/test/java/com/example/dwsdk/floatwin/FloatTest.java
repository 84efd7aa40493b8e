package com.example.dwsdk.floatwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IInterface;
import android.view.MotionEvent;
import android.view.View;

import com.example.dwsdk.activity.DWActivity;
import com.example.dwsdk.comm.DWUtil;
import com.renravel.zrsq.App;
import com.renravel.zrsq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class FloatTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        App.reset();
        App.server.set("is_float", "1");
    }

    private static void touch(View v, int action, float rawX, float rawY) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        e.setLocation(10, 10);
        v.dispatchTouchEvent(e);
    }

    private static void tap(View v, float rawX, float rawY) {
        touch(v, MotionEvent.ACTION_DOWN, rawX, rawY);
        touch(v, MotionEvent.ACTION_UP, rawX, rawY);
    }

    /** Shown dimmed with the login window; dragged right it is opaque and snaps to the edge; dims after 3 s; taps restore, then open. */
    @Test
    public void floatButtonDragsSnapsDimsAndTaps() {
        DWActivity window = App.loginWindow(App.sdkReady(), new App.Login());
        assertEquals(View.GONE, window.qun_xian_tip_view.getVisibility());
        Intent started = shadowOf(app).getNextStartedService();
        DWFloatService fs = Robolectric.buildService(DWFloatService.class, started).create().get();
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(wm.getViews().contains(fs.view));
        assertEquals(0.7f, fs.iv.getAlpha(), 0.01);

        int width = DWUtil.getScreenWidth(app);
        touch(fs.view, MotionEvent.ACTION_DOWN, 20, 300);
        touch(fs.view, MotionEvent.ACTION_MOVE, width - 40, 200);
        assertEquals(1f, fs.iv.getAlpha(), 0.01);
        assertEquals(width - 50, fs.wmParams.x);
        touch(fs.view, MotionEvent.ACTION_UP, width - 40, 200);
        assertEquals(width, DWFloatService.record_x);
        assertEquals(190, DWFloatService.record_y);
        App.waitFor("dimmed after 3 s", () -> fs.iv.getAlpha() < 1);

        tap(fs.view, 30, 100);
        assertEquals(1f, fs.iv.getAlpha(), 0.01);
        assertEquals(0, DWFloatService.record_x);
        tap(fs.view, 30, 100);
        assertEquals(started, shadowOf(app).getNextStoppedService());
        assertFalse(DWActivity.is_open_float_service);
    }

    /** On a Xiaomi device without the float permission the tip shows; close hides it, settings opens the permission editor. */
    @Test
    public void permissionTipClosesOrOpensSettings() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        String desc = "com.android.internal.app.IAppOpsService";
        Binder binder = (Binder) Class.forName("android.os.ServiceManager").getMethod("getService", String.class)
                .invoke(null, "appops");
        IInterface system = binder.queryLocalInterface(desc);
        binder.attachInterface((IInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Class.forName(desc)}, (p, m, a) -> m.getName().startsWith("checkOperation")
                        ? AppOpsManager.MODE_IGNORED : m.invoke(system, a)), desc);
        DWActivity window;
        try {
            window = App.loginWindow(App.sdkReady(), new App.Login());
        } finally {
            binder.attachInterface(system, desc);
        }
        assertEquals(View.VISIBLE, window.qun_xian_tip_view.getVisibility());
        touch(window.findViewById(R.id.tip_view_btn1), MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(View.GONE, window.qun_xian_tip_view.getVisibility());

        touch(window.findViewById(R.id.tip_view_btn2), MotionEvent.ACTION_DOWN, 0, 0);
        Intent settings = shadowOf(window).getNextStartedActivityForResult().intent;
        assertEquals("miui.intent.action.APP_PERM_EDITOR", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra("extra_pkgname"));
    }
}
