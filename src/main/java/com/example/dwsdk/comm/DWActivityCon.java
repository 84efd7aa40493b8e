/*
 * Keeps one process-wide registry of activities so they can be closed together. Callers register
 * activities with addActivity, and onKeyDown asks the user to confirm. exit then finishes every
 * activity that is not already finishing, empties the list and kills the process.
 */
package com.example.dwsdk.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity的退出功能框架：保存应用的所有Activity，退出游戏时一起关闭
 */
public class DWActivityCon {

    private static DWActivityCon s_instance = new DWActivityCon();

    private List<Activity> m_activityList = new ArrayList<Activity>();

    public static DWActivityCon getInstance() {
        return s_instance;
    }

    public void addActivity(Activity activity) {
        // Duplicates are skipped, so registering the same activity twice still leaves one entry to
        // finish.
        if (!m_activityList.contains(activity)) {
            m_activityList.add(activity);
        }
    }

    // 关闭所有Activity，并结束进程，下次启动重新开始
    public void exit() {
        for (Activity activity : m_activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        m_activityList.clear();
        // Because the process is killed, the next launch starts fresh, and all static state,
        // including this singleton, is rebuilt.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // 返回键：询问是否退出游戏
    public void onKeyDown(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("温馨提示：");
        builder.setMessage("确定要退出游戏吗？");
        builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exit();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
