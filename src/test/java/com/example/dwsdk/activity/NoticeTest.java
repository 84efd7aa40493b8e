/*
 * Robolectric tests of the notice screen shown at login. Each test resets the fake app and server,
 * puts a notice text on the server, logs in through DWApi and opens DWHuoDongActivity. It then
 * checks which of the two layout regions is visible for the orientation, and that the region's
 * button closes the notice and leads to the login window.
 */
package com.example.dwsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.renravel.zrsq.App;
import com.renravel.zrsq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    private static final String NOTICE = "Double rewards all weekend";

    @Before
    public void setUp() throws Exception {
        App.reset();
        // The "huodong" server value is the text that both notice text views must show.
        App.server.set("huodong", NOTICE);
    }

    private DWHuoDongActivity notice(Activity host, App.Login login) {
        DWApi.login(host, login);
        DWHuoDongActivity notice = App.open(DWHuoDongActivity.class);
        assertEquals(NOTICE, ((TextView) notice.findViewById(R.id.dw_huodong_text1)).getText().toString());
        assertEquals(NOTICE, ((TextView) notice.findViewById(R.id.dw_huodong_text2)).getText().toString());
        return notice;
    }

    /** Portrait: the notice shows the text, its button opens the login window, the login reaches the game. */
    @Test
    public void noticeLeadsToTheLoginWindowAndTheLoginReachesTheGame() throws Exception {
        Activity host = App.sdkReady();
        App.Login login = new App.Login();
        DWHuoDongActivity notice = notice(host, login);
        // Portrait hides region 1 and shows region 2; the landscape test expects the reverse.
        assertEquals(View.GONE, notice.findViewById(R.id.scroll_rel_id1).getVisibility());
        assertEquals(View.VISIBLE, notice.findViewById(R.id.scroll_rel_id2).getVisibility());
        notice.findViewById(R.id.dw_huodong_btn2).performClick();
        assertTrue(notice.isFinishing());

        DWActivity window = App.open(DWActivity.class);
        App.logInNew(window);
        // The login reaches the game only after the phone-binding offer is closed. ret 0 and
        // non-empty user and session ids show that the game's login callback got a success.
        App.waitFor("bind phone offer", () -> window.findViewById(R.id.dw_bt_phone_code) != null);
        window.findViewById(R.id.dw_btn_close).performClick();
        assertEquals(0, login.ret);
        assertFalse(login.data.user_id.isEmpty());
        assertFalse(login.data.session_id.isEmpty());
    }

    /** Landscape shows the other region, whose button also opens the login window. */
    @Test
    @Config(qualifiers = "land")
    public void landscapeRegionOpensTheLoginWindow() {
        DWHuoDongActivity notice = notice(App.sdkReady(), new App.Login());
        assertEquals(View.VISIBLE, notice.findViewById(R.id.scroll_rel_id1).getVisibility());
        assertEquals(View.GONE, notice.findViewById(R.id.scroll_rel_id2).getVisibility());
        notice.findViewById(R.id.dw_huodong_btn1).performClick();
        assertTrue(notice.isFinishing());
        App.open(DWActivity.class);
    }
}
