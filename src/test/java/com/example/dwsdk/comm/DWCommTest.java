/*
 * Robolectric tests of the shared helpers: HTTP GET status and dropped callbacks, the
 * saved-account list, URL signing, the setting switches and the device id fallback. get() sends a
 * request and blocks until its callback stores a status.
 */
package com.example.dwsdk.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.renravel.zrsq.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DWCommTest {
    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    private static int get(String url) {
        // Integer.MIN_VALUE means no answer yet; the lambda overwrites it with the reported code.
        int[] status = {Integer.MIN_VALUE};
        DWUtil.httpGet(0, url, (type, code, msg) -> status[0] = code);
        App.waitFor(url, () -> status[0] != Integer.MIN_VALUE);
        return status[0];
    }

    /** A disconnected callback gets no answer; a missing file and a closed port give non-zero status. */
    @Test
    public void httpDropsDisconnectedCallbacksAndReportsFailures() throws Exception {
        String missing = "http://127.0.0.1:" + App.server.port() + "/server/egretgame/res/1/nothing";
        int[] calls = {0};
        DWUtil.HttpCallback dropped = (type, code, msg) -> calls[0]++;
        DWUtil.httpGet(0, missing, dropped);
        // The next get waits for a reply to the same url, which gives the dropped answer time to
        // arrive and be discarded.
        DWHttpHelper.disconnect(dropped);
        assertEquals(404, get(missing));
        assertEquals(0, calls[0]);

        int port;
        // Binding port 0 takes a free port, and closing it leaves the port unused, so connecting
        // is refused and the status must be non-zero.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        assertNotEquals(0, get("http://127.0.0.1:" + port + "/"));
    }

    private static List<String> names(Context c) {
        List<String> names = new ArrayList<>();
        for (DWUserObj u : DWUtil.getInstance().getUserDataList(c)) names.add(u.userName);
        return names;
    }

    /** Saved accounts: newest first, re-saving updates, at most 10 (the oldest dropped), delete; all kept on disk. */
    @Test
    public void savedAccountsListKeepsTenNewestAndPersists() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Eleven saves leave ten entries, newest first, so user_0 is dropped and user_10 comes
        // first.
        for (int i = 0; i < 11; i++) DWUtil.getInstance().saveUserData(c, "user_" + i, "pass_" + i);
        List<String> names = names(c);
        assertEquals(10, names.size());
        assertEquals("user_10", names.get(0));
        assertEquals("user_1", names.get(9));

        // Saving user_5 again updates its entry rather than adding one, so deleting user_7 leaves
        // 9.
        DWUtil.getInstance().saveUserData(c, "user_5", "changed");
        DWUtil.getInstance().deleteUserData(c, "user_7");
        assertEquals(9, names(c).size());

        // Reading the list again after App.reset shows that it is loaded from disk, not held only
        // in memory.
        App.reset();
        names = names(c);
        assertEquals(9, names.size());
        assertFalse(names.contains("user_0"));
        assertFalse(names.contains("user_7"));
        assertTrue(names.contains("user_10"));
        assertEquals("changed", DWUtil.getInstance().getUserData(c, "user_5").GetSrcPassword());
        assertNull(DWUtil.getInstance().getUserData(c, "user_7"));
    }

    /** An odd parameter list gives ""; the sign is MD5 of the values sorted by name plus the app key. */
    @Test
    public void urlSignSortsParametersAndSignsTheirValues() {
        DWUtil.appKey = "key1";
        // Three entries cannot form name/value pairs, so the sign is empty.
        assertEquals("", DWUtil.getUrlSign(new String[]{"a", "1", "b"}));
        // Pairs are sorted by name, values are URL-encoded so a space becomes +, and sign is
        // appended last.
        assertEquals("a=x+y&b=2&sign=129b692f521714d34d71006a630d1351",
                DWUtil.getUrlSign(new String[]{"b", "2", "a", "x y"}));
    }

    /** No setting means every switch is on; otherwise each `$` field says 1 or not. */
    @Test
    public void settingSwitches() {
        // An empty setting string turns every switch on.
        DWUtil.setting = "";
        assertTrue(DWUtil.getSetting(DWUtil.SETTING_INDEX5));
        // Fields are split on $; for this string the test expects index 3 off and index 4 on.
        DWUtil.setting = "1$1$1$0$1$0";
        assertFalse(DWUtil.getSetting(DWUtil.SETTING_INDEX3));
        assertTrue(DWUtil.getSetting(DWUtil.SETTING_INDEX4));
    }

    /** Without the phone-state permission the phone queries throw; the device id falls back to ANDROID_ID. */
    @Test
    public void deviceIdWithoutPhoneStatePermission() {
        Context c = RuntimeEnvironment.getApplication();
        // With the phone-state permission denied, TelephonyManager queries throw, so init falls
        // back to the ANDROID_ID that the test environment returns.
        shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        App.sdkReady();
        assertEquals("a1b2c3d4e5f60718", DWUtil.s_deviceId);
        assertFalse(DWUtil.s_deviceUuid.isEmpty());
    }
}
