/*
 * Runs the password-recovery form: the user enters an account, requests a verification code, then
 * submits the code with a new password. onClick sends each button to onSendCode or
 * onReqFindPassWord. Both send a request through the base fragment's httpRequest, tagged with a
 * request type, and httpCallback splits the replies by that type. Sending a code disables the code
 * button at once. A good reply starts a countdown that enables it again when it ends, and any
 * failure enables it right away. After a successful reset, the returned account name and the typed
 * password are left in DWUserObj static fields, and DWLoginView is shown, which fills its inputs
 * from them.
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

import com.example.dwsdk.comm.DWResId;
import com.example.dwsdk.comm.DWUserObj;
import com.example.dwsdk.comm.DWUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc:   找回密码
 */
public class DWFindPasswordView extends DWBaseFragment {

	// 帐号
	protected EditText dw_et_account = null;

	// 验证码
	protected EditText dw_et_find_pas_code = null;

	// 密码
	protected EditText dw_et_password = null;

	// 获取验证码按钮
	protected Button dw_bt_phone_code = null;

	// 倒计时
	private CountDownTimer count_timer = null;

	// 倒计时秒数
	private int timer_num = 60;

	/**
	 * True from the moment a code request is sent until the countdown ends or the request fails;
	 * it always matches the disabled state of dw_bt_phone_code.
	 */
	public Boolean in_code = false; // 是否在获取验证码


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// If inflating or looking up views throws, the exception is only printed, so the method
		// can return null.
		View root_view = null;
		try {
			// Layouts, ids, colors and strings are resolved by name at runtime through DWResId,
			// not through compiled R constants.
			int layout_id = DWResId.getResId(getActivity(), "layout", "dw_find_password_view");
			root_view = inflater.inflate(layout_id, container, false);
			regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_btn_do_submit"));
			regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_btn_back"));
			regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_bt_phone_code"));

			// 初始化控件
			dw_et_account = (EditText) root_view.findViewById(DWResId.getResId(getActivity(), "id", "dw_et_account"));
			dw_et_find_pas_code = (EditText) root_view.findViewById(DWResId.getResId(getActivity(), "id", "dw_et_find_pas_code"));
			dw_et_password = (EditText) root_view.findViewById(DWResId.getResId(getActivity(), "id", "dw_et_password"));
			dw_bt_phone_code = (Button) root_view.findViewById(DWResId.getResId(getActivity(), "id", "dw_bt_phone_code"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return root_view;
	}

	@Override
	public void onClick(View v) {
		try {
			// Each branch resolves its id by name again on every click and compares it with the
			// clicked view's id.
			int id = v.getId();
			if (id == DWResId.getResId(getActivity(), "id", "dw_btn_back")) {
				// 返回
				replaceFragment(DWResId.getResId(getActivity(), "id", "dw_login_activity"), new DWLoginView2());

			} else if (id == DWResId.getResId(getActivity(), "id", "dw_bt_phone_code")) {
				// 触发获取验证码
				onSendCode();

			} else if (id == DWResId.getResId(getActivity(), "id", "dw_btn_do_submit")) {
				// 提交修改密码
				onReqFindPassWord();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 获取验证码
	public void onSendCode() {
		String name = dw_et_account.getText().toString();
		if (!DWUtil.checkName(getActivity(), name))
			return;

		// The account name is passed as both of the first two string arguments.
		String url = DWUtil.getCodeUrl(getActivity(), name, name, DWUtil.CODE_TYPE_FIND_PASSWORD);
		DWUtil.logs("register code:" + url);

		// 发送验证码请求
		httpRequest(DWUtil.REQUEST_TYPE_CODE, url);
		// The button is disabled before the reply arrives, so repeated taps cannot send more
		// requests; httpCallback enables it again on any failure.
		onGetPhoneCode(true);
	}

	public void onGetPhoneCode(Boolean state) {
		in_code = state;
		if (in_code) {
			// 禁用验证码
			dw_bt_phone_code.setBackgroundColor(getResources().getColor(DWResId.getResId(getActivity(), "color", "dw_gray_color")));
			dw_bt_phone_code.setEnabled(false);

		} else {
			// 启用验证码
			dw_bt_phone_code.setBackgroundColor(getResources().getColor(DWResId.getResId(getActivity(), "color", "dw_main_color")));
			dw_bt_phone_code.setEnabled(true);

		}
	}

	public void codeCountdown() {
		// Cancelling first keeps an older countdown from running alongside the new one and writing
		// to the same button.
		cancelTimer();

		// With timer_num at 60 this runs for 60000 ms and ticks every 1000 ms; for example, a tick
		// with 59990 ms left shows "(59)" because of integer division.
		count_timer = new CountDownTimer(timer_num * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				dw_bt_phone_code.setText("(" + millisUntilFinished / 1000 + ")");
			}

			@Override
			public void onFinish() {
				dw_bt_phone_code.setText(getResources().getString(DWResId.getResId(getActivity(), "string", "dwlogin_get_code")));
				// Only here, after the full countdown, does a successful send make the button
				// usable again.
				onGetPhoneCode(false);
			}
		}.start();
	}

	public void cancelTimer() {
		if (count_timer != null) {
			// 销毁timer
			count_timer.cancel();
			// Clearing the reference means a later cancelTimer or onDestroy does nothing.
			count_timer = null;
		}
	}

	// 忘记密码 提交
	public void onReqFindPassWord() {
		String newName = dw_et_account.getText().toString();
		String newPassword = dw_et_password.getText().toString();
		String code = dw_et_find_pas_code.getText().toString();

		// The code is checked before the name and password, so an empty or invalid code is
		// reported first.
		if (!DWUtil.checkCode(getActivity(), code))
			return;

		if (!DWUtil.checkNameAndPassword(getActivity(), newName, newPassword))
			return;

		// The single password field fills both password arguments, so no separate confirmation is
		// read.
		String url = DWUtil.getModifyUrl(getActivity(), newName, newPassword, newPassword, code);
		DWUtil.logs("find password :" + newName);
		// 修改密码请求
		httpRequest(DWUtil.REQUEST_TYPE_UPDATE, url);

		createWaitDialog("修改中...", null);
	}


	@Override
	public void httpCallback(int requestType, int resultCode, String resultStr) {
		if (DWUtil.isDebug()) {
			// Request types other than the two known ones are logged by their number.
			String type = "" + requestType;
			if (requestType == DWUtil.REQUEST_TYPE_CODE)
				type = "send_code";
			else if (requestType == DWUtil.REQUEST_TYPE_UPDATE)
				type = "update";
			DWUtil.logs(String.format("requestType:%s, resultCode:%d, resultStr:%s", type, resultCode, resultStr));
		}

		if (requestType == DWUtil.REQUEST_TYPE_CODE) {
			// A non-zero resultCode is handled before any JSON parsing, and the button is enabled
			// again.
			if (resultCode != 0) {
				DWUtil.showToast(getActivity(), "发送验证码失败 " + resultStr, Toast.LENGTH_SHORT);
				onGetPhoneCode(false);
				return;
			}

			try {
				JSONObject res_obj = new JSONObject(resultStr);
				int code = res_obj.getInt("ret");
				// ret 0 starts the countdown, -3 shows a no-bound-phone message, and any other
				// value shows a generic failure.
				if (code == 0) {
					// 成功
					codeCountdown();
				} else if (-3 == code) {
					DWUtil.showToast(getActivity(), "此账号没有绑定手机号，请联系客服", Toast.LENGTH_SHORT);
				} else {
					DWUtil.showToast(getActivity(), "发送验证码失败", Toast.LENGTH_SHORT);
				}

				// Any non-zero ret enables the button again, because no countdown was started.
				if (code != 0) {
					onGetPhoneCode(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DWUtil.showToast(getActivity(), "发送验证码失败", Toast.LENGTH_SHORT);
				onGetPhoneCode(false);
			}

		} else if (requestType == DWUtil.REQUEST_TYPE_UPDATE) {
			// A failed update only shows a toast; the form stays as it is for another try.
			if (resultCode != 0) {
				DWUtil.showToast(getActivity(), "找回密码失败" + resultStr, Toast.LENGTH_SHORT);
				return;
			}

			try {
				JSONObject res_obj = new JSONObject(resultStr);
				int code = res_obj.getInt("ret");
				if (code == 0) {
					// 成功
					JSONObject data = res_obj.getJSONObject("data");
					// If user_name is absent, the reply is only logged; no toast is shown and the
					// screen does not change.
					if (!data.has("user_name")) {
						DWUtil.logc("findpasswodrd callback data user_name empty!");
						return;
					}

					// These static fields pass the result to DWLoginView, whose onCreateView fills
					// its inputs from them and then clears them.
					DWUserObj.s_account_update_name = data.getString("user_name");
					// The password is read from the input when the reply arrives, not from the
					// value sent in the request.
					DWUserObj.s_account_update_pass = dw_et_password.getText().toString();

					DWUtil.showToast(getActivity(), "找回密码成功", Toast.LENGTH_SHORT);
					replaceFragment(DWResId.getResId(getActivity(), "id", "dw_login_activity"), new DWLoginView());

				} else if (-1 == code) {
					DWUtil.showToast(getActivity(), "账号不存在", Toast.LENGTH_SHORT);

				} else if (-2 == code) {
					DWUtil.showToast(getActivity(), "app_id 不存在", Toast.LENGTH_SHORT);

				} else if (-3 == code) {
					DWUtil.showToast(getActivity(), "sign 错误", Toast.LENGTH_SHORT);

				} else if (-8 == code) {
					DWUtil.showToast(getActivity(), "没有绑定手机", Toast.LENGTH_SHORT);

				} else if (-9 == code) {
					DWUtil.showToast(getActivity(), "验证码错误", Toast.LENGTH_SHORT);

				} else {
					DWUtil.showToast(getActivity(), "找回密码失败", Toast.LENGTH_SHORT);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				DWUtil.showToast(getActivity(), "找回密码失败", Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onDestroy() {
		// The timer is cancelled before super.onDestroy so later ticks do not update a button
		// whose fragment has been destroyed.
		cancelTimer();// 销毁timer
		super.onDestroy();
	}
}
