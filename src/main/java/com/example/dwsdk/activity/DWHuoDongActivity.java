/*
 * Shows the configured activity text, DWUtil.huodong_string, before the login window. The same
 * text goes into two text views, and the screen orientation decides which of two scroll areas is
 * hidden. Either click handler opens DWActivity and then finishes this window, so the login window
 * takes its place.
 */
package com.example.dwsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.dwsdk.comm.DWActivityCon;
import com.example.dwsdk.comm.DWResId;
import com.example.dwsdk.comm.DWUtil;

/**
 * 活动窗口
 */
public class DWHuoDongActivity extends Activity {

	public static DWHuoDongActivity activity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DWActivityCon.getInstance().addActivity(this);
		this.activity = this;
		DWResId.init(getPackageName());    //设置资源文件
		this.setContentView(DWResId.getResId(DWHuoDongActivity.activity, "layout", "dw_huodong_activity"));        //设置布局
		TextView hd_text1 = (TextView) this.findViewById( DWResId.getResId(DWHuoDongActivity.activity, "id", "dw_huodong_text1") );
		TextView hd_text2 = (TextView) this.findViewById( DWResId.getResId(DWHuoDongActivity.activity, "id", "dw_huodong_text2") );
		hd_text1.setText( DWUtil.huodong_string );
		hd_text2.setText( DWUtil.huodong_string );

		//设置活动区域的可点击显示区域
		int o = this.getResources().getConfiguration().orientation;
		// Portrait hides scroll_rel_id1 and keeps the second area; landscape or any other
		// orientation hides scroll_rel_id2.
		if( o == Configuration.ORIENTATION_PORTRAIT )
		{
			RelativeLayout rel1 = (RelativeLayout) this.findViewById(DWResId.getResId(this, "id", "scroll_rel_id1"));
			rel1.setVisibility(View.GONE);
		}
		else
		{
			RelativeLayout rel2 = (RelativeLayout) this.findViewById(DWResId.getResId(this, "id", "scroll_rel_id2"));
			rel2.setVisibility(View.GONE);
		}
	}

	public void onClick(View v){
		// Both handlers use the static activity field, which holds the most recently created
		// instance.
		DWHuoDongActivity.activity.startActivity(new Intent(DWHuoDongActivity.activity.getBaseContext(), DWActivity.class));
		DWHuoDongActivity.activity.finish();
	}

	public void onClick2(View v){
		DWHuoDongActivity.activity.startActivity(new Intent(DWHuoDongActivity.activity.getBaseContext(), DWActivity.class));
		DWHuoDongActivity.activity.finish();
	}

}
