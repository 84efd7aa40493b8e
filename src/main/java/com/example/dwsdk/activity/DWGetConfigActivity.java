/*
 * Fetches the SDK's remote configuration and tracks progress in DWUtil.m_isGetConfig: -1 before
 * any request, 0 while one is pending, 1 after success and 2 after giving up. onCreate starts a
 * request only from state -1. Every failure goes through configFail, which retries until ten
 * requests have been made. Success copies the JSON fields into DWUtil, runs the init callback and
 * closes this activity.
 */
package com.example.dwsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dwsdk.comm.DWActivityCon;
import com.example.dwsdk.comm.DWResId;
import com.example.dwsdk.comm.DWUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取配置
 */
public class DWGetConfigActivity extends Activity{

    public static DWGetConfigActivity activity 	= null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DWActivityCon.getInstance().addActivity(this);
        this.activity = this;
        DWResId.init( getPackageName() );															//设置资源文件
        this.setContentView(DWResId.getResId(DWGetConfigActivity.this, "layout", "dw_getconfig_activity"));		//设置布局
        if( DWUtil.m_isGetConfig == -1 )
        {
            onGetInitConfig();
        }
    }

    //获取初始化配置
    public void onGetInitConfig(){
        try {
            // The loaded and given-up states end the fetch, so calling this again sends nothing.
            if (DWUtil.m_isGetConfig == 1) return;
            if (DWUtil.m_isGetConfig == 2) return;
            // The counter rises before each request, so it reads 10 during the tenth.
            DWUtil.m_getConfig_times++;
            DWUtil.m_isGetConfig = 0;

            // Name/value pairs given to DWUtil.getUrlSign, which builds the signed query string;
            // the time is in Unix seconds.
            String[] argv = {
                    "v", DWUtil.sdk_version,
                    "app_id", DWUtil.appId,
                    "device", DWUtil.s_deviceUuid,
                    "pkg_name", DWUtil.s_packageName,
                    "pkg_ver", DWUtil.s_versionCode,
                    "os", "Android",
                    "time", Long.toString(System.currentTimeMillis() / 1000)};

            String url = DWUtil.getRealUrl(DWUtil.CONF_URL) + "?" + DWUtil.getUrlSign(argv);
            DWUtil.logs("InitConfig:" + url);
            DWUtil.httpGet(DWUtil.REQUEST_TYPE_CONF, url, new DWUtil.HttpCallback() {
                @Override
                public void httpCallback(int id, int ret, String msg) {
                    if (ret != 0) {
                        // The HTTP callback reaches the instance through the static activity
                        // field.
                        activity.configFail();
                        DWUtil.logc("dw_get_config_fail_1");//http失败
                        return;
                    }

                    try {
                        JSONObject obj = new JSONObject(msg);
                        // getString throws JSONException when a key is missing, so a reply that
                        // lacks any field counts as a parse failure. The state becomes 1 only
                        // after every field has been read.
                        if (obj.getInt("ret") == 0) {
                            DWUtil.kefu_string = obj.getString("kefu");
                            DWUtil.is_float = obj.getString("is_float");
                            DWUtil.huodong_string = obj.getString("huodong");
                            DWUtil.resIp = obj.getString("resIp");
                            DWUtil.umKey = obj.getString("umKey");
                            DWUtil.gdtId = obj.getString("gdtId");
                            DWUtil.gdtSpId = obj.getString("gdtSpId");
                            DWUtil.gdtCpId = obj.getString("gdtCpId");
                            DWUtil.gdtHfId = obj.getString("gdtHfId");

                            DWUtil.onLineVersion = obj.getString("onLineVersion");
                            DWUtil.setting = obj.getString("setting");
                            DWUtil.m_isGetConfig = 1;

                            DWUtil.logc("dw_get_config_success");//成功
                            DWUtil.showToast(activity, "初始化成功", Toast.LENGTH_SHORT);
                            DWApi.initCallback();
                            activity.finish();
                        } else {
                            activity.configFail();
                            DWUtil.logc("dw_get_config_fail_3");//服务端返回失败
                        }
                    } catch (JSONException e) {
                        activity.configFail();
                        DWUtil.logc("dw_get_config_fail_4");//解析失败
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //配置获取失败，未满10次则重试
    public void configFail(){
        // Only a pending fetch (state 0) may retry or give up; other states ignore the failure.
        if( DWUtil.m_isGetConfig != 0 ) return;
        // Example: the first request sets the count to 1 and fails, so another is sent at once.
        // The tenth failure sees 10 and moves to state 2, so at most ten requests go out.
        if( DWUtil.m_getConfig_times >= 10 )
        {
            DWUtil.m_isGetConfig = 2;
            TextView tip = (TextView) activity.findViewById( DWResId.getResId(activity, "id", "dw_init_tip") );
            tip.setText("获取配置失败，请检查网络，重新启动游戏");
        }
        else
        {
            onGetInitConfig();
        }
    }

}
