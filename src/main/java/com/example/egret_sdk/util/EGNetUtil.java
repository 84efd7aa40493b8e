/*
 * Sends a game-type GET request through DWUtil and acts on the reply. The reply body is split on
 * "---": the first field picks the action and the second carries its data.
 */
package com.example.egret_sdk.util;

import com.example.dwsdk.comm.DWUtil;
import com.example.egret_sdk.EGLaunchActivity;

public class EGNetUtil {
    /**
     * Request type REQUEST_TYPE_GAME. The callback ignores any response of another type.
     */
    public static void httpGet(String address) {
        EGComUtil.log("game httpGet===" + address);
        try {
        DWUtil.httpGet(DWUtil.REQUEST_TYPE_GAME, address, new DWUtil.HttpCallback() {
                @Override
                public void httpCallback(int code, int status, String data) {
                    if (code != DWUtil.REQUEST_TYPE_GAME) {
                        return;
                    }
                    // A nonzero status is treated as a network failure: it is logged, a toast is
                    // shown, and the body is not read.
                    if (status != 0) {
                        DWUtil.logc("game 网络失败1");
                        DWUtil.showToast(EGLaunchActivity.instance, "game 网络不通，请检测网络，再重启应用:" + 1,10);
                        return;
                    }
                    try {
                        EGComUtil.log("gamexx_strResult" + data);
                        // For example "1---abc" splits into ["1","abc"] and calls
                        // preloadWithVersion("abc"); "0---2048" sets the update size to 2048;
                        // other codes are ignored.
                        String[] strResults = data.split("---");
                        // A malformed reply, such as one missing its second field or with a
                        // non-numeric first field, throws and is caught below, so the reply is
                        // dropped after the stack trace is printed.
                        if (Integer.parseInt(strResults[0]) == 0)//获取网页分包的大小
                        {
                            EGLaunchActivity.m_update_total_size = Integer.parseInt(strResults[1]);
                            EGComUtil.log("m_update_total_size   " + EGLaunchActivity.m_update_total_size);

                        } else if (Integer.parseInt(strResults[0]) == 1)//返回版本
                        {
                            EGLaunchActivity.instance.preloadWithVersion(strResults[1]);
                        } else if (Integer.parseInt(strResults[0]) == 4) {
                            EGLaunchActivity.instance.loginVerifyBack(strResults[1]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
