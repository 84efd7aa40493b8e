/*
 * Shows the privacy consent screen that comes before EGLaunchActivity. onCreate first copies the
 * server and app identifiers from the launching intent into static fields of EGLaunchActivity,
 * then registers itself with DWActivityCon. When DWUtil.isFirstEnter reports false it starts
 * EGLaunchActivity at once and skips wiring the buttons; otherwise it shows the consent layer.
 * Agreeing starts the launch activity, and declining opens a dialog that can still agree or quit
 * the whole app through DWActivityCon.exit.
 */
package com.example.egret_sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.dwsdk.comm.DWActivityCon;
import com.example.dwsdk.comm.DWUtil;
import com.example.egret_sdk.util.EGComUtil;
import com.example.egret_sdk.util.EGResId;

public class EGPrivacyActivity extends Activity {
    public static EGPrivacyActivity instance = null;

    private Button btn_bu_tongyi, btn_tongyi;
    private LinearLayout mainLayer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // Set before anything else because later code reads these statics, including the
        // nativeInfo reply sent to the game; an absent extra leaves the field null.
        EGLaunchActivity.SERVER_IP=intent.getStringExtra("SERVER_IP");
        EGLaunchActivity.GAME_ID=intent.getStringExtra("GAME_ID");
        EGLaunchActivity.APP_ID=intent.getStringExtra("APP_ID");
        EGLaunchActivity.APP_KEY=intent.getStringExtra("APP_KEY");

        setContentView(R.layout.eg_activity_privacy);

        EGResId.init(this.getPackageName());


        DWActivityCon.getInstance().addActivity(this);


        // Assigned before the listeners are built, since the dialog builder and button handlers
        // reach the activity through this static.
        instance = this;
        // On a repeat visit the layer stays hidden and no listeners are attached; this activity is
        // not finished here, so it remains underneath the launch activity.
        if (!DWUtil.isFirstEnter(EGPrivacyActivity.this)) {
            Intent launchActivity = new Intent(EGPrivacyActivity.this, EGLaunchActivity.class);
            startActivity(launchActivity);
            return;
        }

        btn_bu_tongyi = (Button) findViewById(R.id.btn_bu_tongyi);
        btn_tongyi = (Button) findViewById(R.id.btn_tongyi);

        mainLayer = (LinearLayout) findViewById(R.id.mainLayer);
        mainLayer.setVisibility(View.VISIBLE);

        btn_bu_tongyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EGPrivacyActivity.instance);
                builder.setTitle("温馨提示：");
                builder.setMessage("不同意将退出游戏，你确定吗？");
                builder.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DWActivityCon.getInstance().exit();
                    }
                });
                builder.setPositiveButton("同意协议", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent launchActivity = new Intent(EGPrivacyActivity.this, EGLaunchActivity.class);
                        EGPrivacyActivity.instance.startActivity(launchActivity);
                    }
                });
                builder.show();
            }
        });
        btn_tongyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent launchActivity = new Intent(EGPrivacyActivity.this, EGLaunchActivity.class);
                EGPrivacyActivity.instance.startActivity(launchActivity);
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the system does not finish this screen;
        // DWActivityCon decides what back does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DWActivityCon.getInstance().onKeyDown(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus change, so the bar settings are restored each time the window
        // gains or loses focus.
        EGComUtil.NavigationBarStatusBar(this, true);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

}
