/*
 * Steps a user takes on the login window. Each one first waits, through shown, until the fragment
 * it needs fills the dw_login_activity container, and only then touches that fragment's views.
 * Text is set directly with setText, and clicks go through performClick, which runs the click
 * listener at once.
 */
package com.example.dwsdk.view;

import android.app.Activity;
import android.app.Fragment;
import android.widget.TextView;

import com.example.dwsdk.activity.DWActivity;
import com.renravel.zrsq.App;
import com.renravel.zrsq.R;

import org.robolectric.shadows.ShadowToast;

/** Steps a user takes in the login window's screens. */
final class Ui {
    /**
     * Counter mixed into phone() so that calls within the same millisecond still differ.
     */
    private static int n;

    /**
     * Builds an eleven-digit number: "1" followed by ten zero-padded digits. The counter is taken
     * modulo 100 first, then added to the time in milliseconds times 100, and the sum is reduced
     * modulo 10^10. For example, time 5 and counter 1 give 501 and "10000000501".
     */
    static String phone() {
        return String.format("1%010d", (System.currentTimeMillis() * 100 + ++n % 100) % 10000000000L);
    }

    static DWActivity window(App.Login callback) {
        return App.loginWindow(App.sdkReady(), callback);
    }

    static <T extends Fragment> T shown(Activity a, Class<T> c) {
        // Waits until the container holds an instance of the wanted class, then reads the
        // container again to return it.
        App.waitFor(c.getSimpleName(), () -> c.isInstance(a.getFragmentManager().findFragmentById(R.id.dw_login_activity)));
        return c.cast(a.getFragmentManager().findFragmentById(R.id.dw_login_activity));
    }

    static void type(Fragment f, int id, String text) {
        ((TextView) f.getView().findViewById(id)).setText(text);
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    static int shows(Fragment f, int id) {
        return f.getView().findViewById(id).getVisibility();
    }

    static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
    }

    static void logIn(Activity a, String name, String password) {
        DWLoginView v = shown(a, DWLoginView.class);
        type(v, R.id.dw_et_account, name);
        type(v, R.id.dw_et_password, password);
        click(v, R.id.dw_btn_do_login);
    }

    static DWMobView mob(Activity a) {
        click(shown(a, DWLoginView.class), R.id.dw_ll_other_account);
        return shown(a, DWMobView.class);
    }

    static DWLoginView2 centre(Activity a) {
        click(mob(a), R.id.dw_tv_account_centre);
        return shown(a, DWLoginView2.class);
    }

    /**
     * Waits until a toast with exactly this text has been shown, then clears the recorded toasts
     * so that a later wait for the same text needs a new toast.
     */
    static void toast(String text) {
        App.waitFor("toast " + text, () -> ShadowToast.showedToast(text));
        ShadowToast.reset();
    }
}
