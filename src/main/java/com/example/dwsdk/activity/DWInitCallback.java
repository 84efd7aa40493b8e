/*
 * No-argument callback that DWApi.initCallback runs after the config has loaded.
 */
package com.example.dwsdk.activity;

/**
 * 初始化回调
 */
public interface DWInitCallback {

    void run();

}
