/*
 * No-argument callback run by DWApi.logoutCallback after logout clears the current user.
 */
package com.example.dwsdk.activity;

/**
 * 注销回调
 */
public interface DWLogoutCallback {

    public void run();

}
