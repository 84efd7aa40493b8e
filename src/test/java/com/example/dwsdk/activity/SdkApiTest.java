/*
 * Robolectric tests of DWApi's entry points for the game: logout, role reporting through
 * setUserInfo, and the float service following the game's pause and resume. Each test first resets
 * the fake app and server. logIn registers a new account through the login window and waits until
 * the current user id is set.
 */
package com.example.dwsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.example.dwsdk.comm.DWSQLiteHelper;
import com.example.dwsdk.comm.DWUserObj;
import com.example.dwsdk.floatwin.DWFloatService;
import com.renravel.zrsq.App;
import com.renravel.zrsq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class SdkApiTest {
    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    private static String logIn(Activity host) throws Exception {
        String name = App.logInNew(App.loginWindow(host, new App.Login()));
        // The login answer arrives asynchronously, so the test must wait before using the account.
        App.waitFor("login", () -> !DWUserObj.s_curUserId.isEmpty());
        return name;
    }

    /** Logout saves the account as not logged in and runs the callback once; with nobody logged in, nothing. */
    @Test
    public void logoutSavesTheAccountAndCallsBackOnlyWhenLoggedIn() throws Exception {
        Activity host = App.sdkReady();
        int[] calls = {0};
        DWApi.setLogoutCallback(() -> calls[0]++);
        // Logout with nobody logged in must not call back.
        DWApi.logout(host);
        assertEquals(0, calls[0]);

        String name = logIn(host);
        DWApi.logout(host);
        assertEquals(1, calls[0]);
        assertEquals("", DWUserObj.s_curUserId);
        DWUserObj saved = null;
        // Looks up the account in the local database by name, to check that logout kept its
        // password and cleared its login flag.
        for (DWUserObj user : new DWSQLiteHelper(host).queryData(null, null)) if (user.userName.equals(name)) saved = user;
        assertEquals("secret1", saved.GetSrcPassword());
        assertFalse(saved.isLogin);
        // A second logout finds nobody logged in, so the count stays at 1.
        DWApi.logout(host);
        assertEquals(1, calls[0]);
    }

    /** The start is reported at init; role info reaches the server's event log only once someone is logged in. */
    @Test
    public void setUserInfoReportsTheRoleAfterLogin() throws Exception {
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Standard output is copied into seen while still being printed, because the fake server
        // writes its event log there; the lock keeps reads in text() consistent with writes from
        // other threads.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                synchronized (seen) {
                    seen.write(b);
                }
            }
        }, true));
        try {
            Activity host = App.sdkReady();
            App.waitFor("start report", () -> text(seen).contains("event: start-x"));
            // Role info set before login must not reach the server; the absence of roleBefore is
            // checked below.
            DWApi.setUserInfo("s1", "roleBefore", "Anna", "3");
            String name = logIn(host);
            DWApi.setUserInfo("s1", "roleAfter", "Anna", "4");
            String report = "update-x" + App.string(R.string.app_id);
            // Expected fields, joined by -x: server, role id, role name, level and account name,
            // that is s1, roleAfter, Anna, 4, then the name.
            App.waitFor("role report", () -> text(seen).contains("-xs1-xroleAfter-xAnna-x4-x" + name));
            assertTrue(text(seen).contains(report));
            assertFalse(text(seen).contains("roleBefore"));
        } finally {
            // Restoring System.out in finally stops later tests from writing into this buffer.
            System.setOut(out);
        }
    }

    private static String text(ByteArrayOutputStream b) {
        synchronized (b) {
            return b.toString();
        }
    }

    /** With the float on, the game's onPause stops the float service and onResume starts it again. */
    @Test
    public void pauseAndResumeStopAndRestartTheFloat() throws Exception {
        App.server.set("is_float", "1");
        Application app = RuntimeEnvironment.getApplication();
        App.loginWindow(App.sdkReady(), new App.Login());
        // With is_float set to 1, opening the login window starts the float service.
        assertEquals(DWFloatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        DWApi.onPause();
        assertEquals(DWFloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // A second onPause stops nothing, and a second onResume starts nothing, so repeated
        // lifecycle calls send no duplicate service commands.
        DWApi.onPause();
        assertNull(shadowOf(app).getNextStoppedService());
        DWApi.onResume();
        assertEquals(DWFloatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        DWApi.onResume();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
