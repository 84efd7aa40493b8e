/*
 * Stores the host's single command callback; each init call replaces the previous one.
 */
package com.example.egret_sdk;

public class EGApi {
    public static EGCallBack callback;

    public static void init(EGCallBack callBack) {
        callback = callBack;
    }
}
