/*
 * Base fragment for the SDK screens. It keeps at most one pending HTTP request and a full-screen
 * wait dialog. httpRequest drops any earlier request, then wraps the reply so the dialog can be
 * closed before the overridable httpCallback runs. Cancelling from the dialog or destroying the
 * fragment drops the pending request.
 */
package com.example.dwsdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.dwsdk.comm.DWHttpHelper;
import com.example.dwsdk.comm.DWResId;
import com.example.dwsdk.comm.DWUtil;

public class DWBaseFragment extends Fragment implements View.OnClickListener {

	protected Dialog m_waitDialog = null; // 等待对话框
	protected TextView m_waitDescText = null;

	/**
	 * When true, the reply wrapper dismisses the wait dialog before subclass handling runs.
	 */
	protected boolean m_isAutoCloseWait = true; // 请求到回调之前将对话框隐藏
	/**
	 * The single pending request. It is set to null on reply, on cancel from the dialog, or on
	 * destroy.
	 */
	protected DWUtil.HttpCallback m_httpCallback = null;

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		clearWaitDialog();
		m_waitDialog = null;
		m_waitDescText = null;

		if (m_httpCallback != null) {
			DWHttpHelper.disconnect(m_httpCallback);
			m_httpCallback = null;
		}
		super.onDestroy();
	}

	public FragmentTransaction beginTransaction() {
		return getActivity().getFragmentManager().beginTransaction();
	}

	public void replaceFragment(int layout_id, Fragment fragment) {
		// Every replaced fragment gets the same tag, "flag".
		this.beginTransaction().replace(layout_id, fragment, "flag").commit();
	}

	public void regClickListener(View view, int viewId) {
		view.findViewById(viewId).setOnClickListener(this);
	}

	// 设置翻键盘事件
	public boolean onReturn() {
		return false;
	}

	public void httpRequest(final int requestType, final String urlStr) {
		if (m_httpCallback != null) { // 断网
			DWHttpHelper.disconnect(m_httpCallback);
		}
		m_httpCallback = new DWUtil.HttpCallback() {
			@Override
			public void httpCallback(final int requestType, final int resultCode, final String resultStr) {
				// Cleared first so that a subclass starting another request from httpCallback does
				// not disconnect this finished one.
				m_httpCallback = null;

				try {
					if (m_isAutoCloseWait) {
						clearWaitDialog();
					}

					// Exceptions thrown by the subclass handler are caught and printed, not passed
					// back to the HTTP caller.
					DWBaseFragment.this.httpCallback(requestType, resultCode, resultStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		DWUtil.httpGet(requestType, urlStr, m_httpCallback);
	}

	/**
	 * Hook for subclasses to handle replies. The default only logs.
	 */
	public void httpCallback(final int requestType, final int resultCode, final String response) {
		Log.i("dwsdk", "aaaabbb");
	}

	// 添加等待提示框
	public void createWaitDialog(String desc, String btn_text) {
		clearWaitDialog();

		// 全屏显示
		m_waitDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(DWResId.getResId(getActivity(), "layout", "dw_wait_view"), null);

		m_waitDescText = (TextView) contentView.findViewById(DWResId.getResId(getActivity(), "id", "dw_wait_title"));
		if (desc != null && !desc.equals("")) {
			m_waitDescText.setText(desc);
		} else {
			m_waitDescText.setText(DWResId.getResId(getActivity(), "string", "dwwait_desc"));
		}

		Button cancelBtn = (Button) contentView.findViewById(DWResId.getResId(getActivity(), "id", "dw_btn_wait_cancel"));
		if (btn_text == null) {
			cancelBtn.setVisibility(View.GONE);
		} else {
			cancelBtn.setVisibility(View.VISIBLE);
			if (!btn_text.equals("")) {
				cancelBtn.setText(btn_text);
			} else {
				cancelBtn.setText(DWResId.getResId(getActivity(), "string", "dwwait_btn_text"));
			}

			cancelBtn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearWaitDialog();

					// If a subclass handles the click and returns true, the pending request is
					// kept. Otherwise it is disconnected.
					if (!onClickWaitDialog(v)) {
						if (m_httpCallback != null) {
							DWHttpHelper.disconnect(m_httpCallback);
							m_httpCallback = null;
						}
					}
				}
			});
		}

		m_waitDialog.setContentView(contentView);
		// Not cancelable, so the back key cannot dismiss it; only the button or clearWaitDialog
		// can.
		m_waitDialog.setCancelable(false);
		m_waitDialog.show();
	}

	public boolean onClickWaitDialog(View view) {
		return false;
	}

	/**
	 * Calling it again does nothing, so it is called freely before creating a dialog and on every
	 * reply.
	 */
	public void clearWaitDialog() {
		if (m_waitDialog != null) {
			m_waitDescText = null;
			m_waitDialog.dismiss();
			m_waitDialog = null;
		}
	}
}
