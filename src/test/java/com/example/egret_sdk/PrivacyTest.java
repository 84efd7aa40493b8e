/*
 * Robolectric tests of EGPrivacyActivity's agreement screen. Each test starts from App.reset,
 * builds the activity with an empty intent and clicks its buttons. Agreeing, or declining and then
 * choosing the dialog's positive button, must lead to EGLaunchActivity being started. The dialog's
 * negative button finishes the screen instead. The answer is saved, so a later entry reads it back
 * and hides mainLayer.
 */
package com.example.egret_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.example.dwsdk.comm.DWUtil;
import com.renravel.zrsq.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    /**
     * setup() runs create, start and resume, so the layout and its click handlers exist before any
     * button is clicked.
     */
    private static EGPrivacyActivity privacy() {
        return Robolectric.buildActivity(EGPrivacyActivity.class, new Intent()).setup().get();
    }

    /**
     * A disagree click must not leave at once; it has to raise a dialog with this title. The
     * dialog is returned so each test can pick its own button.
     */
    private static AlertDialog decline(EGPrivacyActivity privacy) {
        privacy.findViewById(R.id.btn_bu_tongyi).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示：", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void firstEntryShowsTheAgreementAndLaterEntriesGoStraightOn() {
        EGPrivacyActivity first = privacy();
        assertEquals(View.VISIBLE, first.findViewById(R.id.mainLayer).getVisibility());
        first.findViewById(R.id.btn_tongyi).performClick();
        // App.open fails unless the next started activity is EGLaunchActivity. It also takes that
        // intent off the queue, so the second entry's start is checked on its own.
        App.open(EGLaunchActivity.class);

        DWUtil.isFirstEnterP = -1; // a new process reads the saved answer
        EGPrivacyActivity later = privacy();
        assertEquals(View.GONE, later.findViewById(R.id.mainLayer).getVisibility());
        App.open(EGLaunchActivity.class);
    }

    @Test
    public void declineAsksThenLeavesTheGame() {
        EGPrivacyActivity privacy = privacy();
        decline(privacy).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Work posted by the dialog click runs only when the main looper idles, so isFinishing is
        // read after that.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void declineAsksThenAgrees() {
        EGPrivacyActivity privacy = privacy();
        decline(privacy).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(privacy.isFinishing());
        // The positive button must go on just as agreeing does.
        App.open(EGLaunchActivity.class);
    }
}
