/*
 * Shows a draggable floating icon in its own system window while the service runs, and switches
 * between that icon and the floating web page. A touch on the icon drags the window, snaps it to
 * the nearer side edge on release and saves that spot in static fields, so the next service
 * instance reopens there. A background thread dims the icon and tucks half of it past the edge
 * after about three seconds without touch. Static methods start and stop the service through
 * DWActivity, so opening the web page ends this instance and closing it creates a new one.
 */
package com.example.dwsdk.floatwin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.dwsdk.activity.DWActivity;
import com.example.dwsdk.comm.DWResId;
import com.example.dwsdk.comm.DWUtil;

/**
 * 悬浮框
 */
public class DWFloatService extends Service {

	View view;
	ImageView iv;
	private float x;
	private float y;
	/**
	 * Raw screen point of ACTION_DOWN. Later points are compared with it to tell a drag (over 10
	 * px) from a tap (under 5 px), and it is reset to 0 on ACTION_UP.
	 */
	private float float_x,float_y;	//记录浮点位移
	/**
	 * Touch point inside the view at ACTION_DOWN. It is subtracted from raw coordinates so the
	 * icon keeps the same spot under the finger while dragged.
	 */
	private float mTouchStartX;
	private float mTouchStartY;
	/**
	 * Static handle to the running instance, set in onCreate and cleared in onDestroy.
	 */
	public static  DWFloatService fs = null;
	WindowManager wm=null;
	WindowManager.LayoutParams wmParams=null;
	boolean but_time_tf = false;
	Thread th_time;
	int but_time = 0;
	//空位记录
	public static int record_x = 0;
	public static int record_y = 0;
	/**
	 * Shared layout of the icon. transparentFloat sets negative margins on it and touch moves
	 * reset them.
	 */
	RelativeLayout.LayoutParams lp1;	//画出圆形的布局
	int move_num = 0;	//移动次数
	Thread th_time_float;
	volatile boolean th_time_float_tf = true;
	/**
	 * Seconds counted by the dim thread. ACTION_MOVE and every reposition set it back to 0, which
	 * restarts the three-second wait.
	 */
	int but_time_float = 0;		//隐藏浮点
	public static boolean is_open_float_web = false;	//是否打开浮点web
	int state;
	@Override
	public void onCreate() {
		super.onCreate();
		fs = this;
		startFloatView();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	/**
	 * Resource ids are resolved through DWActivity.activity, so that activity must already be set.
	 * Any exception is swallowed and no window is shown. For example, a portrait heightPixels of
	 * 1920 gives an icon 134 px square.
	 */
	public void startFloatView(){
		try {
			LayoutInflater inflater = LayoutInflater.from(this);
			view = inflater.inflate(DWResId.getResId(DWActivity.activity, "layout", "dw_float_win"), null);
			
			iv=((ImageView)view.findViewById(DWResId.getResId(DWActivity.activity, "id", "img1")));
			iv.setImageResource(DWResId.getResId(DWActivity.activity, "drawable", "dw_float_win"));
			//创建圆形的布局
			lp1 = new RelativeLayout.LayoutParams(iv.getLayoutParams());
			if (getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT) {	//竖屏
				lp1.width = (int)(DWActivity.m_dm.heightPixels * 0.07);
			}else{
				lp1.width = (int)(DWActivity.m_dm.widthPixels * 0.07);
			}
		    lp1.height = lp1.width;	//等高
			iv.setLayoutParams(lp1);
			createView();
		} catch (Exception e) {}
	}

	private void createView() {
		wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST);
		//设置window type
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		//设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作)
		wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		//调整悬浮窗口至左上角
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		//以屏幕左上角为原点，设置x、y初始值
		if (DWFloatService.record_y!=0) {
			wmParams.x = record_x;
			wmParams.y = record_y;
		}else{
			wmParams.x = 0;
			wmParams.y = DWActivity.m_dm.heightPixels - 150;
		}
		//设置悬浮窗口长宽数据
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.format = PixelFormat.RGBA_8888;
		wm.addView(view, wmParams);
		//浮动窗口按钮
		view.setOnTouchListener(new RelativeLayout.OnTouchListener(){
			// DOWN starts the press timer and records start points. MOVE drags the window. UP
			// snaps it to an edge and, if the finger barely moved, handles a tap.
			public boolean onTouch(View vv, MotionEvent event) {
				x = event.getRawX();
				y = event.getRawY() - 0; //25 系统状态栏的高度
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					times();
					state = 0;
					mTouchStartX = event.getX();
					mTouchStartY = event.getY();
					float_x = event.getRawX();
					float_y = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					but_time_float = 0;	//开始计时
					if (((Math.abs(float_x-event.getRawX())>10 || Math.abs(float_y-event.getRawY())>10 ))) {	//有位差就可以透明显示
						iv.setAlpha(1f);
						iv.setRotation(0);
					}
					lp1.setMargins(0, 0, 0, 0);
					iv.setLayoutParams(lp1);
					move_num++;
					// Every tenth MOVE event stops the press timer, and the counter restarts.
					if (move_num == 10) {
						move_num = 0;
						stop_times();
					}
					state = 2;
					updateViewPosition(false);
					break;
				case MotionEvent.ACTION_UP:
					move_num = 0;
					stop_times();
					state = 1;
					updateViewPosition(true);
					
					if (Math.abs(float_x-event.getRawX())<5 && Math.abs(float_y-event.getRawY())<5) {	//无位差认为是点击按钮
						// A tap on the fully shown icon opens the web page, which stops this
						// service through closeFloat. A tap on the dimmed icon only restores it.
						if (iv.getAlpha()==1) {
							showFloatWeb();
						}else{
							transparentFloat(true);
						}
					}
					mTouchStartX=mTouchStartY = 0;
					float_x=float_y = 0;
					break;
				}
				return true;
			}
		});
		// The alpha starts at 1, so this call takes the dimming branch and tucks the icon away as
		// soon as it appears.
		transparentFloat(false);
	}

	//关闭浮点web
	public static void closeFloatWeb(){
		if (is_open_float_web) {
			is_open_float_web = false;
			showFloat();
		}
	}

	//显示浮点web
	public static void showFloatWeb(){
		if (!is_open_float_web) {
			is_open_float_web = true;
			closeFloat();
		}
	}
	
	//关闭浮点按钮
	public static void closeFloat(){
		if (DWActivity.activity==null) {
			return;
		}
		if (DWActivity.is_open_float_service) {
			DWActivity.activity.stopService(DWActivity.float_service);
			DWActivity.is_open_float_service = false;
		}
	}
	//显示浮点按钮
	public static void showFloat(){
		if (!DWUtil.is_float.equals("1")) {
			return;
		}
		if (DWActivity.activity==null) {
			return;
		}
		if (!DWActivity.is_open_float_service) {
			DWActivity.activity.startService(DWActivity.float_service);
			DWActivity.is_open_float_service = true;
		}
	}
	
	//停表
	public void stop_times(){
		if (th_time != null) {
			but_time = 0;
			th_time = null;
			but_time_tf = false;
		}
	}
	//开表
	public void times(){
		but_time_tf = true;
		th_time = new Thread(new Runnable() {
			public void run() {
				while (true) {
					if (!but_time_tf) {
						break;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					but_time++;
					if (but_time >= 10) {
						but_time_tf = false;
						th_time = null;
						but_time = 0;
						break;
					}
				}
			}
		});
		th_time.start();
	}

	public void onStart(Intent intent, int startId) {
		Log.d("DWFloatService", "onStart");
		super.onStart(intent, startId);
	}

	public void onDestroy() {
		stop_times();
		th_time_float_tf = false;	// the dim thread stops without touching the removed view
		if (wm != null && view != null && view.getParent() != null) {	// not added when start-up failed
			wm.removeView(view);	// 在程序退出(Destroy）时移除悬浮窗口
		}
		fs = null;
		super.onDestroy();
	}

	
	/**
	 * The string must be a decimal resource id. Integer.parseInt throws NumberFormatException for
	 * anything else.
	 */
	public void changeImage(String img_id){
		iv.setImageResource(Integer.parseInt(img_id));
	}
	
	
    /**
     * Places the window's top-left at the raw point minus the grab offset. For example, raw x 300
     * with a grab offset of 20 gives x 280.
     */
    private void updateViewPosition(boolean snapToEdge) {
        //更新浮动窗口位置参数
        wmParams.x=(int) (x-mTouchStartX);
        wmParams.y=(int) (y-mTouchStartY);
        wm.updateViewLayout(view, wmParams);  //刷新显示
        but_time_float = 0;	//开始计时
        if (snapToEdge) {
            //横向靠边
            int screenWidth = wm.getDefaultDisplay().getWidth();
            // Snaps to the nearer edge. On a 1080 px wide screen, x 500 becomes 0 and x 600
            // becomes 1080.
            if (wmParams.x <= screenWidth / 2)
                wmParams.x = 0;
            else
                wmParams.x = screenWidth;
            transparentFloatTimes();
            wm.updateViewLayout(view, wmParams);
            record_x = wmParams.x;
            record_y = wmParams.y;
        }
    }
	
    /**
     * At most one dim thread runs at a time. After three one-second ticks with no reset, it calls
     * transparentFloat(false) and clears its handle so a later call can start a new one.
     */
    public void transparentFloatTimes(){
    	if (th_time_float != null) {
			return;
		}
    	th_time_float_tf = true;
    	th_time_float = new Thread(new Runnable() {
			public void run() {
				while (th_time_float_tf) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					but_time_float++;
					if (but_time_float >= 3 && th_time_float_tf) {	//3 秒后
						th_time_float_tf = false;
						th_time_float = null;
						but_time_float = 0;
						transparentFloat(false);
						break;
					}
				}
			}
		});
    	th_time_float.start();
    }
    
	/**
	 * Posted to the activity's UI thread because the dim thread calls it. It dims only when alpha
	 * is 1 and is_show_tf is false; every other call fully restores the icon.
	 */
	public void transparentFloat(final boolean is_show_tf){
		DWActivity.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (iv.getAlpha()==1 && !is_show_tf) {	//透明浮点按钮
					iv.setAlpha(0.7f);
					
	            	int screenWidth = wm.getDefaultDisplay().getWidth();
	                if (wmParams.x <= screenWidth / 2){
	                	// A negative margin of half the width, e.g. -63 for a 126 px icon, pushes
	                	// half the icon past the left edge. The 180° rotation turns it to face
	                	// inward.
	                	lp1.setMargins(-lp1.width/2, 0, 0, 0);
	                	iv.setLayoutParams(lp1);
	                	iv.setRotation(180);
	                }else{
	                	lp1.setMargins(0, 0, -lp1.width/2, 0);
	                	iv.setLayoutParams(lp1);
	                }
				}else{	//显示
					iv.setAlpha(1f);
					iv.setRotation(0);
					lp1.setMargins(0, 0, 0, 0);
                	iv.setLayoutParams(lp1);
				}
			}
		});
	}

	
}
