/*
 * Runs the login screen. onCreateView fills the name and password from static DWUserObj state, or
 * from the first saved user if no current name is set. Depending on setting 5 and on hand-off
 * fields left by other screens, it may log in or register automatically right away. onLogin stores
 * the attempted credentials and sends the request, and httpCallback passes the reply to
 * loginCallback or regCallback. A successful login commits the attempted credentials, saves them,
 * fills DWUtil.loginData, and then either opens the phone-binding screen or reports success
 * through DWApi and closes the activity. loginFinish and showView handle failures: they reveal a
 * hidden view and may return to DWLoginView2.
 */
package com.example.dwsdk.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dwsdk.activity.DWActivity;
import com.example.dwsdk.activity.DWApi;
import com.example.dwsdk.activity.DWLoginCallback;
import com.example.dwsdk.adapter.DWUserListAdapter;
import com.example.dwsdk.comm.DWResId;
import com.example.dwsdk.comm.DWUserObj;
import com.example.dwsdk.comm.DWUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc:   登陆
 */
public class DWLoginView extends DWBaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "DWLoginView";

    protected EditText m_editUser = null;
    protected EditText m_editPassword = null;
    protected PopupWindow m_popWindow = null;

    /**
     * Set in onCreateView and cleared in onDestroy, so it holds the live instance between those
     * calls and is null otherwise.
     */
    public static DWLoginView s_loginFragment = null;//fragment对象


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        s_loginFragment = this;

        View root_view = null;
        try {
            int layout_id = DWResId.getResId(getActivity(), "layout", "dw_login_view");
            root_view = inflater.inflate(layout_id, container, false);
            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_btn_do_login"));
            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_iv_account_arrow"));
            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_et_account"));
            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_ll_other_account"));
            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_sdk_show_pass"));
            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_btn_close"));

            m_editUser = (EditText) root_view.findViewById(DWResId.getResId(getActivity(), "id", "dw_et_account"));
            m_editPassword = (EditText) root_view.findViewById(DWResId.getResId(getActivity(), "id", "dw_et_password"));

            ivPasswordEye = (ImageView) root_view.findViewById(DWResId.getResId(getActivity(), "id", "dw_iv_password_eye"));
            l_ll_login_input_view_pass = (LinearLayout) root_view.findViewById(DWResId.getResId(getActivity(), "id", "l_ll_login_input_view_pass"));
            login_view_lin=(LinearLayout) root_view.findViewById(DWResId.getResId(getActivity(), "id", "login_view_lin"));
            // An empty current name causes the first entry of the saved-user list to become the
            // current user, including its login flag.
            if (DWUserObj.s_curUserName.equals("")) {
                List<DWUserObj> datas = DWUtil.getInstance().getUserDataList(getActivity());
                if (datas.size() > 0) {
                    DWUserObj user = datas.get(0);
                    DWUserObj.s_curUserName = user.userName;
                    DWUserObj.s_curPassword = user.GetSrcPassword();
                    DWUserObj.s_isLogin = user.isLogin;
                }
            }
            m_editUser.setText(DWUserObj.s_curUserName);
            m_editPassword.setText(DWUserObj.s_curPassword);
            // When setting 5 is false the view starts invisible. A saved name logs in at once;
            // with no name and no mobile-login hand-off, an automatic registration starts instead.
            // In all other cases execution falls through to the hand-off checks below.
            if (!DWUtil.getSetting(DWUtil.SETTING_INDEX5)) {
                // 不显示登录界面，直接登录或自动注册
                root_view.setVisibility(View.INVISIBLE);
                if (!DWUserObj.s_curUserName.equals("")) {
                    onLogin(DWUserObj.s_curUserName, DWUserObj.s_curPassword);
                } else if (DWUserObj.s_mob_login_name.equals("")) {
                    onFastRegister();
                    // The early return skips the hand-off checks, since all of them are empty on
                    // this path.
                    return root_view; // 注册成功后由 regCallback 登录
                }
            }

            // Only the first non-empty hand-off pair, in this order, is used: mobile login,
            // auto-register, account register, account update. Each pair is cleared once used so
            // it does not act again on a later creation. The first two log in at once, and the
            // last two only fill the inputs.
            if (!DWUserObj.s_mob_login_name.equals("")) {
                onLogin(DWUserObj.s_mob_login_name, DWUserObj.s_mob_login_pass);
                DWUserObj.s_mob_login_name = "";
                DWUserObj.s_mob_login_pass = "";

            } else if (!DWUserObj.s_auto_reg_name.equals("")) {
                onLogin(DWUserObj.s_auto_reg_name, DWUserObj.s_auto_reg_pass);
                DWUserObj.s_auto_reg_name = "";
                DWUserObj.s_auto_reg_pass = "";

            } else if (!DWUserObj.s_account_register_name.equals("")) {
                m_editUser.setText(DWUserObj.s_account_register_name);
                m_editPassword.setText(DWUserObj.s_account_register_pass);
                DWUserObj.s_account_register_name = "";
                DWUserObj.s_account_register_pass = "";

            } else if (!DWUserObj.s_account_update_name.equals("")) {
                m_editUser.setText(DWUserObj.s_account_update_name);
                m_editPassword.setText(DWUserObj.s_account_update_pass);
                DWUserObj.s_account_update_name = "";
                DWUserObj.s_account_update_pass = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return root_view;
    }

    public void onFastRegister() {
        // The request and the later login in regCallback both read s_auto_reg_name and
        // s_auto_reg_pass, so those must hold the generated pair once randomAccountPass returns.
        DWUtil.randomAccountPass();
        String url = DWUtil.getRegisterUrl(getActivity(), DWUserObj.s_auto_reg_name, DWUserObj.s_auto_reg_pass, "");
        DWUtil.logs("auto register:" + DWUserObj.s_auto_reg_name);
        // 自动注册请求
        httpRequest(DWUtil.REQUEST_TYPE_AUTO_REG2, url);

        createWaitDialog("自动注册中...", "");
    }

    @Override
    public void onDestroy() {
        s_loginFragment = null;
        super.onDestroy();
    }

    /**
     * Updates the static current name and the input together so they stay the same.
     */
    public void setUserName(String name) {
        DWUserObj.s_curUserName = name;
        m_editUser.setText(name);
    }

    public void setPassword(String pas) {
        DWUserObj.s_curPassword = pas;
        m_editPassword.setText(pas);
    }

    @Override
    public void onClick(View v) {
        // When m_isGetConfig equals 2, every click, close included, only shows a toast and
        // returns.
        if (DWUtil.m_isGetConfig == 2) {
            DWUtil.showToast(DWActivity.activity, "初始化失败，请重新启动游戏.", Toast.LENGTH_SHORT);
            DWUtil.logc("get config");
            return;
        }

        try {
            int id = v.getId();
            if (id == DWResId.getResId(getActivity(), "id", "dw_btn_do_login")) {
                // 登录处理逻辑
                if (!m_editUser.getText().toString().equals("")) {
                    onLogin(m_editUser.getText().toString(),
                            m_editPassword.getText().toString());
                }

            } else if (id == DWResId.getResId(getActivity(), "id", "dw_et_account")) {
                // 点击帐号输入框

            } else if (id == DWResId.getResId(getActivity(), "id", "dw_iv_account_arrow")) {
                // 展开帐号列表
                onClickArrow();

            } else if (id == DWResId.getResId(getActivity(), "id", "dw_ll_other_account")) {
                // 切换账号
                replaceFragment(DWResId.getResId(getActivity(), "id", "dw_login_activity"), new DWMobView());

            } else if (id == DWResId.getResId(getActivity(), "id", "dw_sdk_show_pass")) {
                // 显示 隐藏密码
                if (l_ll_login_input_view_pass.getVisibility() == View.VISIBLE) {
                    // The show-password control toggles this layout between VISIBLE and GONE.
                    l_ll_login_input_view_pass.setVisibility(View.GONE);
                } else {
                    l_ll_login_input_view_pass.setVisibility(View.VISIBLE);
                }

            } else if (id == DWResId.getResId(getActivity(), "id", "dw_btn_close")) {
                getActivity().finish();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onLogin(String loginName, String loginPass) {
        if (!DWUtil.checkNameAndPassword(getActivity(), loginName, loginPass))
            return;

        // The attempt is kept in static fields because loginCallback commits these values only
        // after the server accepts them.
        DWUserObj.s_cur_try_login_name = loginName;
        DWUserObj.s_cur_try_login_pass = loginPass;

        String url = DWUtil.getLoginUrl(getActivity(), loginName, loginPass);
        DWUtil.logs("login:" + loginName);

        // 登录请求
        httpRequest(DWUtil.REQUEST_TYPE_LOGIN, url);

        createWaitDialog("连接中...", null);
    }


    protected ImageView ivPasswordEye; // 隐藏密码眼睛
    protected LinearLayout l_ll_login_input_view_pass; // 隐藏布局
    protected LinearLayout login_view_lin;//布局背景 不显示

    // 点击箭头  显示选中框 用于切换不同的账号
    public void onClickArrow() {
        List<DWUserObj> list = DWUtil.getInstance().getUserDataList(getActivity());
        int size = list.size();
        // With no saved users, no popup is shown.
        if (size <= 0) {
            return;
        }

        List<Map<String, Object>> listViewSource = new ArrayList<>();
        for (DWUserObj user : list) {
            Map<String, Object> map = new HashMap<String, Object>();
            // The adapter binds only the name key; the id entry is stored but not mapped to a
            // view.
            map.put("id", user.id);
            map.put("dw_login_list_user_name", user.userName);
            listViewSource.add(map);
        }

        int item_layout = DWResId.getResId(getActivity(), "layout", "dw_login_user_item");
        DWUserListAdapter m_userListAdapter = new DWUserListAdapter(getActivity(), listViewSource, item_layout,
                new String[]{"dw_login_list_user_name"},
                new int[]{DWResId.getResId(getActivity(), "id", "dw_tv_login_user_list_item")});

        ListView lvContent = new ListView(getActivity());
        lvContent.setAdapter(m_userListAdapter);
        lvContent.setDivider(null);

        lvContent.setOnItemClickListener(this);

        final float density = getActivity().getResources().getDisplayMetrics().density;
        // Rows are 32 dp high; for example, with density 2.0 and 7 saved users the height is 64 px
        // × 5 = 320 px, since at most 5 rows are shown.
        int item_layout_height = (int) (density * 32);

        View view = getActivity().findViewById(DWResId.getResId(getActivity(), "id", "dw_fl_user_list_content"));
        m_popWindow = new PopupWindow(getActivity());
        m_popWindow.setContentView(lvContent);
        m_popWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(DWResId.getResId(getActivity(), "drawable", "dw_sdk_wait_bg")));
        // The popup width is copied from dw_fl_user_list_content when clicked, so that view must
        // already be laid out.
        m_popWindow.setWidth(view.getWidth());
        // 最多显示5条
        m_popWindow.setHeight(item_layout_height * (size > 5 ? 5 : size));
        // Being focusable and outside-touchable lets a tap outside the popup close it.
        m_popWindow.setFocusable(true);
        m_popWindow.setTouchable(true);
        m_popWindow.setOutsideTouchable(true);
        m_popWindow.showAsDropDown(view, 0, 0);
    }

    /**
     * Resets the inputs to the first saved user, or clears them if none is saved.
     */
    public void resetUser() {
        List<DWUserObj> datas = DWUtil.getInstance().getUserDataList(getActivity());
        if (datas.size() > 0) {
            DWUserObj user = datas.get(0);
            setUserName(user.userName);
            setPassword(user.GetSrcPassword());
        } else {
            setUserName("");
            setPassword("");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (m_popWindow != null) {
            // The user is found by the name shown in the row, not by its position.
            TextView tv = (TextView) view.findViewById(DWResId.getResId(getActivity(), "id", "dw_tv_login_user_list_item"));
            if (tv != null) {
                DWUserObj user = DWUtil.getInstance().getUserData(getActivity(), tv.getText().toString());
                if (user != null) {
                    setUserName(user.userName);
                    setPassword(user.GetSrcPassword());
                }
            }
            // The popup is closed and released even if the lookup fails; the null check then
            // ignores any further item clicks.
            m_popWindow.dismiss();
            m_popWindow = null;
        }
    }

    @Override
    public void httpCallback(int requestType, int resultCode, String resultStr) {

        if (DWUtil.isDebug()) {
            // Both request types are logged with the label "login".
            DWUtil.logs(String.format("requestType:%s, resultCode:%d, resultStr:%s", "login", resultCode, resultStr));
        }

        if (requestType == DWUtil.REQUEST_TYPE_LOGIN) {
            loginCallback(resultCode, resultStr);

        } else if (requestType == DWUtil.REQUEST_TYPE_AUTO_REG2) {
            regCallback(resultCode, resultStr);
        }
    }

    public void regCallback(int resultCode, String resultStr) {
        // If the generated pair fails validation, the method returns before any other handling,
        // and the view is not shown.
        if (!DWUtil.checkNameAndPassword(getActivity(), DWUserObj.s_auto_reg_name, DWUserObj.s_auto_reg_pass))
            return;

        if (resultCode != 0) {
            DWUtil.showToast(getActivity(), "连接失败 " + resultStr, Toast.LENGTH_SHORT);
            showView();
            return;
        }

        try {
            JSONObject obj = new JSONObject(resultStr);
            int code = obj.getInt("ret");
            if (code == 0) {
                // onLogin has already copied the pair into s_cur_try_login_*, so clearing the
                // auto-register fields right after is allowed.
                onLogin(DWUserObj.s_auto_reg_name, DWUserObj.s_auto_reg_pass);
                DWUserObj.s_auto_reg_name = "";
                DWUserObj.s_auto_reg_pass = "";

            } else if (1 == code) {
                DWUtil.showToast(getActivity(), "连接失败，请重试", Toast.LENGTH_SHORT);
                showView();

            } else {
                DWUtil.showToast(getActivity(), "连接失败:" + obj.getString("msg"), Toast.LENGTH_SHORT);
                showView();

            }
        } catch (JSONException e) {
            e.printStackTrace();
            DWUtil.showToast(getActivity(), "连接失败，请重试", Toast.LENGTH_SHORT);
            showView();
        }
    }

    public void loginCallback(int resultCode, String resultStr) {
        if (resultCode != 0) {
            DWUtil.showToast(getActivity(), "连接失败1" + resultStr, Toast.LENGTH_SHORT);
            loginFinish(false);
            return;
        }

        try {
            JSONObject obj = new JSONObject(resultStr);
            int code = obj.getInt("ret");
            if (code == 0) {
                DWUtil.showToast(getActivity(), "连接成功 ", Toast.LENGTH_SHORT);

                // 成功
                if (!obj.has("data") || obj.getJSONObject("data") == null) {
                    DWUtil.logc("login callback data empty!");
                    loginFinish(false);
                    return;
                }
                JSONObject data = obj.getJSONObject("data");

                // All three keys must be present; a missing one fails the whole login.
                if (!data.has("user_id") || data.getString("user_id") == null
                        || !data.has("session_id") || data.getString("session_id") == null
                        || !data.has("is_bindphone") || data.getString("is_bindphone") == null) {
                    DWUtil.logc("login callback data arg empty!");
                    DWUtil.showToast(getActivity(), "连接失败1" + resultStr, Toast.LENGTH_SHORT);
                    loginFinish(false);
                    return;
                }

                DWUserObj.s_curUserId = data.getString("user_id");
                // The attempted credentials become the current user only here, and the next call
                // saves them locally marked as logged in.
                DWUserObj.s_curUserName = DWUserObj.s_cur_try_login_name;
                DWUserObj.s_curPassword = DWUserObj.s_cur_try_login_pass;

                // 保存本地
                DWUtil.getInstance().saveUserData(getActivity(),
                        DWUserObj.s_cur_try_login_name, DWUserObj.s_cur_try_login_pass, true);

                DWUtil.loginData.user_id = DWUserObj.s_curUserId;
                DWUtil.loginData.session_id = data.getString("session_id");

                // Clearing the attempt lets a later login start from a clean state.
                DWUserObj.s_cur_try_login_name = "";
                DWUserObj.s_cur_try_login_pass = "";

                // loginFinish(true) runs before navigation so the account-login hand-off pair is
                // cleared in both branches.
                loginFinish(true);
                // Only the string "0" opens the binding screen; any other value reports success at
                // once and closes the activity.
                if (data.getString("is_bindphone").equals("0")) {
                    // 未绑定手机：先显示绑定页，由绑定页回调并关闭
                    replaceFragment(DWResId.getResId(getActivity(), "id", "dw_login_activity"), new DWBindMobileView());
                } else {
                    DWApi.loginCallback(DWLoginCallback.SUCCEED, "succeed");
                    getActivity().finish();
                }
            } else if (-1 == code) {
                DWUtil.showToast(getActivity(), "帐号不存在", Toast.LENGTH_SHORT);

            } else if (-2 == code) {
                DWUtil.showToast(getActivity(), "密码错误，请重新连接", Toast.LENGTH_SHORT);

            } else if (-3 == code) {
                DWUtil.showToast(getActivity(), "app_id 不存在", Toast.LENGTH_SHORT);

            } else if (-4 == code) {
                DWUtil.showToast(getActivity(), "sign 错误", Toast.LENGTH_SHORT);

            } else {
                DWUtil.showToast(getActivity(), "连接失败:" + obj.getString("msg"), Toast.LENGTH_SHORT);

            }

            // Every non-zero ret, known or not, ends with loginFinish(false).
            if (code != 0) {
                loginFinish(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DWUtil.showToast(getActivity(), "连接失败1" + resultStr, Toast.LENGTH_SHORT);
            loginFinish(false);
        }
    }


    public void loginFinish(boolean isLogin) {
        if (!isLogin) {
            showView();
        }

        // When s_account_login_name is set, a failure returns to DWLoginView2 and a success clears
        // that pair; when it is empty, only showView runs, and only on failure.
        if (!DWUserObj.s_account_login_name.equals("")) {
            // 登陆帐号页
            if (!isLogin) {
                //登陆失败返回页面
                replaceFragment(DWResId.getResId(getActivity(), "id", "dw_login_activity"), new DWLoginView2());
            } else {
                DWUserObj.s_account_login_name = "";
                DWUserObj.s_account_login_pass = "";
            }
        }
    }

    // 隐藏登录界面时（设置5），静默登录或自动注册失败后显示出来，以便重试
    private void showView() {
        // getView is null once the fragment's view has been destroyed, so the check avoids a null
        // dereference on late replies.
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }
}
