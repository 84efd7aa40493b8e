/*
 * Helpers for the JavaScript bridge: joining fields with the bridge's separators, logging under
 * one tag, rounding to two decimals and hiding the system bars.
 */
package com.example.egret_sdk.util;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class EGComUtil {
    // 与JS通信的字段分隔符（sp 用于 String.split，不含正则元字符）
    public static String sp = "@@";
    public static String sp2 = "##";

    public static void log(String msg) {
        Log.i("EGSDK", msg);
    }

    public static String groupSendStr(String sep, String... values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(sep);
            }
            // null values become empty fields, so groupSendStr("@@", "a", null, "b") gives
            // "a@@@@b" and keeps field positions.
            sb.append(values[i] == null ? "" : values[i]);
        }
        return sb.toString();
    }

    // 保留两位小数
    public static double formatDouble(double d) {
        // new BigDecimal(double) takes the exact binary value, so 2.675, which is stored just
        // below that, rounds to 2.67, not 2.68.
        return new BigDecimal(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    // 隐藏状态栏和导航栏
    public static void NavigationBarStatusBar(Activity activity, boolean hasFocus) {
        // Losing focus changes nothing; the flags are reapplied each time focus returns.
        if (hasFocus) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
