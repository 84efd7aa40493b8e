/*
 * Robolectric tests of the game activity's bridge to the JavaScript engine. Messages from
 * JavaScript arrive through App.js as a module name, a function name and optional arguments.
 * Replies to JavaScript are collected by App.toJs as strings whose parts are joined with
 * EGComUtil.sp. The tests cover the engine's root view and preload path, toasts, the back key, the
 * nativeInfo reply and its page setter, the gif web page and the exit dialog. Each test starts
 * from App.reset().
 */
package com.example.egret_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.dwsdk.comm.DWUserObj;
import com.example.dwsdk.comm.DWUtil;
import com.example.egret_sdk.util.EGComUtil;
import com.renravel.zrsq.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Separator between the module, the function and the argument in every message sent to
     * JavaScript.
     */
    private static final String SP = EGComUtil.sp;

    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    /**
     * Returns the newest message sent to JavaScript; it fails if nothing has been sent yet.
     */
    private static String lastToJs() {
        List<String> sent = App.toJs();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void gameScreenRunsTheEngineAndTheBridgeAndSendsBackToJs() {
        EGMainActivity game = App.game();
        View content = game.findViewById(android.R.id.content);
        // The engine's root layout is the first child of the activity's content view, and its
        // preload path is the launch activity's resource folder.
        assertSame(game.nativeAndroid.getRootFrameLayout(), ((android.view.ViewGroup) content).getChildAt(0));
        assertEquals(EGLaunchActivity.PROLOAD_PATH, game.nativeAndroid.config.preloadPath);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
        App.js(game, "com", "toaster", "你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        // The back key is consumed and forwarded to JavaScript as "back" with an empty argument,
        // which is why the message ends with a separator.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("com" + SP + "back" + SP, lastToJs());
    }

    @Test
    public void nativeInfoRepliesWithLaunchValuesOrSetsTheGifPage() {
        EGLaunchActivity.GAME_ID = "1";
        EGLaunchActivity.APP_ID = "1001";
        DWUserObj.s_curUserName = "player_1";
        EGMainActivity game = App.game();
        App.js(game, "com", "nativeInfo");
        String[] reply = lastToJs().split(SP);
        assertEquals("nativeInfo", reply[1]);
        // The reply's argument holds the values joined with EGComUtil.sp2. The limit -1 keeps
        // trailing empty values, so the count is exactly 10. Index 0 is the game id, 1 the app id,
        // 6 the current user name and 7 DWUtil.setting.
        String[] values = reply[2].split(EGComUtil.sp2, -1);
        assertEquals(10, values.length);
        assertEquals("1", values[0]);
        assertEquals("1001", values[1]);
        assertEquals("player_1", values[6]);
        assertEquals(DWUtil.setting, values[7]);

        // With an argument, nativeInfo sets the gif page instead of replying.
        App.js(game, "com", "nativeInfo", "3");
        assertEquals(3, EGGifWebView.ins().page);
    }

    @Test
    public void gifPageOpensReportsUrlsAndClosesWithItsBackButton() {
        EGMainActivity game = App.game();
        App.js(game, "com", "nativeInfo", "2");
        App.js(game, "com", "gif");
        App.waitFor("gif page", () -> EGGifWebView.ins().isOpen);
        EGGifWebView gif = EGGifWebView.ins();
        String url = shadowOf(gif.mWebView).getLastLoadedUrl();
        assertEquals("http://" + DWUtil.resIp + "/admin.php/index/zgif/gif_list/page/2.html", url);
        // Starting a page load in the gif view sends openUrl with that URL to JavaScript.
        shadowOf(gif.mWebView).getWebViewClient().onPageStarted(gif.mWebView, url, null);
        assertEquals("com" + SP + "openUrl" + SP + url, lastToJs());
        int sent = App.toJs().size();
        // While the gif page is open, back is still consumed but nothing is sent to JavaScript.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(sent, App.toJs().size());
        gif.btnBack.performClick();
        assertFalse(gif.isOpen);
        assertEquals(0, gif.bannerContainer.getChildCount());
    }

    @Test
    public void exitAsksBeforeLeavingTheGame() {
        EGMainActivity game = App.game();
        App.js(game, "com", "exit");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示：", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that the finish and process kill started by the positive button
        // have run before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void messageWithoutAFunctionNameIsRejected() {
        // A message with only a module name has no function name, and reading it throws
        // ArrayIndexOutOfBoundsException.
        App.js(App.game(), "com");
    }
}
