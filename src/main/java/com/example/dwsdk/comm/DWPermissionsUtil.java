/*
 * Asks at startup for the phone-state and external-storage permissions, then hands control back to
 * DWApi.onSuccessPermissions. That happens at once when nothing is missing. Otherwise it happens
 * after the system answers the request, which the host activity must forward to
 * onRequestPermissionsResult.
 */
package com.example.dwsdk.comm;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.dwsdk.activity.DWApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请权限，结束后继续初始化
 */
public class DWPermissionsUtil {

    private static final int REQUEST_CODE = 10;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static DWPermissionsUtil s_instance = new DWPermissionsUtil();

    public static DWPermissionsUtil ins() {
        return s_instance;
    }

    public void get() {
        // DWApi.m_activity must be set before get() is called; only permissions not yet granted
        // are requested.
        Activity activity = DWApi.m_activity;
        List<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            DWApi.onSuccessPermissions();
            return;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    // 不论是否同意都继续（拒绝时启动页已显示提示）
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored, so the host can forward every permission
        // result here.
        if (requestCode == REQUEST_CODE) {
            DWApi.onSuccessPermissions();
        }
    }
}
