/*
 * A runnable program: main runs the single Robolectric test Run through JUnitCore, prints each
 * failure's trace and exits with 0 on success, 1 otherwise. Run.start drives the launch flow with
 * App.open, which waits for each activity the app starts and builds it. The only user actions are
 * a click and a permission answer. show and print dump the visible text of a screen's view tree to
 * standard output.
 */
package com.renravel.zrsq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.dwsdk.activity.DWActivity;
import com.example.dwsdk.activity.DWGetConfigActivity;
import com.example.egret_sdk.EGLaunchActivity;
import com.example.egret_sdk.EGPrivacyActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: the app under Robolectric, which plays Android (it creates each activity the app starts), beside
 * the server stand-in. A first-time user agrees to the privacy terms and grants the permissions; the app fetches
 * its config, checks the version, downloads the update and opens the login window, whose screen is printed.
 */
public class AppStart {
    public static void main(String[] args) {
        // JUnitCore lets this plain main method use RobolectricTestRunner, which is what sets up
        // the Android environment.
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            App.reset();
            // App.reset starts the DWStubServer on port 0, so the system picks the port; the line
            // prints the port that was chosen.
            System.out.println("== server stand-in on 127.0.0.1:" + App.server.port());
            // The launcher intent matches a start from the home screen. Its result is not kept;
            // the next activity it starts is picked up by App.open.
            Robolectric.buildActivity(MainActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
            EGPrivacyActivity privacy = App.open(EGPrivacyActivity.class);
            show(privacy);
            System.out.println("== the user agrees");
            privacy.findViewById(R.id.btn_tongyi).performClick();
            EGLaunchActivity launch = App.open(EGLaunchActivity.class);
            // Robolectric records the launch screen's permission request. The test answers it as a
            // user would: it grants the permissions at app level and then delivers the result to
            // the activity.
            ShadowActivity.PermissionsRequest request = shadowOf(launch).getLastRequestedPermission();
            System.out.println("== the user grants " + String.join(", ", request.requestedPermissions));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(App.PERMISSIONS);
            // Each entry is PERMISSION_GRANTED, and there is one entry per requested permission.
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            launch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            // The order is fixed: App.open asserts that the next started activity is of the given
            // class, so the config screen must come before the login window.
            App.open(DWGetConfigActivity.class);
            DWActivity login = App.open(DWActivity.class);
            // The launch screen is printed after the login window opens, so its state at that
            // point is shown.
            show(launch);
            show(login);
        }

        private static void show(Activity activity) {
            System.out.println("== screen of " + activity.getClass().getSimpleName() + ":");
            print(activity.getWindow().getDecorView(), "  ");
        }

        /**
         * Invisible views are skipped together with their whole subtree. Children get the same
         * indent, so the output stays flat.
         */
        private static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // A hint "name" becomes " (name)"; with no hint this is empty.
                String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
                // A text view is printed only if it has text or a hint. An EditText is always
                // printed, even when it is empty.
                if (text.length() > 0 || !hint.isEmpty() || view instanceof EditText) {
                    System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText() + hint);
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
