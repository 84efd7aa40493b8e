/*
 * Stores the package name given to init in a static field.
 */
package com.example.egret_sdk.util;

public class EGResId {
    private static String s_packageName = "";

    public static void init(String packageName) {
        s_packageName = packageName;
    }
}
