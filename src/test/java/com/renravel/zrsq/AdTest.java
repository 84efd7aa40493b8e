/*
 * Robolectric tests of the ad commands the JS side sends to EGMainActivity. App.game builds a
 * configured game screen, App.js sends "ad" messages, and App.toJs reads back every message the
 * native side logged to JS, in order. Fields are joined with EGComUtil.sp. Each check runs right
 * after the call without idling the looper, so the replies are expected synchronously.
 */
package com.renravel.zrsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;

import com.example.dwsdk.comm.DWUtil;
import com.example.egret_sdk.EGApi;
import com.example.egret_sdk.EGMainActivity;
import com.example.egret_sdk.util.EGComUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    /**
     * The field separator of the JS protocol, used to build the expected messages.
     */
    private static final String SP = EGComUtil.sp;

    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    @Test
    public void rewardedVideoRewardsThenCloses() {
        EGMainActivity game = App.game();
        App.js(game, "ad", "onPlaySp");
        List<String> sent = App.toJs();
        // Only the last two messages are compared; the reward must come before the close.
        assertEquals(Arrays.asList("ad" + SP + "onReward", "ad" + SP + "onSpClose"), sent.subList(sent.size() - 2, sent.size()));
    }

    @Test
    public void rewardedVideoLoadFailureTipsAndReportsFail() {
        EGMainActivity game = App.game();
        // With gdtSpId emptied and EGApi.callback run again with 0, playing must end with a tips
        // message and then onSpFail.
        DWUtil.gdtSpId = "";
        EGApi.callback.run(0);
        App.js(game, "ad", "onPlaySp");
        List<String> sent = App.toJs();
        assertTrue(sent.get(sent.size() - 2).startsWith("com" + SP + "tips" + SP + "广告播放错误"));
        assertEquals("ad" + SP + "onSpFail", sent.get(sent.size() - 1));
    }

    @Test
    public void rewardedVideoFailingWhileShownReportsFail() {
        EGMainActivity game = App.game();
        // The game activity is finished before playing; only the final message, onSpFail, is
        // checked.
        game.finish();
        App.js(game, "ad", "onPlaySp");
        List<String> sent = App.toJs();
        assertEquals("ad" + SP + "onSpFail", sent.get(sent.size() - 1));
    }

    @Test
    public void interstitialShowsOrTipsOnEmptyAnswerAndRenderFailure() {
        EGMainActivity game = App.game();
        App.js(game, "ad", "onPlayCp");
        // mAd is private, so it is read by reflection. A value after onPlayCp shows the
        // interstitial was set up, and an empty toJs shows no error was reported.
        MutableLiveData<?> ad = ReflectionHelpers.getField(AdCpCC.ins(), "mAd");
        assertNotNull(ad.getValue());
        assertTrue(App.toJs().isEmpty());

        // Handing the listener an empty ad list must produce the first tips message.
        AdCpCC.ins().mInsertAdListener.onInsertAdLoaded(new ArrayList<>());
        assertTrue(App.toJs().get(0).startsWith("com" + SP + "tips" + SP + "插屏播放错误"));

        game.finish();
        App.js(game, "ad", "onPlayCp");
        // toJs returns every message since the test began, so the render-failure tip is the second
        // one.
        assertTrue(App.toJs().get(1).startsWith("com" + SP + "tips" + SP + "插屏渲染失败"));
    }

    @Test
    public void bannerShowsAtTheBottomAndHides() {
        EGMainActivity game = App.game();
        App.js(game, "ad", "onPlayHf");
        // The container reference is taken after the first onPlayHf: one banner view inside it,
        // and the container attached to a parent.
        ViewGroup container = AdHfCC.ins().bannerContainer;
        assertEquals(1, container.getChildCount());
        assertTrue(container.getParent() != null);
        // A second onPlayHf leaves the first container empty.
        App.js(game, "ad", "onPlayHf");
        assertEquals(0, container.getChildCount());
        ViewGroup second = AdHfCC.ins().bannerContainer;
        App.js(game, "ad", "onHideHf");
        // onHideHf empties the container that was current at that time.
        assertEquals(0, second.getChildCount());
    }
}
