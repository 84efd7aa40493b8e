/*
 * Robolectric tests of the account login screen, run through Ui steps on a fresh login window
 * after App.reset(). They cover a login whose session the server's verify endpoint accepts, server
 * refusals and local field checks, and the drop-down of saved accounts backed by DWSQLiteHelper.
 * They also cover the customer-service label, the password-row toggle and close. The last two
 * tests set the sixth "$"-separated field of the server's "setting" to 0, which makes the window
 * log in without showing the screen. Any successful login is followed by the binding offer, which
 * has to be closed before the game receives its result.
 */
package com.example.dwsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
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

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {
    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    /**
     * A successful login of an account without a phone shows the binding screen first, and closing
     * it is what reports the login to the game.
     */
    private static void closeBindOffer(Activity w) {
        Ui.click(Ui.shown(w, DWBindMobileView.class), R.id.dw_btn_close);
    }

    /** Name and password log in; the game gets a user id whose session the server knows. */
    @Test
    public void registeredAccountLogsInAndTheGameGetsItsSession() throws Exception {
        App.Login game = new App.Login();
        DWActivity w = Ui.window(game);
        String name = App.newName();
        App.register(w, name, "secret1");
        Ui.logIn(w, name, "secret1");
        closeBindOffer(w);
        assertEquals(0, game.ret);
        assertTrue(w.isFinishing());
        // Asks the server's verify endpoint directly with the user id and session the game
        // received; "code":0 in the reply shows the session is known to the server.
        assertTrue(App.get("http://" + DWUtil.resIp + "/server/egretgame/php/LoginVerify.php?gameId=1&uid="
                + game.data.user_id + "&session_id=" + game.data.session_id).contains("\"code\":0"));
    }

    /** Server refusals toast and keep the window; field checks toast and send nothing. */
    @Test
    public void refusalsAndFieldChecks() throws Exception {
        App.Login game = new App.Login();
        DWActivity w = Ui.window(game);
        String name = App.newName();
        App.register(w, name, "secret1");
        // A wrong password for an existing name and an unknown name each get their own server
        // toast; Ui.toast clears the toasts after each match, so the second check can't pass on
        // the first toast.
        Ui.logIn(w, name, "secret2");
        Ui.toast("密码错误，请重新连接");
        Ui.logIn(w, App.newName(), "secret1");
        Ui.toast("帐号不存在");
        String[][] bad = {{"abc12", "帐号不能小于6位"}, {"abcdefghij0123456789abcdef", "帐号不能大于25位"},
                {"abc-123", "帐号只能是数字、字母、下划线"}, {"12345", "密码不能小于6位"},
                {"abcdefghij0123456789abcdef", "密码不能大于25位"}};
        // Each case holds the input and the toast it must give. Cases whose message starts with
        // the password prefix put the input in the password field and keep the registered name.
        // For example, {"12345", …} logs in with that name and password "12345". The other cases
        // use the input as the account name with "secret1". The inputs are 5 and 26 characters
        // long, or contain a hyphen.
        for (String[] c : bad) {
            boolean pass = c[1].startsWith("密码");
            Ui.logIn(w, pass ? name : c[0], pass ? c[0] : "secret1");
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // m_httpCallback stays null, so the local check stopped the login before any request.
            assertNull(Ui.shown(w, DWLoginView.class).m_httpCallback);
        }
        assertEquals(Integer.MIN_VALUE, game.ret);
        assertFalse(w.isFinishing());
    }

    /** The drop-down lists the accounts logged in before; picking fills the fields, deleting forgets and resets. */
    @Test
    public void savedAccountsArePickedAndDeleted() throws Exception {
        Activity host = App.sdkReady();
        String a = App.newName(), b = App.newName();
        for (String name : new String[]{a, b}) {
            DWActivity w = App.loginWindow(host, new App.Login());
            App.register(w, name, name + "pw");
            Ui.logIn(w, name, name + "pw");
            closeBindOffer(w);
        }
        DWActivity w = App.loginWindow(host, new App.Login());
        DWLoginView v = Ui.shown(w, DWLoginView.class);
        Ui.click(v, R.id.dw_iv_account_arrow);
        // The drop-down's content view is the list whose adapter holds one map per saved account;
        // row 0 is b, the account logged in last.
        ListView list = (ListView) v.m_popWindow.getContentView();
        ListAdapter rows = list.getAdapter();
        assertTrue(v.m_popWindow.isShowing());
        assertEquals(2, rows.getCount());
        assertEquals(b, ((Map<?, ?>) rows.getItem(0)).get("dw_login_list_user_name"));
        // Picking row 1 fills both fields with account a and its saved password, and the popup
        // field is set to null rather than kept hidden.
        list.performItemClick(rows.getView(1, null, list), 1, 1);
        assertEquals(a, Ui.text(v, R.id.dw_et_account));
        assertEquals(a + "pw", Ui.text(v, R.id.dw_et_password));
        assertNull(v.m_popWindow);

        Ui.click(v, R.id.dw_iv_account_arrow);
        list = (ListView) v.m_popWindow.getContentView();
        rows = list.getAdapter();
        // Deleting row 1 shrinks the same adapter in place to one row and puts the remaining
        // account b into the fields.
        rows.getView(1, null, list).findViewById(R.id.dw_iv_login_user_list_delete).performClick();
        assertEquals(1, rows.getCount());
        assertEquals(b, Ui.text(v, R.id.dw_et_account));
        assertEquals(b + "pw", Ui.text(v, R.id.dw_et_password));
        rows.getView(0, null, list).findViewById(R.id.dw_iv_login_user_list_delete).performClick();
        // Deleting the last row empties both fields, and the local account table is empty
        // afterwards.
        assertEquals("", Ui.text(v, R.id.dw_et_account));
        assertEquals("", Ui.text(v, R.id.dw_et_password));
        assertTrue(new com.example.dwsdk.comm.DWSQLiteHelper(w).queryData(null, null).isEmpty());
    }

    /** Customer-service text from the config; the eye toggles the password row; close leaves without a login. */
    @Test
    public void customerServiceTextPasswordToggleAndClose() {
        App.Login game = new App.Login();
        DWActivity w = Ui.window(game);
        // The label text comes from the config the server returned when the SDK started.
        assertEquals("客服QQ：10000", ((TextView) w.findViewById(R.id.kefu_text)).getText().toString());
        DWLoginView v = Ui.shown(w, DWLoginView.class);
        // The eye button toggles the password row: the first click hides it (GONE) and the second
        // shows it again.
        Ui.click(v, R.id.dw_sdk_show_pass);
        assertEquals(View.GONE, Ui.shows(v, R.id.l_ll_login_input_view_pass));
        Ui.click(v, R.id.dw_sdk_show_pass);
        assertEquals(View.VISIBLE, Ui.shows(v, R.id.l_ll_login_input_view_pass));
        Ui.click(v, R.id.dw_btn_close);
        assertTrue(w.isFinishing());
        // Closing finishes the window without reporting, so the game's result keeps its starting
        // value.
        assertEquals(Integer.MIN_VALUE, game.ret);
    }

    /** Setting 5 off: no account yet registers one and logs in; the next window logs the saved one in untouched. */
    @Test
    public void withoutTheScreenAutoRegistersThenLogsInTheSavedAccount() {
        // Sets the sixth field of the server's setting string to 0, so the login window tries to
        // log in without showing its screen.
        App.server.set("setting", "1$1$1$1$1$0");
        Activity host = App.sdkReady();
        App.Login first = new App.Login(), second = new App.Login();
        closeBindOffer(App.loginWindow(host, first));
        assertEquals(0, first.ret);
        // With no saved account the window registers one itself; its name is three lowercase
        // letters followed by eight digits.
        String id = first.data.user_id, name = DWUserObj.s_curUserName;
        assertTrue(name.matches("[a-z]{3}\\d{8}"));
        closeBindOffer(App.loginWindow(host, second));
        assertEquals(0, second.ret);
        // The second window reuses the saved account, so the game gets the same user id and the
        // current name is unchanged.
        assertEquals(id, second.data.user_id);
        assertEquals(name, DWUserObj.s_curUserName);
    }

    /** Setting 5 off: a saved account the server refuses brings the screen back, so the user can log in. */
    @Test
    public void withoutTheScreenARefusedSavedAccountShowsTheScreen() throws Exception {
        App.server.set("setting", "1$1$1$1$1$0");
        Activity host = App.sdkReady();
        String name = App.newName();
        App.register(host, name, "secret1");
        // Saves the account locally with a password that differs from the registered one, so the
        // automatic login is refused by the server.
        DWUtil.getInstance().saveUserData(host, name, "secret2");
        DWActivity w = App.loginWindow(host, new App.Login());
        Ui.toast("密码错误，请重新连接");
        // After the refusal the login screen becomes visible, so the user can type the account
        // again.
        assertEquals(View.VISIBLE, Ui.shown(w, DWLoginView.class).getView().getVisibility());
    }
}
