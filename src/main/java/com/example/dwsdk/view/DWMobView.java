/*
 * Implements phone-number login and registration as a fragment with two panels: a phone panel with
 * phone and password fields, and a code panel. onSendCode validates the input, hides the logo and
 * phone panel, shows the code panel, requests a code and starts a 60-second countdown that
 * disables the resend button. onMobLogin sends the phone, password and typed code as a register
 * request, and onFastRegister sends generated credentials as an auto-register request.
 * httpCallback dispatches replies by request type to mobLoginCallback or regCallback. The code
 * request's reply is only logged in debug mode. onDestroy cancels any running countdown.
 */
package com.example.dwsdk.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dwsdk.comm.DWResId;
import com.example.dwsdk.comm.DWUserObj;
import com.example.dwsdk.comm.DWUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DWMobView extends DWBaseFragment {

    private static final String TAG = "DWMobView";

    private TextView m_logo;

    private EditText m_editPhone;
    private EditText m_editPass;
    private EditText m_et_phone_code;
    private Button m_btn_phone_code;
    /**
     * Countdown length in seconds. codeCountdown multiplies it by 1000, so 60 gives a 60000 ms
     * timer that ticks every second.
     */
    private int timer_num = 60;

    private TextView m_textPhone;

    private RelativeLayout m_phone_view;
    private RelativeLayout m_yzm_view;

    /**
     * Kept so that cancelTimer can stop a running countdown, either before a new one starts or on
     * destroy. It is null when no timer is running.
     */
    private CountDownTimer count_timer;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View root_view = null;
        try {
            root_view = inflater.inflate(DWResId.getResId(getActivity(), "layout", "dw_mob_view"), container, false);

            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_btn_back"));
            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_btn_next"));
            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_ib_quick_game"));
            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_tv_quick_game"));
            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_ib_account_centre"));
            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_tv_account_centre"));
            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_bt_phone_code"));
            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_bt_login"));

            m_editPhone = root_view.findViewById(DWResId.getResId(getActivity(), "id", "dw_et_phone"));
            m_editPass = root_view.findViewById(DWResId.getResId(getActivity(), "id", "dw_et_password"));
            m_btn_phone_code = root_view.findViewById(DWResId.getResId(getActivity(), "id", "dw_bt_phone_code"));
            m_textPhone = root_view.findViewById(DWResId.getResId(getActivity(), "id", "phone_text"));
            m_logo = root_view.findViewById(DWResId.getResId(getActivity(), "id", "logo_view"));
            m_phone_view = root_view.findViewById(DWResId.getResId(getActivity(), "id", "phone_view"));
            m_yzm_view = root_view.findViewById(DWResId.getResId(getActivity(), "id", "yzm_view"));
            m_et_phone_code = root_view.findViewById(DWResId.getResId(getActivity(), "id", "dw_et_phone_code"));
        }catch (Exception e){
            e.printStackTrace();
        }

        return  root_view;
    }

    @Override
    public void onDestroy() {
        cancelTimer();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        try {
                    int id = v.getId();
                    if (id == DWResId.getResId(getActivity(), "id", "dw_btn_back")) {
                        // Back first closes the code panel if it is showing. Only from the phone
                        // panel does Back leave for DWLoginView.
                        if(m_yzm_view.getVisibility() == View.VISIBLE){
                            hideYzmView();
                        }else {
                            replaceFragment(DWResId.getResId(getActivity(), "id", "dw_login_activity"), new DWLoginView());
                        }
                    }else if(id == DWResId.getResId(getActivity(), "id", "dw_btn_next")) {//发送验证码消息给手机
                        // The next button and the resend button both call onSendCode. A resend
                        // therefore repeats the validation and the panel switch, and restarts the
                        // countdown.
                        onSendCode();
                    }else if(id == DWResId.getResId(getActivity(), "id", "dw_ib_quick_game") ||
                            id == DWResId.getResId(getActivity(), "id", "dw_tv_quick_game")) {//快速注册
                        onFastRegister();
                    }else if(id == DWResId.getResId(getActivity(), "id", "dw_ib_account_centre") ||
                            id == DWResId.getResId(getActivity(), "id", "dw_tv_account_centre")) {//账号登录
                        replaceFragment(DWResId.getResId(getActivity(), "id", "dw_login_activity"), new DWLoginView2());
                    }else if(id == DWResId.getResId(getActivity(), "id", "dw_bt_phone_code")) {//倒数计时60s后重新获取
                        onSendCode();
                    }else if(id == DWResId.getResId(getActivity(), "id", "dw_bt_login")) {//登录
                        onMobLogin();
                    }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reverses the panel switch made in onSendCode. The timer is not cancelled, so a running
     * countdown keeps the resend button disabled until it finishes.
     */
    public void hideYzmView(){
        m_logo.setVisibility(View.VISIBLE);
        m_phone_view.setVisibility(View.VISIBLE);
        m_yzm_view.setVisibility(View.GONE);
    }

    /**
     * 手机登录
     */
    public void onMobLogin(){
        // The inputs are written to DWUserObj's static fields before validation, so they are
        // overwritten even when the check below fails.
        DWUserObj.s_mob_login_name = m_editPhone.getText().toString();
        DWUserObj.s_mob_login_pass = m_editPass.getText().toString();
        if (!DWUtil.checkNameAndPassword(getActivity(), DWUserObj.s_mob_login_name, DWUserObj.s_mob_login_pass)) {
            return;
        }

        // This is sent as a register request carrying the typed code. The code is not checked
        // here, so an empty code is sent as is. httpCallback routes the reply by
        // REQUEST_TYPE_REGISTER.
        String url = DWUtil.getRegisterUrl(getActivity(), DWUserObj.s_mob_login_name, DWUserObj.s_mob_login_pass, m_et_phone_code.getText().toString());
        DWUtil.logs("mob_login_or_register:" + DWUserObj.s_mob_login_name);
        httpRequest(DWUtil.REQUEST_TYPE_REGISTER, url);
        createWaitDialog("注册中...", "");
    }

    /**
     * 快速注册
     */
    public void onFastRegister(){

        // The next line reads DWUserObj.s_auto_reg_name and s_auto_reg_pass, so this call must
        // come first.
        DWUtil.randomAccountPass();//产生账号和密码

        // The empty last argument means no verification code goes with an auto-registration.
        String url = DWUtil.getRegisterUrl(getActivity(), DWUserObj.s_auto_reg_name, DWUserObj.s_auto_reg_pass, "");
        DWUtil.logs("auto register:" + DWUserObj.s_auto_reg_name);
        httpRequest(DWUtil.REQUEST_TYPE_AUTO_REG, url);
        createWaitDialog("自动注册中...", "");
    }

    @Override
    public void httpCallback(int action, int ret_code, String result) {
        if (DWUtil.isDebug()) {
            // The label defaults to the numeric action. For example, a code request logs its
            // number, because only the two handled types get names.
            String actionStr = "" + action;
            if (action == DWUtil.REQUEST_TYPE_REGISTER) { // 手机登录注册
                actionStr = "mob_login";
            }else if(action == DWUtil.REQUEST_TYPE_AUTO_REG){// 自动注册
                actionStr = "auto register";
            }
            DWUtil.logs(String.format("requestType:%s, resultCode:%d, resultStr:%s", actionStr, ret_code, result));
        }

        // Only the register and auto-register types are acted on. Any other action, such as the
        // code request, stops after the debug log.
        if(action == DWUtil.REQUEST_TYPE_REGISTER){//手机登录注册
            mobLoginCallback(ret_code, result);
        }else if(action == DWUtil.REQUEST_TYPE_AUTO_REG) {// 自动注册
            regCallback(ret_code, result);
        }
    }

    public void mobLoginCallback(int ret, String message) {

        // A non-zero ret is treated as a connection failure: the raw message is shown and parsing
        // is skipped.
        if (ret != 0) {
            DWUtil.showToast(getActivity(), "连接失败 " + message, Toast.LENGTH_SHORT);
            return;
        }

        try {
            JSONObject job = new JSONObject(message);
            // getInt throws if "ret" is missing or not numeric, which falls into the catch and
            // shows the generic failure toast.
            int ret_code = job.getInt("ret");
            if (ret_code == 0) { // 注册成功
                // On success the user is sent to DWLoginView rather than being logged in here.
                replaceFragment(DWResId.getResId(getActivity(), "id", "dw_login_activity"), new DWLoginView());
            } else if (-2 == ret_code) {
                DWUtil.showToast(getActivity(), "sign 错误1", Toast.LENGTH_SHORT);
            } else if (-3 == ret_code) {
                DWUtil.showToast(getActivity(), "sign 错误2", Toast.LENGTH_SHORT);
            }else if (-4 == ret_code) {
                DWUtil.showToast(getActivity(), "验证码错误", Toast.LENGTH_SHORT);
            }else if (-6 == ret_code) {
                DWUtil.showToast(getActivity(), "手机号已经被注册过", Toast.LENGTH_SHORT);
                // Code -6 also returns to the phone panel so that another number can be entered.
                // The other codes leave the code panel open for a retry.
                hideYzmView();
            }else {
                DWUtil.showToast(getActivity(), "连接失败", Toast.LENGTH_SHORT);
            }
        }catch (JSONException e1) {
            e1.printStackTrace();
            DWUtil.showToast(getActivity(), "连接失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 注册回调
     * @param ret
     * @param message
     */
    public void regCallback(int ret, String message) {

        // The generated credentials are checked again before the reply is looked at. If they fail,
        // the server reply is ignored entirely.
        if (!DWUtil.checkNameAndPassword(getActivity(), DWUserObj.s_auto_reg_name, DWUserObj.s_auto_reg_pass)) {
            return;
        }

        if (ret != 0) {
            DWUtil.showToast(getActivity(), "注册失败 " + message, Toast.LENGTH_SHORT);
            return;
        }


        try {
            JSONObject job = new JSONObject(message);
            int ret_code = job.getInt("ret");
            if (ret_code == 0) { // 注册成功
                replaceFragment(DWResId.getResId(getActivity(), "id", "dw_login_activity"), new DWLoginView());
            } else if (1 == ret_code) {
                DWUtil.showToast(getActivity(), "注册失败，请重试", Toast.LENGTH_SHORT);
            }else {
                // Any other code shows the server's "msg". If "msg" is missing, getString throws
                // and the catch shows the retry toast.
                DWUtil.showToast(getActivity(), "注册失败:" + job.getString("msg"), Toast.LENGTH_SHORT);
            }
        }catch (JSONException e1) {
            e1.printStackTrace();
            DWUtil.showToast(getActivity(), "注册失败，请重试", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 发送验证码到手机
     */
    public void onSendCode(){
        String editPhone = m_editPhone.getText().toString();
        String accountPass = m_editPass.getText().toString();

        // The phone format is checked first. Then the same name-and-password check used at login
        // runs, with the phone number as the account name.
        if (!DWUtil.checkPhoneName(getActivity(), editPhone)) {
            return;
        }

        if (!DWUtil.checkNameAndPassword(getActivity(), editPhone, accountPass)) {
            return;
        }

        m_logo.setVisibility(View.GONE);
        m_phone_view.setVisibility(View.GONE);
        m_yzm_view.setVisibility(View.VISIBLE);
        m_textPhone.setText("已发送至：" + m_editPhone.getText().toString());

        String url = DWUtil.getCodeUrl(getActivity(), editPhone, editPhone, DWUtil.CODE_TYPE_REGISTER);
        DWUtil.logs("register code:" + url);
        // The code request starts with no wait dialog, and its reply triggers no action in
        // httpCallback.
        httpRequest(DWUtil.REQUEST_TYPE_CODE, url);

        // The countdown starts as soon as the request is issued, whatever its outcome.
        onGetPhoneCode(true);
    }

    /**
     * 获取手机验证码后，发送/不发送验证码
     * @param isSend
     */
    public void onGetPhoneCode(boolean isSend) {
        if(isSend){
            // The button is greyed and disabled for the countdown. onFinish calls this method with
            // false to restore it.
            m_btn_phone_code.setBackgroundColor(getResources().getColor(DWResId.getResId(getActivity(), "color", "dw_gray_color")));
            m_btn_phone_code.setEnabled(false);
            codeCountdown();

        }else {
            m_btn_phone_code.setBackgroundColor(getResources().getColor(DWResId.getResId(getActivity(), "color", "dw_main_color")));
            m_btn_phone_code.setEnabled(true);
        }
    }

    /**
     * 设置倒数计时
     */
    public void codeCountdown() {
        // Any earlier timer is cancelled first, so a second send never leaves two timers writing
        // to the button.
        cancelTimer();
        count_timer = new CountDownTimer(timer_num * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction. For example, 59400 ms shows "59 s".
                m_btn_phone_code.setText(millisUntilFinished / 1000 + " s");
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the label is restored from the dwlogin_get_code string
                // and the button is enabled again.
                m_btn_phone_code.setText(getResources().getString(DWResId.getResId(getActivity(), "string", "dwlogin_get_code")));
                onGetPhoneCode(false);
            }
        }.start();
    }

    /**
     * 取消计时器
     */
    public  void cancelTimer() {
        // After the first call, repeated calls do nothing because the field is reset to null.
        if (count_timer != null) {
            count_timer.cancel();
            count_timer = null;
        }
    }
}
