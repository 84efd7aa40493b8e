/*
 * Screen for binding a phone number to the current user. Get-code validates the number, asks for a
 * code and locks the button through a 60-second countdown. Submit validates the number and code,
 * sends the binding request and shows a wait dialog without a cancel button; the base class closes
 * that dialog before the reply arrives here. Success, or closing the screen, reports SUCCEED to
 * the login callback and finishes the activity. Only the binding reply is handled.
 */
package com.example.dwsdk.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.dwsdk.activity.DWApi;
import com.example.dwsdk.activity.DWLoginCallback;
import com.example.dwsdk.comm.DWResId;
import com.example.dwsdk.comm.DWUserObj;
import com.example.dwsdk.comm.DWUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a phone number to DWUserObj.s_curUserName. Request type REQUEST_TYPE_CODE asks for a code
 * and REQUEST_TYPE_UPDATE submits the binding.
 */
public class DWBindMobileView extends DWBaseFragment {

	protected EditText dw_et_phone = null, dw_et_find_pas_code = null;

	protected Button dw_bt_phone_code = null;

	 private CountDownTimer count_timer = null;

	  /**
	   * Countdown length in seconds before a new code can be requested.
	   */
	  private int timer_num = 60;

	  /**
	   * True while the countdown runs and the get-code button is locked.
	   */
	  public Boolean in_code = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(DWResId.getResId(getActivity(), "layout", "dw_binding_mobile_view"), container, false);
			regClickListener(view, DWResId.getResId(getActivity(), "id", "dw_btn_close"));
			regClickListener(view, DWResId.getResId(getActivity(), "id", "dw_bt_phone_code"));
			regClickListener(view, DWResId.getResId(getActivity(), "id", "dw_btn_do_submit"));
			dw_et_phone = (EditText) view.findViewById(DWResId.getResId(getActivity(), "id", "dw_et_phone"));
			dw_et_find_pas_code = (EditText) view.findViewById(DWResId.getResId(getActivity(), "id", "dw_et_find_pas_code"));
			dw_bt_phone_code = (Button) view.findViewById(DWResId.getResId(getActivity(), "id", "dw_bt_phone_code"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	
	
	@Override
	public void onClick(View view) {
		try {
			int viewId = view.getId();
			if (viewId == DWResId.getResId(getActivity(), "id", "dw_btn_close")) {
				// Closing without binding still reports SUCCEED and ends the activity.
				DWApi.loginCallback(DWLoginCallback.SUCCEED, "succeed");
				getActivity().finish();
			} else if (viewId == DWResId.getResId(getActivity(), "id", "dw_bt_phone_code")) {
				 onSendCode();
			} else if (viewId == DWResId.getResId(getActivity(), "id", "dw_btn_do_submit")) {
				 onReqBindPhone();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	  public void onSendCode()
	  {
	    String phoneNum = this.dw_et_phone.getText().toString();
	    // The fixed string "1234567" is passed as the password argument. If the check fails,
	    // nothing is sent.
	    if (!DWUtil.checkPhoneNameAndPassword(getActivity(), phoneNum, "1234567"))
	    {
	      return;
	    }
	    String url = DWUtil.getCodeUrl(getActivity(), DWUserObj.s_curUserName, phoneNum, DWUtil.CODE_TYPE_BIND_PHONE);
	    DWUtil.logs("register code:" + url);
	    httpRequest(DWUtil.REQUEST_TYPE_CODE, url);
	    // The button locks as soon as the request is sent, without waiting for the reply.
	    onGetPhoneCode(true);
	  }

	  /**
	   * The parameter shadows the field. true disables and greys the button and starts the
	   * countdown; false re-enables it in the main colour.
	   */
	  public void onGetPhoneCode(Boolean in_code)
	  {
	    this.in_code = in_code;
	    if (this.in_code) {
	      this.dw_bt_phone_code.setEnabled(false);
	      this.dw_bt_phone_code.setBackgroundColor(getResources().getColor(DWResId.getResId(getActivity(), "color", "dw_gray_color")));
	      codeCountdown();
	    } else {
	      this.dw_bt_phone_code.setEnabled(true);
	      this.dw_bt_phone_code.setBackgroundColor(getResources().getColor(DWResId.getResId(getActivity(), "color", "dw_main_color")));
	    }
	  }

	  public void codeCountdown() {
	    cancelTimer();
	    // Any earlier timer is cancelled first, so only one runs. Ticks show whole seconds left,
	    // rounded down, e.g. 59400 ms shows "（59）".
	    this.count_timer = new CountDownTimer(this.timer_num * 1000, 1000L)
	    {
	      public void onTick(long millisUntilFinished) {
	        dw_bt_phone_code.setText("（" + millisUntilFinished / 1000L + "）");
	      }

	      public void onFinish()
	      {
	        dw_bt_phone_code.setText(getResources().getString(DWResId.getResId(getActivity(), "string", "dwlogin_get_code")));
	        onGetPhoneCode(false);
	      } } .start();
	  }

	  public void cancelTimer() {
	    if (this.count_timer != null) {
	      this.count_timer.cancel();
	      this.count_timer = null;
	    }
	  }

	  public void onReqBindPhone()
	  {
	    String phoneNum = this.dw_et_phone.getText().toString();
	    String code = this.dw_et_find_pas_code.getText().toString();
	    if ((DWUtil.checkPhoneNameAndPassword(getActivity(), phoneNum, "1234567")) && (DWUtil.checkCode(getActivity(), code)))
	    {
	      String url = DWUtil.getBindingMobile(getActivity(), DWUserObj.s_curUserName, phoneNum, code);
	      DWUtil.logs("bind phone :" + url);
	      httpRequest(DWUtil.REQUEST_TYPE_UPDATE, url);
	      // A null button text means the dialog has no cancel button, so it waits for the reply.
	      createWaitDialog("正在绑定中...", null);
	    }
	  }

	  public void httpCallback(int requestType, int resultCode, String response)
	  {
	    if (DWUtil.isDebug()) {
	      // REQUEST_TYPE_UPDATE is logged as "update"; other types are logged by number.
	      DWUtil.logs(String.format("requestType:%s, resultCode:%d, resultStr:%s", requestType == DWUtil.REQUEST_TYPE_UPDATE ? "update" : "" + requestType, resultCode, response));
	    }
	    try
	    {
	      // Only REQUEST_TYPE_UPDATE replies are handled; the code reply is ignored. A reply that is not JSON
	      // or lacks "ret", and non-zero codes other than -1 to -6, show the generic failure
	      // toast.
	      if (requestType == DWUtil.REQUEST_TYPE_UPDATE) {
	        JSONObject json_all = new JSONObject(response);
	        // getInt throws JSONException when "ret" is missing, and the catch below shows the
	        // failure toast.
	        int ret = json_all.getInt("ret");
	        if (ret == 0) {
	          DWUtil.showToast(getActivity(), "绑定成功", Toast.LENGTH_SHORT);
	          DWApi.loginCallback(DWLoginCallback.SUCCEED, "succeed");
	          getActivity().finish();
	        }else if (-1 == ret) {
	          DWUtil.showToast(getActivity(), "账号不存在", Toast.LENGTH_SHORT);
	        }else if (-2 == ret) {
	          DWUtil.showToast(getActivity(), "app_id 不存在", Toast.LENGTH_SHORT);
	        }else if (-3 == ret) {
	          DWUtil.showToast(getActivity(), "sign 错误", Toast.LENGTH_SHORT);
	        }else if (-4 == ret) {
	          DWUtil.showToast(getActivity(), "token 错误", Toast.LENGTH_SHORT);
	        }else if (-5 == ret){
	        	DWUtil.showToast(getActivity(), "该帐号已经绑定了手机号", Toast.LENGTH_SHORT);
	        }else if (-6 == ret) {
	          DWUtil.showToast(getActivity(), "验证码错误", Toast.LENGTH_SHORT);
	        }else {
	        	DWUtil.showToast(getActivity(), "绑定失败", Toast.LENGTH_SHORT);
	        }
	      }
	    } catch (JSONException e) {
	      e.printStackTrace();
	      DWUtil.showToast(getActivity(), "绑定失败", Toast.LENGTH_SHORT);
	    }
	  }

	@Override
	public void onDestroy() {
		// Cancelling stops onFinish, which reads resources through the fragment, from running
		// after the fragment is gone.
		cancelTimer();
		super.onDestroy();
	}

}
