/*
 * Robolectric tests of the launcher MainActivity and the shared back-key handling. One test checks
 * which activity the launcher starts and the extras it passes. One checks that a launch into a
 * running task ends at once. One walks four screens, cancelling the back-key dialog on each, then
 * confirms it once and expects every screen to be finishing.
 */
package com.renravel.zrsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.example.dwsdk.activity.DWActivity;
import com.example.egret_sdk.EGApi;
import com.example.egret_sdk.EGLaunchActivity;
import com.example.egret_sdk.EGPrivacyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * One launcher intent is shared by all tests, so MainActivity is always created as it is when
     * started from the home screen.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    /**
     * A single back-key down event is reused for each onKeyDown call.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    @Test
    public void launcherRegistersAdCommandsAndOpensPrivacyWithServerSettings() {
        // The Robolectric application is the app's own HyApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof HyApplication);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, LAUNCHER).setup().get();
        // Creating MainActivity must set EGApi.callback, which the ad commands depend on.
        assertNotNull(EGApi.callback);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EGPrivacyActivity.class.getName(), next.getComponent().getClassName());
        // Each extra must equal its string resource, except GAME_ID, which is checked against "1".
        assertEquals(App.string(R.string.server_ip), next.getStringExtra("SERVER_IP"));
        assertEquals("1", next.getStringExtra("GAME_ID"));
        assertEquals(App.string(R.string.app_id), next.getStringExtra("APP_ID"));
        assertEquals(App.string(R.string.app_key), next.getStringExtra("APP_KEY"));
    }

    @Test
    public void secondLauncherStartIntoARunningTaskFinishesAtOnce() {
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, LAUNCHER);
        // setIsTaskRoot(false) must be set before create. The activity then finishes during
        // onCreate and starts nothing.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertTrue(second.get().isFinishing());
        assertNull(shadowOf(second.get()).getNextStartedActivity());
    }

    /** Every screen that hands its back key to DWActivityCon asks first; leaving finishes them all. */
    @Test
    public void backKeyAsksThenLeavesOrStays() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, LAUNCHER).setup().get();
        EGPrivacyActivity privacy = App.open(EGPrivacyActivity.class);
        privacy.findViewById(R.id.btn_tongyi).performClick();
        EGLaunchActivity launch = App.open(EGLaunchActivity.class);
        // The login window is built directly, not started through the SDK.
        Activity login = Robolectric.buildActivity(DWActivity.class).setup().get();
        Activity[] screens = {main, privacy, launch, login};
        for (Activity screen : screens) {
            // True means the key was consumed. The dialog with the same title must appear, and its
            // negative button must close it without finishing the screen.
            assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("温馨提示：", shadowOf(dialog).getTitle().toString());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertFalse(screen.isFinishing());
        }
        // Confirming once on the launch screen's dialog must finish all four screens, including
        // those behind it.
        launch.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity screen : screens) assertTrue(screen.isFinishing());
    }
}
