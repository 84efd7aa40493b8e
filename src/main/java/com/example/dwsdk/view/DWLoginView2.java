/*
 * Implements the account-login screen that links to registration, password change and password
 * recovery, as a fragment that places each target screen into the dw_login_activity container.
 * onCreateView inflates the layout and looks up every view id by name through DWResId. It
 * registers each button and icon through regClickListener so that taps reach onClick. It also
 * hides the register entries when setting 3 is off. onClick compares the tapped id against the
 * same names and calls replaceFragment with the matching screen. The same setting also decides
 * where Back leads.
 */
package com.example.dwsdk.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.example.dwsdk.comm.DWResId;
import com.example.dwsdk.comm.DWUtil;

public class DWLoginView2 extends DWBaseFragment{

    protected EditText m_editUser;
    protected EditText m_editPassword;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View root_view = null;
        try {
            // Layout and ids are looked up by type and name at runtime, so renaming a resource
            // breaks the lookup without a compile error.
            root_view = inflater.inflate(DWResId.getResId(getActivity(), "layout", "dw_login_view2"), container, false);

            // Every id registered here needs a matching branch in onClick. A registered id with no
            // branch is ignored when tapped.
            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_btn_back"));
            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_btn_do_login"));

            // Each text button and its icon are both registered, so either one leads to the same
            // onClick branch.
            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_register_button"));
            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_modify_pass_button"));
            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_find_pass_button"));

            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_register_icon"));
            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_mob_pwd_icon"));
            regClickListener(root_view, DWResId.getResId(getActivity(), "id", "dw_find_pwd_icon"));

            m_editUser = root_view.findViewById(DWResId.getResId(getActivity(), "id", "dw_et_account"));
            m_editPassword = root_view.findViewById(DWResId.getResId(getActivity(), "id", "dw_et_password"));

        }catch (Exception e){
            e.printStackTrace();
        }

        // Setting 3 off removes both register entries with GONE, so they take no layout space.
        // This is the same test the Back branch uses.
        if(!DWUtil.getSetting(DWUtil.SETTING_INDEX3)){
            root_view.findViewById(DWResId.getResId(getActivity(), "id", "dw_register_button")).setVisibility(View.GONE);
            root_view.findViewById(DWResId.getResId(getActivity(), "id", "dw_register_icon")).setVisibility(View.GONE);
        }

        return  root_view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        try {
            // Ids are resolved again on every click and compared with an if chain, because they
            // are not compile-time constants and so cannot be used in a switch.
            int id = v.getId();
            if(id == DWResId.getResId(getActivity(), "id", "dw_btn_back")){
                // With setting 3 off, Back returns to DWLoginView. With it on, Back returns to
                // DWMobView.
                if(!DWUtil.getSetting(DWUtil.SETTING_INDEX3)){
                    replaceFragment(DWResId.getResId(getActivity(), "id", "dw_login_activity"), new DWLoginView());//账号登录
                }else {
                    replaceFragment(DWResId.getResId(getActivity(), "id", "dw_login_activity"), new DWMobView());//手机登录
                }
            }else if(id == DWResId.getResId(getActivity(), "id", "dw_btn_do_login")){
                // 登录按钮在此界面无操作
            }else if(id == DWResId.getResId(getActivity(), "id", "dw_register_button") ||
                    id == DWResId.getResId(getActivity(), "id", "dw_register_icon")){
                // 注册
                replaceFragment(DWResId.getResId(getActivity(), "id", "dw_login_activity"), new DWRegisterView());
            }else if(id == DWResId.getResId(getActivity(), "id", "dw_modify_pass_button") ||
                    id == DWResId.getResId(getActivity(), "id", "dw_mob_pwd_icon")){
                // The modify-password button and the dw_mob_pwd_icon icon share this target.
                replaceFragment(DWResId.getResId(getActivity(), "id", "dw_login_activity"), new DWModPassView());
            }else if(id == DWResId.getResId(getActivity(), "id", "dw_find_pass_button") ||
                    id == DWResId.getResId(getActivity(), "id", "dw_find_pwd_icon")){
                replaceFragment(DWResId.getResId(getActivity(), "id", "dw_login_activity"), new DWFindPasswordView());
            }
        }catch (Exception e){
            // Any exception from a lookup or the fragment swap is printed and swallowed, so the
            // current screen stays in place.
            e.printStackTrace();
        }
    }

}
