package com.example.egret_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.example.dwsdk.activity.DWActivity;
import com.example.dwsdk.activity.DWGetConfigActivity;
import com.example.dwsdk.comm.DWUtil;
import com.renravel.zrsq.App;
import com.renravel.zrsq.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    private EGLaunchActivity agreeAndLaunch() {
        Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        EGPrivacyActivity privacy = App.open(EGPrivacyActivity.class);
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.mainLayer).getVisibility());
        privacy.findViewById(R.id.btn_tongyi).performClick();
        return App.open(EGLaunchActivity.class);
    }

    @Test
    public void firstStartUpdatesResourcesLogsInAndOpensTheGame() throws Exception {
        EGLaunchActivity launch = agreeAndLaunch();
        File old = new File(EGLaunchActivity.PROLOAD_PATH + "res/main_v1.js");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        ShadowActivity.PermissionsRequest request = shadowOf(launch).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(App.PERMISSIONS);
        launch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        App.open(DWGetConfigActivity.class);

        DWActivity login = App.open(DWActivity.class);
        assertTrue(new File(EGLaunchActivity.PROLOAD_PATH + "res/main_v2.js").exists());
        assertTrue(new File(EGLaunchActivity.PROLOAD_PATH + "res/bg_v1.png").exists());
        assertTrue(new File(EGLaunchActivity.PROLOAD_PATH + "index.html").exists());
        assertFalse(old.exists());
        assertEquals(100, ((ProgressBar) launch.findViewById(R.id.progressbar_update_assets)).getProgress());

        String name = App.newName();
        App.register(login, name, "secret1");
        ((EditText) login.findViewById(R.id.dw_et_account)).setText(name);
        ((EditText) login.findViewById(R.id.dw_et_password)).setText("secret1");
        login.findViewById(R.id.dw_btn_do_login).performClick();
        App.waitFor("bind phone offer", () -> login.findViewById(R.id.dw_bt_phone_code) != null);
        login.findViewById(R.id.dw_btn_close).performClick();
        EGMainActivity game = App.open(EGMainActivity.class);
        assertTrue(launch.isFinishing());
        assertEquals(DWUtil.loginData.user_id, com.example.dwsdk.comm.DWUserObj.s_curUserId);
    }
}
