/*
 * Receives login results from DWApi.loginCallback as a code, a message and a user_id/session_id
 * pair.
 */
package com.example.dwsdk.activity;

/**
 * 登陆回调
 */
public interface DWLoginCallback {

    //错误码定义...
    public static final int SUCCEED						= 0;
    public static final int FAIL						= -1;

    public class Data{

        public String user_id;
        public String session_id;

    }

    /*登录回调*/
    @SuppressWarnings("unused")
    public void run( int ret , String msg , Data res );

}
