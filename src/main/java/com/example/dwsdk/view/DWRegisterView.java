/*
 * Implements username-and-password registration as a fragment. onRegister validates both fields,
 * sends a register request and shows a wait dialog. httpCallback handles only the register type. A
 * transport failure or an error "ret" code shows a toast. On success it stores the name and
 * password in DWUserObj's static fields and moves to DWLoginView. Back goes to DWLoginView2.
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

import org.json.JSONException;
import org.json.JSONObject;

public class DWRegisterView extends DWBaseFragment{

    protected EditText m_editUser;
    protected EditText m_editPassword;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View root_view = null;
        try {
            // The layout and ids are looked up by name through DWResId, so they must exist under
            // exactly these names.
            root_view = inflater.inflate(DWResId.getResId(getActivity(), "layout", "dw_register_view"), container, false);

            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_btn_back"));
            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_btn_do_register"));

            m_editUser = (EditText) root_view.findViewById(DWResId.getResId(getActivity(), "id", "dw_et_account"));
            m_editPassword = (EditText) root_view.findViewById(DWResId.getResId(getActivity(), "id", "dw_et_password"));

        }catch (Exception e){
            e.printStackTrace();
        }

        return  root_view;
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if(id == DWResId.getResId(getActivity(), "id", "dw_btn_back")){
                // Back always goes to DWLoginView2, whatever screen opened this one.
                replaceFragment(DWResId.getResId(getActivity(), "id", "dw_login_activity"), new DWLoginView2());//本地账号或注册账号登录
            }else if(id == DWResId.getResId(getActivity(), "id", "dw_btn_do_register")){
                onRegister();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onRegister(){
        // If validation fails, the method returns before any request or wait dialog is created.
        if (!DWUtil.checkNameAndPassword(getActivity(), m_editUser.getText().toString(), m_editPassword.getText().toString())) {
            return;
        }

        // The empty last argument means no verification code for a plain account registration. The
        // phone screen passes its code in this position.
        String url = DWUtil.getRegisterUrl(getActivity(), m_editUser.getText().toString(), m_editPassword.getText().toString(), "");
        DWUtil.logs("mob_login_or_register:" + m_editUser.getText().toString());
        httpRequest(DWUtil.REQUEST_TYPE_REGISTER, url);
        // The wait dialog is created right after the request is issued.
        createWaitDialog("登陆中...", "");
    }

    @Override
    public void httpCallback(int action, int ret_code, String result) {

        if (DWUtil.isDebug()) {
            String actionStr = "" + action;
            if (action == DWUtil.REQUEST_TYPE_REGISTER) { // 手机登录注册
                actionStr = "register";
            }
            DWUtil.logs(String.format("requestType:%s, resultCode:%d, resultStr:%s", actionStr, ret_code, result));
        }
        // Replies of any other request type are only logged in debug mode.
        if (action == DWUtil.REQUEST_TYPE_REGISTER) {
            // A non-zero ret_code is shown with the raw result, and parsing is skipped.
            if (ret_code != 0) {
                DWUtil.showToast(getActivity(), "注册失败 " + result, Toast.LENGTH_SHORT);
                return;
            }

            try {
                JSONObject job = new JSONObject(result);
                int ret = job.getInt("ret");
                if (ret == 0) {
                    // Name and password are read from the edit fields again when the reply
                    // arrives, then kept in DWUserObj's static fields before the screen changes.
                    DWUserObj.s_account_register_name = m_editUser.getText().toString();
                    DWUserObj.s_account_register_pass = m_editPassword.getText().toString();

                    DWUtil.showToast(getActivity(), "注册成功!", Toast.LENGTH_SHORT);
                    replaceFragment(DWResId.getResId(getActivity(), "id", "dw_login_activity"), new DWLoginView());//注册成功，则返回账号登录界面
                } else if (-1 == ret) {
                    DWUtil.showToast(getActivity(), "帐号已存在", Toast.LENGTH_SHORT);
                } else if (-2 == ret) {
                    DWUtil.showToast(getActivity(), "sign 错误1", Toast.LENGTH_SHORT);
                } else if (-3 == ret) {
                    DWUtil.showToast(getActivity(), "sign 错误2", Toast.LENGTH_SHORT);
                } else {
                    // Any unlisted code shows the server "msg". If "msg" is absent, getString
                    // throws and the catch shows the plain failure toast.
                    DWUtil.showToast(getActivity(), "注册失败:" + job.getString("msg"), Toast.LENGTH_SHORT);
                }
            } catch (JSONException e1) {
                // A JSON parse failure is printed and shown as a generic registration failure, so
                // the form stays open for another try.
                e1.printStackTrace();
                DWUtil.showToast(getActivity(), "注册失败", Toast.LENGTH_SHORT);
            }
        }
    }

}
