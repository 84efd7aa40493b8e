/*
 * Bridges the Egret game runtime and native Android code through two named external interfaces:
 * init registers a listener that routes incoming text to readMess, and sendMess pushes text back
 * to the game. Each message is a string of fields joined by EGComUtil.sp: a category (an
 * enumMessFunType name), an action name from the matching enum, and an optional value. readMess
 * picks the category, then the action, and calls into toasts, EGGifWebView, DWActivityCon or
 * EGApi.callback. The shared singleton is lazily created by ins(), and init must run on it before
 * any message can be sent or received.
 */
package com.example.egret_sdk;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.example.dwsdk.comm.DWActivityCon;
import com.example.dwsdk.comm.DWUserObj;
import com.example.dwsdk.comm.DWUtil;
import com.example.egret_sdk.util.EGComUtil;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class EGMessageCC {
    public static EGMessageCC instance;
    private static String messFunSendJs = "messFunSendJs";
    private static String messFunSendNative = "messFunSendNative";
    private Activity activity;
    private EgretNativeAndroid nativeAndroid;

    public static EGMessageCC ins() {
        if (instance == null) {
            instance = new EGMessageCC();
        }
        return instance;
    }


    /**
     * Stores the activity and runtime first, because the registered listener and every send read
     * these fields; calling init again registers the listener again on the given runtime.
     */
    public void init(Activity activity, EgretNativeAndroid nativeAndroid) {
        this.activity = activity;
        this.nativeAndroid = nativeAndroid;
        listenEgret();
    }

    private final String TAG = "EGMessageCC";

    // egret调用原生的功能
    private void listenEgret() {
        Log.i(TAG, "listenEgret");

        nativeAndroid.setExternalInterface(messFunSendNative, new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Routes through ins() rather than this object, so init only works as intended
                // when called on the singleton.
                EGMessageCC.ins().readMess(message);
            }
        });

    }


    // 原生调用egret的功能
    public void sendMess(String funType, String funName, String value) {
        String mess = "";

        // A null value gives a two-field message; an empty string would still add a trailing
        // separator and an empty third field.
        if (value == null) {
            mess = funType + EGComUtil.sp + funName;
        } else {
            mess = funType + EGComUtil.sp + funName + EGComUtil.sp + value;
        }


        EGComUtil.log("发送_" + mess);

        // The message is logged before this check, so sends made before init are logged but then
        // dropped without error.
        if (nativeAndroid == null) {
            return;
        }


        nativeAndroid.callExternalInterface(messFunSendJs, mess);
    }



    // egret调用原生的详细功能
    private void readMess(String message) {
        EGComUtil.log("接收_" + message);

        // String.split treats sp as a regular expression, and the message needs at least a
        // category and an action field before indexing.
        String[] strs = message.split(EGComUtil.sp);
        String funType = strs[0];
        String messName = strs[1];
        // An enum constant concatenated with "" yields its name, so the incoming text must match
        // the constant name exactly, e.g. "com", sp, "toaster", sp, then the toast text.
        if (funType.equals(enumMessFunType.com + ""))
        {
            if (messName.equals(enumMessFunCom.toaster + "")) {
                DWUtil.showToast(activity, strs[2], Toast.LENGTH_LONG);

            } else if(messName.equals(enumMessFunCom.nativeInfo+""))//前端向原生请求所需要的参数
            {
                //前端有传参数则只设置页码，无则原生回复信息
                if(strs.length>2)
                {
                    // The third field must be an integer; a non-numeric page throws
                    // NumberFormatException out of the callback.
                    int curPage=Integer.parseInt(strs[2]);
                    EGGifWebView.ins().page=curPage;
                }else{
                    // The reply is a nativeInfo message whose value joins the launch settings and
                    // user data with sp2, so the game must split that value on sp2 in this same
                    // order.
                    ins().sendMess("" + enumMessFunType.com, "" + enumMessFunCom.nativeInfo,
                            EGComUtil.groupSendStr(EGComUtil.sp2,
                                    EGLaunchActivity.GAME_ID,
                                    EGLaunchActivity.APP_ID,
                                    EGLaunchActivity.APP_KEY,
                                    EGLaunchActivity.SERVER_IP,
                                    EGLaunchActivity.PACKAGE_NAME,
                                    DWUtil.loginData.user_id,
                                    DWUserObj.s_curUserName,
                                    DWUtil.setting,
                                    DWUtil.onLineVersion,
                                    DWUtil.s_versionCode
                            ));
                }


            }else if(messName.equals(enumMessFunCom.gif+""))
            {
                // View work must run on the UI thread, so opening the GIF view is posted to
                // EGMainActivity's thread.
                EGMainActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EGGifWebView.ins().open();
                    }
                });

            } else if(messName.equals(enumMessFunCom.exit+""))
            {
                // The game's exit request is handled the same way as a back-key press.
                DWActivityCon.getInstance().onKeyDown(EGMainActivity.instance);
            }
        } else if (funType.equals(enumMessFunType.ad + ""))
        {
            // Ad actions map to callback codes: onPlaySp gives 1, onPlayCp 2, onPlayHf 3, onHideHf
            // 4; other ad names are ignored.
            if (messName.equals("" + enumMessFunAd.onPlaySp)) {
                EGApi.callback.run(1);

            } else if (messName.equals("" + enumMessFunAd.onPlayHf)) {

                EGApi.callback.run(3);
            } else if (messName.equals("" + enumMessFunAd.onHideHf)) {

                EGApi.callback.run(4);
            }else if (messName.equals("" + enumMessFunAd.onPlayCp)) {

                EGApi.callback.run(2);
            }
        } else if (funType.equals(enumMessFunType.event + ""))
        {


            if (messName.equals("" + enumMessEvent.event)) {


            } else if (messName.equals("" + enumMessEvent.layer)) {


            }
        }
    }

    // 以下是发送给egret的功能

    public void onSpReward() {
        EGComUtil.log("EGMessageCConSpReward");
        // Ad results carry no value, so the game receives only the category and action fields.
        ins().sendMess("" + enumMessFunType.ad, "" + enumMessFunAd.onReward, null);
    }
    public void onSpFail() {
        EGComUtil.log("EGMessageCConSpFail");
        ins().sendMess("" + enumMessFunType.ad, "" + enumMessFunAd.onSpFail, null);
    }
    public void onSpClose() {
        EGComUtil.log("EGMessageCConSpClose");
        ins().sendMess("" + enumMessFunType.ad, "" + enumMessFunAd.onSpClose, null);

    }

    public void onEgretTips(String str) {
        EGComUtil.log("EGMessageCConEgretTips");
        ins().sendMess("" + enumMessFunType.com, "" + enumMessFunCom.tips, str);
    }


}
