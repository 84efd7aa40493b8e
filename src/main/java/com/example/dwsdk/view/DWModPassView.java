/*
 * Implements a password-change form as a fragment. onCreateView prefills the account and old
 * password from the first stored user entry. onSubmit validates the input locally and issues an
 * update request with a wait dialog. httpCallback reads the reply's "ret" code. On success it
 * stores the account name and new password in DWUserObj's static fields and moves to DWLoginView.
 * Other codes are mapped to toasts.
 */
package com.example.dwsdk.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.example.dwsdk.comm.DWResId;
import com.example.dwsdk.comm.DWUserObj;
import com.example.dwsdk.comm.DWUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DWModPassView extends DWBaseFragment {

    private EditText dw_et_account;
    private EditText dw_et_old_password;
    private EditText dw_et_new_password;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View root_view = null;
        try {
            root_view = inflater.inflate(DWResId.getResId(getActivity(), "layout", "dw_modify_password_view"), container, false);

            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_btn_back"));
            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_btn_do_submit"));

            dw_et_account = root_view.findViewById(DWResId.getResId(getActivity(), "id", "dw_et_account"));
            dw_et_old_password = root_view.findViewById(DWResId.getResId(getActivity(), "id", "dw_et_old_password"));
            dw_et_new_password = root_view.findViewById(DWResId.getResId(getActivity(), "id", "dw_et_new_password"));

            // Only index 0 is used to prefill the fields. An empty list leaves the fields blank
            // for the user to fill in.
            List<DWUserObj> dwUserObjList = DWUtil.getInstance().getUserDataList(getActivity());
            if(dwUserObjList.size() > 0) {
                DWUserObj dwUserObj = dwUserObjList.get(0);
                dw_et_account.setText(dwUserObj.userName);
                dw_et_old_password.setText(dwUserObj.GetSrcPassword());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return  root_view;
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == DWResId.getResId(getActivity(), "id", "dw_btn_do_submit")) {
                onSubmit();
            }else if(id == DWResId.getResId(getActivity(), "id", "dw_btn_back")) {
                // Back returns to the account-login screen DWLoginView2.
                replaceFragment(DWResId.getResId(getActivity(), "id", "dw_login_activity"), new DWLoginView2());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onSubmit(){
        String account_name = dw_et_account.getText().toString();
        String account_old_pass = dw_et_old_password.getText().toString();
        String account_new_pass = dw_et_new_password.getText().toString();

        // The checks run in order: name and old password first, then the equality test, then the
        // rules for the new password. Any failure stops before a request is sent.
        if (!DWUtil.checkNameAndPassword(getActivity(), account_name, account_old_pass)) {
            return;
        }

        // The comparison is exact and case-sensitive, so "abc" and "ABC" count as different
        // passwords.
        if (account_old_pass.equals(account_new_pass)) {
            DWUtil.showToast(getActivity(), "新密码不能和旧密码相同！", Toast.LENGTH_SHORT);
            return;
        }

        if (!DWUtil.checkPassword(getActivity(), account_new_pass)) {
            return;
        }

        // The empty last argument is passed because no verification code is used for this change.
        String url = DWUtil.getModifyUrl(getActivity(), account_name, account_old_pass, account_new_pass, "");
        DWUtil.logs("modify password:" + account_name);
        httpRequest(DWUtil.REQUEST_TYPE_UPDATE, url);
        createWaitDialog("修改密码中...", "");
    }

    @Override
    public void httpCallback(int action, int ret_code, String result) {
        if (DWUtil.isDebug()) {
            String actionStr = "" + action;
            if (action == DWUtil.REQUEST_TYPE_UPDATE) {
                actionStr = "update";
            }
            DWUtil.logs(String.format("requestType:%s, resultCode:%d, resultStr:%s", actionStr, ret_code, result));
        }

        // 修改密码请求
        if (action == DWUtil.REQUEST_TYPE_UPDATE) {
            // A non-zero ret_code is shown with the raw result appended, and JSON parsing is
            // skipped.
            if (ret_code != 0) {
                DWUtil.showToast(getActivity(), "修改密码失败" + result, Toast.LENGTH_SHORT);
                return;
            }

            try {
                JSONObject job = new JSONObject(result);
                // If "ret" is missing or not numeric, a JSONException is thrown and the catch
                // shows the generic failure toast.
                int ret = job.getInt("ret");
                if (ret == 0) {
                    // Name and password are read from the fields when the reply arrives, not kept
                    // from onSubmit. Edits made while the request is waiting end up in the stored
                    // values.
                    DWUserObj.s_account_update_name = dw_et_account.getText().toString();
                    DWUserObj.s_account_update_pass = dw_et_new_password.getText().toString();

                    DWUtil.showToast(getActivity(), "修改密码成功！", Toast.LENGTH_SHORT);
                    replaceFragment(DWResId.getResId(getActivity(), "id", "dw_login_activity"), new DWLoginView());
                } else if (-1 == ret) {
                    DWUtil.showToast(getActivity(), "账号不存在", Toast.LENGTH_SHORT);
                } else if (-2 == ret) {
                    DWUtil.showToast(getActivity(), "app_id 不存在", Toast.LENGTH_SHORT);
                } else if (-3 == ret) {
                    DWUtil.showToast(getActivity(), "sign 错误", Toast.LENGTH_SHORT);
                }  else if (-7 == ret) {
                    DWUtil.showToast(getActivity(), "原密码错误", Toast.LENGTH_SHORT);
                } else {
                    // Any unlisted code falls here. Unlike the other screens, it does not show the
                    // server "msg".
                    DWUtil.showToast(getActivity(), "修改密码失败:", Toast.LENGTH_SHORT);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                DWUtil.showToast(getActivity(), "修改密码失败", Toast.LENGTH_SHORT);
            }
        }
    }
}
