/*
 * Robolectric tests of the start-up chain: launcher entry, privacy screen, launch activity with
 * its permission request and resource update, config activity, login window and game activity.
 * Each step opens, through App.open, the activity the previous step leads to, so the steps follow
 * that order. Resource updates compare version lists with contrastVersion and write files under
 * EGLaunchActivity.PROLOAD_PATH. Config progress is read from DWUtil's static fields, where
 * m_isGetConfig is 1 on success and 2 once retries are given up. Each test starts from
 * App.reset().
 */
package com.example.egret_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.dwsdk.activity.DWActivity;
import com.example.dwsdk.activity.DWApi;
import com.example.dwsdk.activity.DWGetConfigActivity;
import com.example.dwsdk.comm.DWUtil;
import com.example.egret_sdk.util.EGNetUtil;
import com.renravel.zrsq.App;
import com.renravel.zrsq.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    /**
     * Starts the launcher activity, checks that the privacy layer is shown, agrees, and returns
     * the launch activity that follows.
     */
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
        // Creates an older resource file before the permission answer, so the update that runs
        // afterwards can be checked for removing it.
        File old = new File(EGLaunchActivity.PROLOAD_PATH + "res/main_v1.js");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        ShadowActivity.PermissionsRequest request = shadowOf(launch).getLastRequestedPermission();
        // Grants the permissions on the application as well, so permission checks agree with the
        // granted result passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(App.PERMISSIONS);
        launch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        App.open(DWGetConfigActivity.class);

        DWActivity login = App.open(DWActivity.class);
        assertTrue(new File(EGLaunchActivity.PROLOAD_PATH + "res/main_v2.js").exists());
        assertTrue(new File(EGLaunchActivity.PROLOAD_PATH + "res/bg_v1.png").exists());
        assertTrue(new File(EGLaunchActivity.PROLOAD_PATH + "index.html").exists());
        // The update downloads the new files, removes the superseded main_v1.js and ends with the
        // progress bar at 100.
        assertFalse(old.exists());
        assertEquals(100, ((ProgressBar) launch.findViewById(R.id.progressbar_update_assets)).getProgress());

        App.logInNew(login);
        // Waits for the binding offer's code button, which shows that the new login went through.
        App.waitFor("bind phone offer", () -> login.findViewById(R.id.dw_bt_phone_code) != null);
        login.findViewById(R.id.dw_btn_close).performClick();
        EGMainActivity game = App.open(EGMainActivity.class);
        assertTrue(launch.isFinishing());
        // The game activity starts and the launch activity finishes, and the SDK's current user id
        // is the one from the login data.
        assertEquals(DWUtil.loginData.user_id, com.example.dwsdk.comm.DWUserObj.s_curUserId);
    }

    /** A file the server can't give is not taken as updated: the new version list is not saved, so the next start asks again. */
    @Test
    public void failedDownloadKeepsTheOldVersionList() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(App.PERMISSIONS);
        EGLaunchActivity launch = agreeAndLaunch();
        DWApi.setInitCallback(null); // the update below stands for the one the version check starts
        App.open(DWGetConfigActivity.class);
        App.waitFor("config", () -> DWUtil.m_isGetConfig == 1);
        // Gives a version list in which "main" is a file the server has and "gone" is one it can't
        // give, so the update finishes with one failure.
        launch.preloadWithVersion("{\"main\":\"res/main_v2.js\",\"gone\":\"res/gone_v1.js\"}");
        App.open(DWActivity.class);
        assertTrue(new File(EGLaunchActivity.PROLOAD_PATH + "res/main_v2.js").exists());
        assertFalse(new File(EGLaunchActivity.PROLOAD_PATH + "version.json").exists());
    }

    @Test
    public void refusedPermissionsShowTheTipAndStartupGoesOn() {
        EGLaunchActivity launch = agreeAndLaunch();
        ShadowActivity.PermissionsRequest request = shadowOf(launch).getLastRequestedPermission();
        launch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Drawable tip = launch.findViewById(R.id.imgGameInfo).getBackground();
        // Refused permissions put the permission-tips drawable on the info image, and the next
        // line shows that start-up still reaches the config step.
        assertEquals(R.drawable.eg_permission_tips, shadowOf(tip).getCreatedFromResId());
        App.open(DWGetConfigActivity.class);
    }

    @Test
    public void configIsTriedTenTimesThenShowsTheTip() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(App.PERMISSIONS);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Initialises the SDK with game id "9999" directly on a plain activity, then lets the
        // config activity retry.
        DWApi.init(host, "9999", App.string(R.string.app_key), App.string(R.string.server_ip));
        DWGetConfigActivity config = App.open(DWGetConfigActivity.class);
        App.waitFor("config given up", () -> DWUtil.m_isGetConfig == 2);
        // The retry counter stops at 10 when the status becomes 2, and the tip asks the user to
        // check the network and restart.
        assertEquals(10, DWUtil.m_getConfig_times);
        assertEquals("获取配置失败，请检查网络，重新启动游戏",
                ((TextView) config.findViewById(R.id.dw_init_tip)).getText().toString());
    }

    @Test
    public void versionDifferenceListsNewFilesInsideTheGameFolderOnly() {
        EGLaunchActivity launch = agreeAndLaunch();
        // New files are the paths whose value is new or changed in the second list. "a" is
        // unchanged, "b" moved from b1 to b2, and "x" points outside the game folder with "../".
        // Only "res/b2.js" is listed.
        assertEquals(Arrays.asList("res/b2.js"), launch.contrastVersion("{\"a\":\"res/a.js\",\"b\":\"res/b1.js\"}",
                "{\"a\":\"res/a.js\",\"b\":\"res/b2.js\",\"x\":\"../x.js\"}"));
        // When the old list is not valid JSON, the result is an empty list and no exception is
        // thrown.
        assertTrue(launch.contrastVersion("not json", "{\"a\":\"a.js\"}").isEmpty());
    }

    @Test
    public void loginVerifyRefusesAForeignSession() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(App.PERMISSIONS);
        EGLaunchActivity launch = agreeAndLaunch();
        DWApi.setInitCallback(null); // no resource update in this test
        App.open(DWGetConfigActivity.class);
        App.waitFor("config", () -> DWUtil.m_isGetConfig == 1);
        // Sets a user id and asks the verify endpoint with a session the server never issued.
        DWUtil.loginData.user_id = "10001";
        EGNetUtil.httpGet(launch.getUrl(EGLaunchActivity.PROTOCOL_LOGIN_VERIFY) + "&session_id=forged");
        // String.valueOf turns a missing toast into "null", so the check fails instead of throwing
        // while no toast has been shown yet; the refusal toast leaves the launch activity open.
        App.waitFor("refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("连接认证失败1 1"));
        assertFalse(launch.isFinishing());
    }
}
