/*
 * Robolectric tests of the account centre screens reached from the login window: registering,
 * changing and finding a password, and the setting that hides registration. open() clicks a button
 * in the centre view and returns the screen it leads to. The Ui and App helpers drive the
 * fragments and the fake server.
 */
package com.example.dwsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.example.dwsdk.activity.DWActivity;
import com.example.dwsdk.comm.DWUserObj;
import com.example.dwsdk.comm.DWUtil;
import com.renravel.zrsq.App;
import com.renravel.zrsq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    private static <T extends DWBaseFragment> T open(Activity w, int button, Class<T> screen) {
        Ui.click(Ui.centre(w), button);
        return Ui.shown(w, screen);
    }

    /** An account registered in the account centre fills the login view and logs in. */
    @Test
    public void registeredAccountFillsTheLoginViewAndLogsIn() {
        App.Login game = new App.Login();
        DWActivity w = Ui.window(game);
        String name = App.newName();
        DWRegisterView r = open(w, R.id.dw_register_button, DWRegisterView.class);
        Ui.type(r, R.id.dw_et_account, name);
        Ui.type(r, R.id.dw_et_password, "secret1");
        Ui.click(r, R.id.dw_btn_do_register);
        DWLoginView v = Ui.shown(w, DWLoginView.class);
        assertEquals(name, Ui.text(v, R.id.dw_et_account));
        Ui.click(v, R.id.dw_btn_do_login);
        // A new account is first offered phone binding, and closing that offer completes the
        // login, so the game gets ret 0.
        Ui.click(Ui.shown(w, DWBindMobileView.class), R.id.dw_btn_close);
        assertEquals(0, game.ret);
        assertEquals(name, DWUserObj.s_curUserName);
    }

    /** A taken name is refused and the register screen stays. */
    @Test
    public void takenNameIsRefused() throws Exception {
        DWActivity w = Ui.window(new App.Login());
        String name = App.newName();
        // App.register creates the name on the server first, so the register below is a duplicate.
        App.register(w, name, "secret1");
        DWRegisterView r = open(w, R.id.dw_register_icon, DWRegisterView.class);
        Ui.type(r, R.id.dw_et_account, name);
        Ui.type(r, R.id.dw_et_password, "secret2");
        Ui.click(r, R.id.dw_btn_do_register);
        Ui.toast("帐号已存在");
        // The register screen is still resumed, so no screen change followed the refusal.
        assertTrue(r.isResumed());
    }

    /** Same new password is refused unsent; the change fills the login view, the new one logs in, the old one no longer counts. */
    @Test
    public void changedPasswordLogsInAndTheOldOneIsRefused() throws Exception {
        Activity host = App.sdkReady();
        DWActivity w = App.loginWindow(host, new App.Login());
        String name = App.newName();
        App.register(w, name, "secret1");
        DWModPassView p = open(w, R.id.dw_modify_pass_button, DWModPassView.class);
        Ui.type(p, R.id.dw_et_account, name);
        Ui.type(p, R.id.dw_et_old_password, "secret1");
        Ui.type(p, R.id.dw_et_new_password, "secret1");
        Ui.click(p, R.id.dw_btn_do_submit);
        assertEquals("新密码不能和旧密码相同！", ShadowToast.getTextOfLatestToast());
        // No callback was set up, which shows the same-password check runs before any request is
        // sent.
        assertNull(p.m_httpCallback);
        Ui.type(p, R.id.dw_et_new_password, "secret2");
        Ui.click(p, R.id.dw_btn_do_submit);
        DWLoginView v = Ui.shown(w, DWLoginView.class);
        assertEquals(name, Ui.text(v, R.id.dw_et_account));
        assertEquals("secret2", Ui.text(v, R.id.dw_et_password));
        Ui.click(v, R.id.dw_btn_do_login);
        Ui.shown(w, DWBindMobileView.class);

        // A fresh login window fills the change screen with the last saved account and its
        // password, now secret2.
        p = open(App.loginWindow(host, new App.Login()), R.id.dw_mob_pwd_icon, DWModPassView.class);
        assertEquals(name, Ui.text(p, R.id.dw_et_account));
        assertEquals("secret2", Ui.text(p, R.id.dw_et_old_password));
        Ui.type(p, R.id.dw_et_old_password, "secret1");
        Ui.type(p, R.id.dw_et_new_password, "secret3");
        Ui.click(p, R.id.dw_btn_do_submit);
        // After the change, the old password secret1 is refused by the server.
        Ui.toast("原密码错误");
    }

    /** Find password: refused without a bound phone; with one, a wrong code is refused, the right one sets the password. */
    @Test
    public void findPasswordByCodeSentToTheBoundPhone() throws Exception {
        App.Login game = new App.Login();
        DWActivity w = Ui.window(game);
        String name = App.newName(), phone = Ui.phone();
        App.register(w, name, "secret1");
        // Registers a phone account with the code the fake server last sent to that number.
        App.get(DWUtil.getCodeUrl(w, phone, phone, "register"));
        App.get(DWUtil.getRegisterUrl(w, phone, "secret1", App.server.lastCode(phone)));
        DWFindPasswordView f = open(w, R.id.dw_find_pass_button, DWFindPasswordView.class);
        Ui.type(f, R.id.dw_et_account, name);
        Ui.click(f, R.id.dw_bt_phone_code);
        // The name account was made with only a name and password, so no code can be sent; the
        // code button stays enabled.
        Ui.toast("此账号没有绑定手机号，请联系客服");
        assertTrue(f.getView().findViewById(R.id.dw_bt_phone_code).isEnabled());

        Ui.click(f, R.id.dw_btn_back);
        Ui.click(Ui.shown(w, DWLoginView2.class), R.id.dw_find_pwd_icon);
        DWFindPasswordView g = Ui.shown(w, DWFindPasswordView.class);
        Ui.type(g, R.id.dw_et_account, phone);
        Ui.click(g, R.id.dw_bt_phone_code);
        // A button label starting with "(" marks the countdown that follows a sent code.
        App.waitFor("countdown", () -> Ui.text(g, R.id.dw_bt_phone_code).startsWith("("));
        // The first submit uses 0000 and must be refused; the second uses the code the server last
        // sent.
        Ui.type(g, R.id.dw_et_find_pas_code, "0000");
        Ui.type(g, R.id.dw_et_password, "secret9");
        Ui.click(g, R.id.dw_btn_do_submit);
        Ui.toast("验证码错误");
        Ui.type(g, R.id.dw_et_find_pas_code, App.server.lastCode(phone));
        Ui.click(g, R.id.dw_btn_do_submit);
        Ui.toast("找回密码成功");
        DWLoginView v = Ui.shown(w, DWLoginView.class);
        assertEquals(phone, Ui.text(v, R.id.dw_et_account));
        assertEquals("secret9", Ui.text(v, R.id.dw_et_password));
        Ui.click(v, R.id.dw_btn_do_login);
        App.waitFor("login reported", () -> game.ret == 0);
        // A successful login closes the SDK window.
        assertTrue(w.isFinishing());
    }

    /** Setting 3 off hides register, and back goes to the login view. */
    @Test
    public void settingThreeOffHidesRegister() {
        // The fourth $ field is 0, the switch this test calls setting three; the register button
        // and icon must be hidden.
        App.server.set("setting", "1$1$1$0$1$1");
        DWActivity w = Ui.window(new App.Login());
        DWLoginView2 c = Ui.centre(w);
        assertEquals(View.GONE, Ui.shows(c, R.id.dw_register_button));
        assertEquals(View.GONE, Ui.shows(c, R.id.dw_register_icon));
        // With registration hidden, back from the centre returns to the login view.
        Ui.click(c, R.id.dw_btn_back);
        Ui.shown(w, DWLoginView.class);
    }
}
