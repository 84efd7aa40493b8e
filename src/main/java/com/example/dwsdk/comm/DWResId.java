/*
 * Resolves resource ids by type and name against the package given to init, which must run before
 * getResId; getIdentifier returns 0 when nothing matches.
 */
package com.example.dwsdk.comm;

import android.content.Context;

/**
 * 按名字查找资源id
 */
public class DWResId {

    private static String s_packageName = "";

    public static void init(String packageName) {
        s_packageName = packageName;
    }

    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, s_packageName);
    }
}
