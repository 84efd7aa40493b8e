/*
 * Robolectric tests of the floating button service. They cover showing it with the login window,
 * dragging and snapping to an edge, dimming and taps, a system restart before the SDK window
 * exists, and the permission tip shown when the overlay op is refused.
 */
package com.example.dwsdk.floatwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWindowManagerImpl;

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
        // setLocation moves only the view-relative point to 10,10, so the raw coordinates passed
        // in still drive the drag.
        e.setLocation(10, 10);
        v.dispatchTouchEvent(e);
    }

    /**
     * Sends checkOp to checkOpNoThrow, so the mode the test sets is returned as it is.
     */
    @Implements(AppOpsManager.class)
    public static class AppOps extends ShadowAppOpsManager {
        @Implementation
        protected int checkOp(int op, int uid, String packageName) {
            return checkOpNoThrow(op, uid, packageName);
        }
    }

    /** Shown dimmed with the login window; a drag moves it and snaps it to the nearer edge; it dims; taps restore, then open. */
    @Test
    public void floatButtonFollowsTheFingerAndSnapsToTheNearerEdge() {
        App.loginWindow(App.sdkReady(), new App.Login());
        ServiceController<DWFloatService> service =
                Robolectric.buildService(DWFloatService.class, shadowOf(app).getNextStartedService()).create();
        // Idling the main looper lets work the service posted to the main thread run before the
        // view checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DWFloatService fs = service.get();
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(wm.getViews().contains(fs.view));
        // At rest the button is dimmed to alpha 0.7; while touched it is 1.
        assertEquals(0.7f, fs.iv.getAlpha(), 0.01);

        int width = DWUtil.getScreenWidth(app);
        touch(fs.view, MotionEvent.ACTION_DOWN, 20, 300);
        touch(fs.view, MotionEvent.ACTION_MOVE, width - 40, 200);
        assertEquals(1f, fs.iv.getAlpha(), 0.01);
        // The button follows the raw point minus the 10,10 touch offset, so raw (width-40, 200)
        // gives x width-50 and y 190.
        assertEquals(width - 50, fs.wmParams.x);
        assertEquals(190, fs.wmParams.y);
        touch(fs.view, MotionEvent.ACTION_UP, width - 40, 200);
        // Released in the right half, it snaps to the right edge: x becomes the screen width and
        // the position is recorded.
        assertEquals(width, fs.wmParams.x);
        assertEquals(width, DWFloatService.record_x);
        assertEquals(190, DWFloatService.record_y);

        touch(fs.view, MotionEvent.ACTION_DOWN, width - 40, 200);
        touch(fs.view, MotionEvent.ACTION_MOVE, 60, 150);
        touch(fs.view, MotionEvent.ACTION_UP, 60, 150);
        // Dragged to raw x 60, near the left, it snaps to x 0, and y is 150 minus 10, giving 140.
        assertEquals(0, DWFloatService.record_x);
        assertEquals(140, DWFloatService.record_y);
        // After about 3 seconds without a touch it dims again.
        App.waitFor("dimmed after 3 s", () -> fs.iv.getAlpha() < 1);

        // The first tap only restores full alpha; the second opens the SDK and stops the float
        // service.
        touch(fs.view, MotionEvent.ACTION_DOWN, 60, 150);
        touch(fs.view, MotionEvent.ACTION_UP, 60, 150);
        assertEquals(1f, fs.iv.getAlpha(), 0.01);
        touch(fs.view, MotionEvent.ACTION_DOWN, 60, 150);
        touch(fs.view, MotionEvent.ACTION_UP, 60, 150);
        assertEquals(DWFloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        service.destroy();
        // Destroying the service removes its view from the window manager.
        assertFalse(wm.getViews().contains(fs.view));
    }

    /** Restarted by the system before the SDK's window exists, the button can't be built; stopping it still works. */
    @Test
    public void serviceThatCouldNotShowStopsCleanly() {
        // Built without the start intent the SDK sends, as after a system restart; create and
        // destroy must both complete without throwing.
        Robolectric.buildService(DWFloatService.class).create().destroy();
    }

    /** Xiaomi, float op refused by the system: the tip shows; close hides it, settings opens the permission editor. */
    @Test
    @Config(shadows = FloatTest.AppOps.class)
    public void permissionTipClosesOrOpensSettings() {
        // This manufacturer string plus an ignored overlay op make the SDK treat the float
        // permission as missing and show the tip.
        ShadowBuild.setManufacturer("Xiaomi");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        DWActivity window = App.loginWindow(App.sdkReady(), new App.Login());
        assertEquals(View.VISIBLE, window.qun_xian_tip_view.getVisibility());
        // The tip buttons react on ACTION_DOWN, so no UP is sent: btn1 hides the tip, and btn2
        // opens the permission editor for this package.
        touch(window.findViewById(R.id.tip_view_btn1), MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(View.GONE, window.qun_xian_tip_view.getVisibility());

        touch(window.findViewById(R.id.tip_view_btn2), MotionEvent.ACTION_DOWN, 0, 0);
        Intent settings = shadowOf(window).getNextStartedActivityForResult().intent;
        assertEquals("miui.intent.action.APP_PERM_EDITOR", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra("extra_pkgname"));
    }
}
