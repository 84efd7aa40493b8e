/*
 * Robolectric tests of the phone-binding screen that a password login of an unbound account leads
 * to. Each test starts from App.reset() and opens a login window whose App.Login callback records
 * the game's result. The tests drive the screen through Ui steps and read the SMS code the test
 * server issued from App.server. The login result stays unreported while the screen is open, and
 * it is reported either after a successful bind or when the screen is closed.
 */
package com.example.dwsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.dwsdk.activity.DWActivity;
import com.example.dwsdk.comm.DWUtil;
import com.renravel.zrsq.App;
import com.renravel.zrsq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {
    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    /**
     * Registers the name with password "secret1" and logs it in, then waits until the binding
     * screen replaces the login screen and returns it, so callers can rely on the login having
     * been accepted.
     */
    private static DWBindMobileView offer(Activity w, String name) throws Exception {
        App.register(w, name, "secret1");
        Ui.logIn(w, name, "secret1");
        return Ui.shown(w, DWBindMobileView.class);
    }

    /**
     * Returns only after the server has recorded a code for this exact phone, so the next step can
     * read it back with lastCode and type it.
     */
    private static void sendCode(DWBindMobileView b, String phone) {
        Ui.type(b, R.id.dw_et_phone, phone);
        Ui.click(b, R.id.dw_bt_phone_code);
        App.waitFor("SMS code", () -> App.server.lastCode(phone) != null);
    }

    /** An unbound account's login offers binding; the sent code binds the phone and the login is reported. */
    @Test
    public void phoneBoundWithTheSentCodeAndLoginReported() throws Exception {
        App.Login game = new App.Login();
        DWActivity w = Ui.window(game);
        String name = App.newName(), phone = Ui.phone();
        DWBindMobileView b = offer(w, name);
        // Integer.MIN_VALUE is the value these tests read as nothing reported yet, so the login is
        // held back while the binding screen is open.
        assertEquals(Integer.MIN_VALUE, game.ret);
        sendCode(b, phone);
        // The send button stays disabled after a successful send, which blocks a second request
        // during the countdown.
        assertFalse(b.getView().findViewById(R.id.dw_bt_phone_code).isEnabled());
        Ui.type(b, R.id.dw_et_find_pas_code, App.server.lastCode(phone));
        Ui.click(b, R.id.dw_btn_do_submit);
        App.waitFor("login reported", () -> game.ret == 0);
        assertTrue(w.isFinishing());
        // A fresh login request for the same account now carries is_bindphone "1", which proves
        // the bind reached the server and not just the screen.
        assertTrue(App.get(DWUtil.getLoginUrl(w, name, "secret1")).contains("\"is_bindphone\":\"1\""));
    }

    /** A bad phone sends nothing, a wrong code is refused and nothing reported; close reports the login. */
    @Test
    public void badPhoneWrongCodeThenClose() throws Exception {
        App.Login game = new App.Login();
        DWActivity w = Ui.window(game);
        DWBindMobileView b = offer(w, App.newName());
        Ui.type(b, R.id.dw_et_phone, "1380013800a");
        Ui.click(b, R.id.dw_bt_phone_code);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // The eleven-character phone with a trailing letter fails the local check: a toast appears
        // and no HTTP callback is created, so no request left the screen.
        assertNull(b.m_httpCallback);
        sendCode(b, Ui.phone());
        Ui.type(b, R.id.dw_et_find_pas_code, "0000");
        Ui.click(b, R.id.dw_btn_do_submit);
        Ui.toast("验证码错误");
        // After a refused code the result is still unreported and the window stays open, so the
        // user can retry or close.
        assertEquals(Integer.MIN_VALUE, game.ret);
        assertFalse(w.isFinishing());
        Ui.click(b, R.id.dw_btn_close);
        assertEquals(0, game.ret);
        assertTrue(w.isFinishing());
    }
}
