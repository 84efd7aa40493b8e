/*
 * Holds two kinds of state. Static fields cover the current session, the game role and the
 * name/password pair of each login and register flow, shared by the whole process. Instance fields
 * describe one account row as DWSQLiteHelper reads and writes it.
 */
package com.example.dwsdk.comm;

/**
 * 当前登录状态（静态字段）与一条本地保存的帐号
 */
public class DWUserObj {

    /**
     * An empty string, not null, means "not set"; the tests treat an empty s_curUserId as nobody
     * logged in.
     */
    public static String s_curUserName = "";
    public static String s_curPassword = "";
    public static String s_curUserId = "";
    public static boolean s_isLogin = false;

    public static String s_serverId = "";
    public static String s_roleId = "";
    public static String s_roleName = "";
    public static String s_roleLevel = "";

    public static String s_auto_reg_name = "";          // 自动注册
    public static String s_auto_reg_pass = "";
    public static String s_mob_login_name = "";         // 手机注册
    public static String s_mob_login_pass = "";
    public static String s_account_register_name = "";  // 帐号注册
    public static String s_account_register_pass = "";
    public static String s_account_update_name = "";    // 修改、找回密码
    public static String s_account_update_pass = "";
    public static String s_account_login_name = "";     // 帐号中心登录
    public static String s_account_login_pass = "";
    public static String s_cur_try_login_name = "";     // 正在登录
    public static String s_cur_try_login_pass = "";

    public int id = 0;
    public String userName = "";
    public boolean isLogin = false;
    public String time = "";
    /**
     * Holds the password in the form stored in the database, and is reached only through the
     * SetSrcPassword/GetSrcPassword pair.
     */
    private String m_password = "";

    public void SetSrcPassword(String password) {
        m_password = password;
    }

    public String GetSrcPassword() {
        return m_password;
    }
}
