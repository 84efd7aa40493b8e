/*
 * Robolectric tests of the phone screen reached from the login screen through Ui.mob. A phone and
 * a password lead to a second form that asks for the SMS code and shows a resend countdown. A
 * correct code registers the phone as the account name and logs it in. Each test starts from
 * App.reset(). Time only moves when the main looper is idled, so the countdown is checked by
 * advancing it explicitly. The tests also cover both back steps, the account-centre round trip and
 * the quick-game button.
 */
package com.example.dwsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.dwsdk.activity.DWActivity;
import com.example.dwsdk.comm.DWUserObj;
import com.renravel.zrsq.App;
import com.renravel.zrsq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MobViewTest {
    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    /** Phone and password, code sent with a countdown, the code registers the phone and logs it in. */
    @Test
    public void phoneRegisteredWithTheSentCodeLogsIn() {
        App.Login game = new App.Login();
        DWActivity w = Ui.window(game);
        DWMobView m = Ui.mob(w);
        String phone = Ui.phone();
        Ui.type(m, R.id.dw_et_phone, phone);
        Ui.type(m, R.id.dw_et_password, "secret1");
        Ui.click(m, R.id.dw_btn_next);
        assertEquals(View.VISIBLE, Ui.shows(m, R.id.yzm_view));
        assertEquals(View.GONE, Ui.shows(m, R.id.phone_view));
        TextView resend = m.getView().findViewById(R.id.dw_bt_phone_code);
        // Advances the main looper by ten seconds; the resend label then reads "50 s" and the
        // button stays disabled, so the countdown is driven by main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("50 s", resend.getText().toString());
        assertFalse(resend.isEnabled());
        App.waitFor("SMS code", () -> App.server.lastCode(phone) != null);
        Ui.type(m, R.id.dw_et_phone_code, App.server.lastCode(phone));
        Ui.click(m, R.id.dw_bt_login);
        App.waitFor("login reported", () -> game.ret == 0);
        // The phone number itself becomes the current user name after login.
        assertEquals(phone, DWUserObj.s_curUserName);
        assertTrue(w.isFinishing());
    }

    /** Bad phone, wrong code and a taken phone refuse with their toasts; the countdown ends with the button back. */
    @Test
    public void refusalsAndCountdownEnd() throws Exception {
        DWActivity w = Ui.window(new App.Login());
        DWMobView m = Ui.mob(w);
        String phone = Ui.phone();
        // Registers this phone beforehand, so the later code submit is refused as already taken.
        App.register(w, phone, "secret1");
        // Ten digits only, so the local check refuses it with a toast and the code form stays
        // hidden.
        Ui.type(m, R.id.dw_et_phone, "1380013800");
        Ui.type(m, R.id.dw_et_password, "secret1");
        Ui.click(m, R.id.dw_btn_next);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, Ui.shows(m, R.id.yzm_view));

        Ui.type(m, R.id.dw_et_phone, phone);
        Ui.click(m, R.id.dw_btn_next);
        App.waitFor("SMS code", () -> App.server.lastCode(phone) != null);
        Ui.type(m, R.id.dw_et_phone_code, "0000");
        Ui.click(m, R.id.dw_bt_login);
        // A wrong code gets its toast and leaves the form in place; the right code then reaches
        // the server, which refuses the taken phone and sends the screen back to the phone form.
        Ui.toast("验证码错误");
        Ui.type(m, R.id.dw_et_phone_code, App.server.lastCode(phone));
        Ui.click(m, R.id.dw_bt_login);
        Ui.toast("手机号已经被注册过");
        assertEquals(View.VISIBLE, Ui.shows(m, R.id.phone_view));
        assertEquals(View.GONE, Ui.shows(m, R.id.yzm_view));

        TextView resend = m.getView().findViewById(R.id.dw_bt_phone_code);
        // The countdown started when the code was sent, and 61 seconds of looper time end it: the
        // label goes back to the get-code string and the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(App.string(R.string.dwlogin_get_code), resend.getText().toString());
        assertTrue(resend.isEnabled());
    }

    /** Back leaves the code form, then the phone form; account centre and back; quick game registers and logs in. */
    @Test
    public void backAccountCentreAndQuickGame() {
        App.Login game = new App.Login();
        DWActivity w = Ui.window(game);
        DWMobView m = Ui.mob(w);
        Ui.type(m, R.id.dw_et_phone, Ui.phone());
        Ui.type(m, R.id.dw_et_password, "secret1");
        Ui.click(m, R.id.dw_btn_next);
        Ui.click(m, R.id.dw_btn_back);
        assertEquals(View.VISIBLE, Ui.shows(m, R.id.phone_view));
        assertEquals(View.GONE, Ui.shows(m, R.id.yzm_view));
        // The second back leaves the phone screen for the login screen; Ui.centre relies on that,
        // since it starts from the login screen, and the centre's back button then returns to the
        // phone screen.
        Ui.click(m, R.id.dw_btn_back);
        Ui.click(Ui.centre(w), R.id.dw_btn_back);
        Ui.click(Ui.shown(w, DWMobView.class), R.id.dw_ib_quick_game);
        Ui.click(Ui.shown(w, DWBindMobileView.class), R.id.dw_btn_close);
        assertEquals(0, game.ret);
        // Quick game registers a generated account with the same three-letters-eight-digits
        // pattern as automatic registration, then shows the binding offer.
        assertTrue(DWUserObj.s_curUserName.matches("[a-z]{3}\\d{8}"));
    }
}
