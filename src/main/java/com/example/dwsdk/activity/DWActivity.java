/*
 * Login window activity that hosts the DWLoginView fragment and, when the remote config turns the
 * floating window on, manages that window and an overlay-permission tip. onCreate looks up every
 * resource by name through DWResId, so DWResId.init must run first. It also stores the instance in
 * the static activity field, which onGetConfitFinish, openSetting and requestPermission read. The
 * floating window is shown in onResume and closed in onPause.
 */
package com.example.dwsdk.activity;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.dwsdk.comm.DWActivityCon;
import com.example.dwsdk.comm.DWResId;
import com.example.dwsdk.comm.DWUtil;
import com.example.dwsdk.floatwin.DWFloatService;
import com.example.dwsdk.view.DWLoginView;

import java.lang.reflect.Method;

/**
 * 登录窗
 */
public class DWActivity extends Activity {

	/**
	 * Set on the first floating-window check, so the permission tip is offered at most once per
	 * process, even when this activity is created again.
	 */
	public static boolean is_open_float_tip = false;
	public static boolean is_open_float_service = false;
	/**
	 * Built only once; a non-null value means an earlier onCreate already showed the floating
	 * window.
	 */
	public static Intent float_service = null;
	public static DWActivity activity = null;
	public static DisplayMetrics m_dm;			//屏幕尺寸信息
	public LinearLayout qun_xian_tip_view;

	private static final int REQUEST_CODE = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DWActivityCon.getInstance().addActivity(this);
		this.activity = this;
		DWResId.init( getPackageName() );															//设置资源文件
		this.setTheme(DWResId.getResId(DWActivity.this, "style", "dw_sdk_dialog_activity"));			//设置主题
		this.setContentView(DWResId.getResId(DWActivity.this, "layout", "dw_login_activity"));		//设置布局
		m_dm = new DisplayMetrics();
		// The metrics come from the host activity stored by DWApi.init, so DWApi.init must have
		// run before this window opens.
		DWApi.m_activity.getWindowManager().getDefaultDisplay().getMetrics(this.m_dm);				//获取屏幕尺寸
		// Only a finished config (state 1) fills the service text here.
		if( DWUtil.m_isGetConfig == 1 )
		{
			onGetConfitFinish();
		}
		getFragmentManager().beginTransaction().add(DWResId.getResId(DWActivity.this, "id", "dw_login_activity"), new DWLoginView(), "flag").commit();//绑定Fragment
		qun_xian_tip_view = (LinearLayout) findViewById(DWResId.getResId(this, "id", "exit_tip_view"));
        qun_xian_tip_view.setVisibility(View.GONE);
		TextView btn2 = (TextView) findViewById( DWResId.getResId(this, "id", "tip_view_btn2") );
		// The button acts on ACTION_DOWN and returns false, so the touch is not consumed and other
		// handlers still receive it.
		btn2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					openSetting();
				}
				return false;
			}
		});
		TextView btn1 = (TextView) findViewById( DWResId.getResId(this, "id", "tip_view_btn1") );
		btn1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					qun_xian_tip_view.setVisibility(View.GONE);
				}
				return false;
			}
		});
		if( DWUtil.is_float.equals("1") )
		{
			if( float_service == null )
			{
				float_service = new Intent();
				float_service.setClass(activity, DWFloatService.class);
				DWFloatService.showFloat();
			}
			if( !is_open_float_tip )
			{
				is_open_float_tip = true;
				// Only these two manufacturer values get the permission check; on other devices
				// the tip panel stays hidden.
				if ("Xiaomi".equals(Build.MANUFACTURER))
				{
					requestPermission();
				}
				else if ("Meizu".equals(Build.MANUFACTURER))
				{
					requestPermission();
				}
			}
		}
	}

    /**
     * 配置拉取完成
     */
    public static void onGetConfitFinish(){
		// The update is posted to the UI thread, so callers on any thread may use it, but it needs
		// a created DWActivity in the static field. An empty service string hides the view instead
		// of showing blank text.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				TextView ke_fu = (TextView) activity.findViewById( DWResId.getResId(activity, "id", "kefu_text") );
				if( !DWUtil.kefu_string.equals("") )
				{
					ke_fu.setText( DWUtil.kefu_string );
				}
				else
				{
					ke_fu.setVisibility(View.GONE);
				}
			}
		});
    }

	/**
	 * 申请权限安全设置
	 */
	public void requestPermission()
	{
		// The tip panel is shown only when the overlay check fails.
		if( !isFloatWindowOpAllowed(activity) )
		{
			qun_xian_tip_view.setVisibility(View.VISIBLE);
		}
	}

	public static void openSetting(){
		// Tries a vendor permission editor first. Where that editor is absent,
		// ActivityNotFoundException switches to the standard app-details page for this package.
		// Both use request code 11.
		try {
			Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
			localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
			localIntent.putExtra("extra_pkgname", activity.getPackageName());
			activity.startActivityForResult(localIntent, REQUEST_CODE);
		}catch (ActivityNotFoundException e){
			Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
			localIntent.setData(uri);
			activity.startActivityForResult(localIntent, REQUEST_CODE);
		}
	}

	public static boolean isFloatWindowOpAllowed(Context context) {
		final int version = Build.VERSION.SDK_INT;
		if (version >= 19) {
			return checkOp(context, 24); // AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24;
		} else {
			// Below API 19 the result comes from testing whether bit 27 (1 << 27) is set in the
			// application flags.
			if ((context.getApplicationInfo().flags & 1 << 27) == 1 << 27) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static boolean checkOp(Context context, int op) {
		final int version = Build.VERSION.SDK_INT;
		if (version >= 19) {
			AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			try {
				Class.forName(manager.getClass().getName());
				// Calls the three-argument checkOp through reflection, passing the calling uid and
				// the package name. Only MODE_ALLOWED gives true. A reflection failure, or an API
				// level below 19, ends in false.
				Method method = manager.getClass().getDeclaredMethod("checkOp", int.class, int.class, String.class);
				int property = (Integer) method.invoke(manager, op,
						Binder.getCallingUid(), context.getPackageName());
				Log.e("399", " property: "+property);
				if (AppOpsManager.MODE_ALLOWED == property) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e("399", "Below API 19 cannot invoke!");
		}
		return false;
	}



	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DWFloatService.showFloat();
	}

	@Override
	protected void onPause() {
		super.onPause();
		DWFloatService.closeFloat();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Back is consumed and handed to DWActivityCon, so the default back handling does not
			// finish the activity.
			DWActivityCon.getInstance().onKeyDown(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
