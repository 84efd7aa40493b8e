/*
 * Static entry point for the host game. init records the app id, key, server address and host
 * activity once, then starts the permission request. onSuccessPermissions loads device info and
 * launches DWGetConfigActivity to fetch the config. login opens a window that depends on the
 * config state. The stored login, logout and init callbacks run through the matching static
 * methods, and each is skipped when unset.
 */
package com.example.dwsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dwsdk.comm.DWPermissionsUtil;
import com.example.dwsdk.comm.DWResId;
import com.example.dwsdk.comm.DWUserObj;
import com.example.dwsdk.comm.DWUtil;
import com.example.dwsdk.floatwin.DWFloatService;

/**
 * 对接口类
 */
public class DWApi {

	///<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< 活动标识
	public static int ACTIVITY_TYPE_LOGIN = 0;		//登陆
	public static int ACTIVITY_TYPE_PAY = 1;		//支付
	///>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

	protected static boolean s_isInit = false;
	protected static DWApi s_instance = new DWApi();

	protected static DWLoginCallback s_loginCallback = null;
	protected static DWLogoutCallback s_logoutCallback = null;
	protected static DWInitCallback s_initCallback = null;

	public static DWApi getInstance() {return s_instance;}	//获取单例

	/**
	 * Host activity saved by init; it is null until init has run.
	 */
	public static Activity m_activity = null;


	/**
	 * 初始化sdk
	 * @param activity
	 * @param appId			游戏编号
	 * @param appKey
	 * @param serverIp		服务器IP
 */
	public static void init( Activity activity , String appId, String appKey , String serverIp ){
		DWUtil.logc("dw_start_init");
		// Any later call returns here, so new parameters are ignored after the first init.
		if( s_isInit ) return;
		s_isInit = true;
		DWUtil.serverIp = serverIp;
		DWUtil.appId = appId;
		DWUtil.appKey = appKey;
		m_activity = activity;
		DWPermissionsUtil.ins().get();
	}

	//成功获取权限后执行
	public static void onSuccessPermissions(){
		//获取设备信息
		DWUtil.getInstance().init( m_activity );
		//拉取配置
		m_activity.startActivity(new Intent(m_activity.getBaseContext(), DWGetConfigActivity.class));
	}

	/**
	 * 调用登陆窗口开启登录（消息框+登录页）
	 * @param activity
	 * @param callback
	 */
	public static void login(Activity activity, DWLoginCallback callback ){
		s_loginCallback = callback;
		// When activity text exists, login opens that window and returns before the init check;
		// the login window it opens reports to the callback kept above.
		if( !DWUtil.huodong_string.equals("") )
		{
			activity.startActivity(new Intent(activity.getBaseContext(), DWHuoDongActivity.class));
			return;
		}
		DWUtil.logc("dw_start_login");
		if( !s_isInit ){
			DWUtil.showToast(activity, "初始化失败，请重启游戏1", Toast.LENGTH_SHORT);
			DWUtil.logs("login fail: not init sdk!");
			return;
		}
		// Config state 1 (loaded) opens the login window. State 2 (retries used up) writes an
		// error into the host's dw_init_tip view. Any other state, such as a fetch still pending,
		// does nothing.
		if( DWUtil.m_isGetConfig == 1 )
		{
			activity.startActivity(new Intent(activity.getBaseContext(), DWActivity.class));
		}
		else if( DWUtil.m_isGetConfig == 2 )
		{
			TextView tip = (TextView) activity.findViewById( DWResId.getResId(activity, "id", "dw_init_tip") );
			tip.setText("获取配置失败，请检查网络，重新启动游戏");
		}
	}

	/**
	 * 注销
	 */
	public static void logout(Activity activity){
		DWUtil.logc("dw_start_logout");
		// Acts only while a user is logged in. A second logout finds an empty id, so it neither
		// saves nor calls the callback.
		if( !DWUserObj.s_curUserId.equals("") ){
			DWUtil.getInstance().saveUserData(activity, DWUserObj.s_curUserName, DWUserObj.s_curPassword );//保存用户信息
			DWUserObj.s_curUserId = "";//清除登陆状态

			DWUserObj.s_isLogin = false;

			logoutCallback();
		}
	}

	public static void setLogoutCallback(DWLogoutCallback callback ){
		s_logoutCallback = callback;
	}


	public static void setInitCallback(DWInitCallback callback ){
		s_initCallback = callback;
	}

	public static void loginCallback( int ret , String msg ){
		// Passes DWUtil.loginData as the result data; nothing happens if login was never given a
		// callback.
		if( s_loginCallback != null ) s_loginCallback.run( ret, msg, DWUtil.loginData );
	}

	public static void logoutCallback(){
		if( s_logoutCallback != null ) s_logoutCallback.run();
	}

	public static void initCallback(){
		if( s_initCallback != null ) s_initCallback.run();
	}
	
	//接口扩展>>>>>>>>>>>>>>>>>>>
	public static void setUserInfo( String serverId , String roleId , String roleName , String roleLevel ){
		DWUserObj.s_serverId = serverId;
		DWUserObj.s_roleId = roleId;
		DWUserObj.s_roleName = roleName;
		DWUserObj.s_roleLevel = roleLevel;
		// The role fields are stored before the two reports are sent.
		DWUtil.getInstance().onReportStart();
		DWUtil.getInstance().onReportUpgrade();
	}

	/**
	 * onResume时调用
	 */
	public static void onResume(){
		DWFloatService.showFloat();
	}

	/**
	 * onPause时调用
	 */
	public static void onPause(){
		DWFloatService.closeFloat();
	}

}
