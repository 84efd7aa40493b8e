/*
 * Static helper hub of an SDK. It holds the app credentials, the device identity, payment fields
 * and current-order fields as shared static state. It builds signed request URLs for login,
 * registration, password change, phone binding, SMS codes and payment, and it checks user input
 * with toasts. init records the package and device identifiers and starts a 10-second timer; each
 * tick runs on the main thread and drives the start and role-info event reports through httpGet,
 * which queues messages to a DWHttpHelper on a background "http" HandlerThread. A cached list of
 * up to ten local accounts mirrors a DWSQLiteHelper table. appId, appKey and serverIp must be set
 * before URLs are built, because getUrlSign and getRealUrl read them.
 */
package com.example.dwsdk.comm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.example.dwsdk.activity.DWApi;
import com.example.dwsdk.activity.DWLoginCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DWUtil {
    public static final String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";
    public static final String CODE_TYPE_BIND_PHONE = "bind_phone";
    public static final String CODE_TYPE_FIND_PASSWORD = "find_password";
    public static final String CODE_TYPE_REGISTER = "register";
    public static String appId = "";
    public static String appKey = "";
    public static final String sdk_version = "2.0.3";//sdk版本号
    public static final String CONF_URL = "/admin.php/index/sdkevent/get_config";//获取配置
    public static final String SIGN_URL = "/server/pay/PaySign.php";//获取签名
    public static final String LOGIN_URL = "/admin.php/index/sdkuser/login";//登录接口
    public static final String UPDATE_URL = "/admin.php/index/sdkuser/update";//修改密码、绑定手机接口
    public static final String EVENT_URL = "/admin.php/index/sdkevent/event";//数据接口
    public static final String REGISTER_URL = "/admin.php/index/sdkuser/mobLoginOrReg";//注册接口
    public static final String PAY_VIEW_URL = "/admin.php/index/webpay/web_pay_view";//聚合支付窗口
    public static final String SDK_PAY_VIEW_FINISH_URL = "/admin.php/index/webpay/web_pay_finish";//聚合支付跳转url
    public static final String SEND_CODE = "/admin.php/index/sdksmscode/send";

    public static final int REQUEST_TYPE_CONF = 0;//获取配置
    public static final int REQUEST_TYPE_LOGIN = 1;//登录
    public static final int REQUEST_TYPE_AUTO_REG = 2;//游客1
    public static final int REQUEST_TYPE_AUTO_REG2 = 8;//游客2
    public static final int REQUEST_TYPE_REGISTER = 3;//注册
    public static final int REQUEST_TYPE_UPDATE = 4;//修改密码、绑定手机
    public static final int REQUEST_TYPE_REPORT = 5;//数据上报
    public static final int REQUEST_TYPE_CODE = 6;//手机验证码获取
    public static final int REQUEST_TYPE_GAME = 7;
    // 支付方式

    public static final int PAY_TYPE_ALI = 1;          // 1 原生支付宝
    public static final int PAY_TYPE_WEB_ALI = 2;      // 2 web 支付宝
    public static final int PAY_TYPE_WEIXIN = 3;       // 3 原生微信
    public static final int PAY_TYPE_WEB_WEIXIN = 4;   // 4 web 微信
    public static final int PAY_TYPE_NUION = 5;        // 5 原生银联
    public static final int PAY_TYPE_WEB_NUION = 6;    // 6 web 银联

    public static final int PAY_IAPP_TYPE_WEB_WEIXIN = 9; // 9 web 微信
    public static final int PAY_IAPP_TYPE_WEB_ALI = 10;   // 10 web 支付宝
    public static final int PAY_IAPP_TYPE_WEB_CFT = 11; // 11 web 财付通
    public static final int PAY_IAPP_TYPE_WEB_BANK = 12; // 12 web 网银支付

    public static final int PAY_HEE_TYPE_WEB_WEIXIN = 8; // 8 web 微信
    public static String s_packageName = "";
    public static String s_versionCode = "";
    public static String s_versionName = "";
    public static String s_deviceId = "";
    public static String s_serialNumber = "";
    public static String s_androidId = "";
    public static String s_deviceUuid = "";
    public static String s_userOrderId = "";
    public static double s_payMoney = 0;
    public static String s_goodsName = "";
    public static String s_userData = "";
    private static Random s_random = new SecureRandom();

    /**
     * Stays null until something fills it; while null, isOpenPayType accepts every pay type and
     * getPayTypeSize reports 0.
     */
    public static HashSet<Integer> m_payTypeSet = null;
    public static String kefu_string = "";
    public static String huodong_string = "";
    public static String is_float = "";
    public static String resIp = "";
    public static String umKey = "";
    public static String gdtId = "";
    public static String gdtSpId = "";
    public static String gdtCpId = "";
    public static String gdtHfId = "";
    /**
     * Flags separated by '$' and read by getSetting; field 0 gates logs(). While this is empty,
     * every flag reads as true.
     */
    public static String setting = "";
    public static String onLineVersion = "";
    //string解析，以$分隔
    //0 是否打印 log
    public static int SETTING_INDEX0 = 0;
    public static int SETTING_INDEX1 = 1;
    public static int SETTING_INDEX2 = 2;
    public static int SETTING_INDEX3 = 3;
    public static int SETTING_INDEX4 = 4;
    public static int SETTING_INDEX5 = 5;

    public static boolean isDebug(){
        return getSetting(SETTING_INDEX0) ;
    }

    /**
     * Splits setting on '$' and tests whether the field at index is exactly "1"; for example,
     * "0$1" gives false for index 0 and true for index 1. An empty setting returns true for any
     * index. Otherwise index must be below the field count, or the array access throws.
     */
    public static boolean getSetting(int index){
        if(setting.equals("")){
            return true;
        }
        String[] sArr = setting.split("\\$");
        if(sArr != null){
           return sArr[index].equals("1");
        }
        return true ;
    }
    public static String serverIp = "";

    public static DWLoginCallback.Data loginData = new DWLoginCallback.Data();
    /**
     * Five minutes in milliseconds (300000), compared against the m_timerTime accumulated by timer
     * ticks in onReportAlive.
     */
    private static final long EVENT_INTERVAL = 1000 * 60 * 5;
    public static int m_isGetConfig = -1;
    public static int m_getConfig_times = 0;

    private static DWUtil s_instance = new DWUtil();
    private HandlerThread m_httpHandlerThread = null;
    private DWHttpHelper m_httpHandler = null;
    private List<DWUserObj> m_userDataList = null;  // 本地用户列表
    private boolean m_isStartReportSucc = false;

    private Timer m_timer;
    /**
     * Each tick adds this 10000 ms to m_timerTime, so the 300000 ms threshold in onReportAlive is
     * reached after 30 ticks.
     */
    private long m_timerPeriod = 1000 * 10;
    private long m_timerTime = 0;
    /**
     * Cache for isFirstEnter: -1 means not yet read, 1 means first launch, 0 means not first
     * launch.
     */
    public static int isFirstEnterP = -1;

    public static DWUtil getInstance() {
        return s_instance;
    }

    public void init(Activity activity) {
        // A non-null timer marks init as done, so later calls do nothing. If the INTERNET check
        // below returns early, no timer is created and the next init call runs everything again.
        if (m_timer == null) {
            try {
                s_packageName = activity.getPackageName();

                PackageInfo pi = activity.getPackageManager().getPackageInfo(s_packageName, 0);
                s_versionCode = String.valueOf(pi.versionCode);
                s_versionName = pi.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                TelephonyManager tm = (TelephonyManager) activity.getBaseContext().getSystemService(
                        Context.TELEPHONY_SERVICE);

                // Without this permission the method returns before the UUID and timer are set up,
                // so getUniqueId stays empty and no reports run.
                int permissionCheck = ContextCompat.checkSelfPermission(activity,
                        "android.permission.INTERNET");
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                String deviceId = null;
                try {
                    deviceId = tm.getDeviceId();
                } catch (SecurityException e) {
                    // no phone-state permission (always so for apps from Android 10): ANDROID_ID below
                }
                if (deviceId != null)                      //获取设备ID
                {
                    s_deviceId = "" + deviceId;
                } else {
                    s_deviceId = Settings.Secure.getString(
                            activity.getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }

                try {
                    s_serialNumber = "" + tm.getSimSerialNumber();             //获取SIM卡ID
                } catch (SecurityException e) {
                    // no phone-state permission: no SIM id
                }

                // Concatenating with "" turns a null result into the text "null" rather than
                // leaving a null field that the hashCode calls below would fail on.
                s_androidId = "" + Settings.Secure.getString(activity.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                // Builds a UUID from hash codes: the high 64 bits are the ANDROID_ID hash
                // (sign-extended), the low 64 bits are the device-id hash shifted up 32 bits, ORed
                // with the SIM-serial hash. A negative serial hash sign-extends and sets all upper
                // 32 bits. The same inputs always give the same string, so the id holds across
                // launches.
                UUID deviceUuid = new UUID(s_androidId.hashCode(),
                        ((long) s_deviceId.hashCode() << 32) | s_serialNumber.hashCode());
                s_deviceUuid = deviceUuid.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            m_timer = new Timer();
            // Timer runs on its own thread, so each tick only posts work to the main handler. That
            // keeps m_timerTime and onTimer on one looper thread. The first tick fires one period
            // after scheduling.
            m_timer.scheduleAtFixedRate(new TimerTask(){
                @Override
                public void run() {
                    runMainThread(new Runnable(){
                        @Override
                        public void run() {
                            m_timerTime += m_timerPeriod;

                            onTimer();
                        }
                    });
                }
            },
                    m_timerPeriod,
                    m_timerPeriod );

            // Calls onTimer right away so the start report goes out at once instead of waiting 10
            // seconds for the first tick.
            onTimer();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that initializes DWUtil's statics.
     * Posts reach the main thread only if the class is first touched there; on a thread without a
     * looper, the constructor throws.
     */
    private static final Handler s_mainHandler = new Handler();
    public static void runMainThread(Runnable _runnable){
        s_mainHandler.post(_runnable);
    }

    /**
     * Draws each of the length characters from the 26 lowercase letters with a non-secure Random;
     * a length of 0 or less gives "".
     */
    public static String getRandomString(int length) { //length表示生成字符串的长度
        String base = "abcdefghijklmnopqrstuvwxyz";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    // 生成指定位数的随机数字串
    public static String randNumberStr(int length) {
        // maxNum becomes 10^(length-1). For a non-negative draw r, the result is maxNum + r %
        // (9*maxNum), which always has exactly length digits. For example, length 6 gives 100000 +
        // r % 900000, a value from 100000 to 999999. A length of 1 or less gives 1 to 9.
        long maxNum = 1;
        for (int i = 1; i < length; i++) {
            maxNum = maxNum * 10;
        }

        long randomResult = s_random.nextLong();
        if (randomResult < 0)
            randomResult = -randomResult;

        long id = maxNum + (randomResult) % (maxNum * 9);
        return "" + id;
    }

    /**
     * Accepts only ASCII letters, digits and underscore. Null is rejected, while an empty string
     * passes because the loop never runs; checkName blocks that case by length first.
     */
    public static boolean isUserNameFormat(String _str) {
        if (_str == null)
            return false;
        for (int i = 0, iLen = _str.length(); i < iLen; ++i) {
            char ch = _str.charAt(i);
            if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch == '_') {
                continue;
            }
            return false;
        }

        return true;
    }

    public static boolean checkNameAndPassword(Activity context, String name, String password) {
        // The && short-circuits, so the password is checked only after the name passes and the
        // user sees at most one toast.
        return checkName(context, name) && checkPassword(context, password);
    }

    public static boolean checkPhoneNameAndPassword(Activity context, String name, String password) {
        return checkPhoneName(context, name) && checkPassword(context, password);
    }

    public static boolean checkCode(Activity context, String code) {
        // Only enforces a minimum of 4 characters, not digits. code must be non-null.
        if(code.length() < 4) {
            showToast(context, "请输入正确的手机验证码", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }
    public static boolean checkName(Activity context, String name) {
        // Accepts 6 to 25 characters, then checks the character set; the first failing rule sets
        // the toast text. name must be non-null.
        if (name.length() < 6) {
            showToast(context, "帐号不能小于6位", Toast.LENGTH_SHORT);
            return false;
        }

        if (name.length() > 25) {
            showToast(context, "帐号不能大于25位", Toast.LENGTH_SHORT);
            return false;
        }

        if (!DWUtil.isUserNameFormat(name)) {
            showToast(context, "帐号只能是数字、字母、下划线", Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }

    public static boolean checkPhoneName(Activity context, String name) {
        // Requires exactly 11 characters. matches() applies "[0-9]*" to the whole string, so any
        // non-digit fails.
        if (name.length() != 11) {
            showToast(context, "请输入正确的手机号码", Toast.LENGTH_SHORT);
            return false;
        }

        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(name);
        if(!isNum.matches()) {
            showToast(context, "请输入正确的手机号码", Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }


    public static boolean checkPassword(Activity context, String password) {
        if (password.length() < 6) {
            showToast(context, "密码不能小于6位", Toast.LENGTH_SHORT);
            return false;
        }

        if (password.length() > 25) {
            showToast(context, "密码不能大于25位", Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }

    // 唯一标识：
    public static String getUniqueId(Activity activity) {
        // Ignores activity and returns the UUID computed in init, or "" if init has not reached
        // that point.
        return s_deviceUuid;
    }

    /*----------------------token-------------------*/
    // 客户端token
    public static String getToken(String password, String time) {
        // Hashes twice. The inner MD5 of password plus ENCRYPT_KEY is the same value sent as
        // passwd at registration and as data in a password change. The outer hash binds it to
        // appId, appKey and the request time.
        String sdk_pass = DWEncrypt.MD5(password  + ENCRYPT_KEY);
        String token = DWEncrypt.MD5(appId + appKey  + sdk_pass + time);
        return token;
    }
    /**
     * Reads the array as key/value pairs; an odd length returns "". The TreeMap sorts keys, and a
     * repeated key keeps its last value. For {"v","1","a","x y"} the query is "a=x+y&v=1" and the
     * sign is MD5("x y1" + appKey). Values are URL-encoded in the query but hashed raw, in the
     * same key order.
     */
    public static String getUrlSign(String []spList){
        int i = 0;
        int iLen = spList.length;
        if(iLen % 2 != 0){
            return "";
        }
        Map<String,String> map = new TreeMap<>();
        for(i = 0 ; i < (iLen - 1) ; i += 2)
        {
            map.put(spList[i],spList[i+1]);
        }
        Iterator<String> it = map.keySet().iterator();
        String key = "";
        String value = "";
        String signValues = "";
        String query = "";
        try {
            while (it.hasNext()) {
                key = it.next();
                value = map.get(key);
                if(query.equals("")){
                    query = query + key + "="+  URLEncoder.encode(value, "UTF-8");
                }
                else {
                    query = query + "&" + key + "=" + URLEncoder.encode(value, "UTF-8");
                }
                signValues = signValues + value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //处理完成后加上appkey
        query = query + "&sign=" + DWEncrypt.MD5(signValues + appKey);
        return query;
    }
    /*--------------------登录----------------------*/
    /**
     * @param activity
     * @param name     用户名
     * @param password 原始密码
     * @return
     */
    public static String getLoginUrl(final Activity activity,
                                     String name,
                                     String password) {
        // The same Unix-seconds value goes into the token and the time parameter so both describe
        // one instant; the raw password is never sent.
        String time = "" + System.currentTimeMillis() / 1000;

        String token = DWUtil.getToken(password, time);
        String params[] = {"v",sdk_version,"app_id",appId,"device",getUniqueId(activity),"name",name,"time",time,"token",token};
        return getRealUrl(LOGIN_URL) + "?" + getUrlSign(params);
    }

    /*--------------------注册----------------------*/
    /**
     * @param activity
     * @param name
     * @param password
     * @return
     */

    public static String getRegisterUrl(final Activity activity,
                                        String name,
                                        String password,
                                        String code) {
        // Registration has no prior password to build a token from, so it sends the hashed
        // password itself as passwd.
        String params[] = {"v",sdk_version,"app_id",appId,"device",getUniqueId(activity),"name",name,"code",code,
                "passwd" ,DWEncrypt.MD5(password + ENCRYPT_KEY),"time",String.valueOf(System.currentTimeMillis()/1000)};
        return getRealUrl(REGISTER_URL) + "?" + getUrlSign(params);
    }

    /*--------------------修改资料----------------------*/
    /**
     * @param activity
     * @param name
     * @param curPassword
     * @param newPassword
     * @return
     */
    public static String getModifyUrl(final Activity activity,
                                      String name,
                                      String curPassword,
                                      String newPassword,
                                      String code) {
        String time = "" + System.currentTimeMillis() / 1000;
        // The new password is hashed the same way as passwd at registration, while the token
        // proves knowledge of curPassword.
        String modifyValue = DWEncrypt.MD5(newPassword + ENCRYPT_KEY);
        String token = DWUtil.getToken(curPassword, time);
        String params[] = {"v",sdk_version,"app_id",appId,"data",modifyValue,"device",getUniqueId(activity),"name",name,"time",time,"token",token,"code",code,"type","passwd"};
        return getRealUrl(UPDATE_URL) + "?" + getUrlSign(params);
    }

    /*--------------------绑定手机----------------------*/
    /**
     * @param activity
     * @param name
     * @param mobile
     * @return
     */
    public static String getBindingMobile(final Activity activity,
                                          String name,
                                          String mobile,
                                          String code) {
        String time = "" + System.currentTimeMillis() / 1000;
        // The token comes from DWUserObj.s_curPassword, so that field must hold the logged-in
        // user's password before this is called.
        String token = DWUtil.getToken(DWUserObj.s_curPassword, time);
        String params[] = {"v",sdk_version,"app_id",appId,"phone",mobile,"device",getUniqueId(activity),"name",name,"time",time,"token",token,"code",code,"type","bindphone"};
        return getRealUrl(UPDATE_URL) + "?" + getUrlSign(params);
    }

    /*--------------------獲取支付簽名----------------------*/
    public static String getSignUrl(final Activity activity, int payType) {
        return getRealUrl(SIGN_URL) + "?" + getPayParam(activity, payType);
    }

    /*--------------------H5支付----------------------*/
    public static String getOpenPayView(final Activity activity, int payType) {
        return getRealUrl(PAY_VIEW_URL) + "?" + getPayParam(activity, payType);
    }

    /*--------------------H5支付參数----------------------*/
    public static String getPayParam(Activity activity, int payType) {
        String[] spList = {"v",sdk_version,"app_data",s_userData,"app_id",appId,"desc",s_goodsName,"app_order_id",
                           s_userOrderId,"device_id",DWUtil.getUniqueId(activity),"money",String.valueOf(s_payMoney),
                           "server_id", DWUserObj.s_serverId,"time",String.valueOf(System.currentTimeMillis()/1000),
                           "user_name" ,DWUserObj.s_curUserName,"user_id",DWUserObj.s_curUserId,
                           "role_id", DWUserObj.s_roleId,"role_name",DWUserObj.s_roleName};
        return getUrlSign(spList);
    }

    /*--------------------請求手机验证码----------------------*/
    /**
     * @param activity
     * @param name
     * @param phone
     * @return
     */
    public static String getCodeUrl(Activity activity,
                                    String name,
                                    String phone,String type) {
        // Sends "10" as v here rather than sdk_version.
        String params[] = {"v","10","app_id",appId,"type",type,"device",getUniqueId(activity),"name",name,"phone",phone,"time",String.valueOf(System.currentTimeMillis()/1000)};
        return getRealUrl(SEND_CODE) + "?" + getUrlSign(params);
    }

    // 获取用户本地列表
    public List<DWUserObj> getUserDataList(Context context) {
        // Loads once, ordered by last_time descending, so index 0 is the most recent login. Later
        // calls return the cache whatever context they pass.
        if (m_userDataList == null) {
            DWSQLiteHelper db = new DWSQLiteHelper(context);
            m_userDataList = db.queryData(null, "last_time DESC");
        }
        return m_userDataList;
    }

    // 获取本地用户记录
    public DWUserObj getUserData(Context context, String userName) {
        // Loads the cache if needed, then returns the first entry whose userName matches, or null.
        getUserDataList(context);
        for (DWUserObj d : m_userDataList) {
            if (d.userName.equals(userName)) {
                return d;
            }
        }
        return null;
    }

    // 保存记录（有则更新最后登录时间和是否登录，没则加）
    public void saveUserData(Context context, String userName, String password) {
        saveUserData(context, userName, password, false);
    }

    /**
     * Updates the first matching cached entry in place, leaving its list position unchanged. It
     * also scans every entry for the largest id, which a new entry needs.
     */
    public void saveUserData(Context context, String userName, String password, boolean isLogin) {
        getUserDataList(context);

        String time = "" + System.currentTimeMillis() / 1000;
        DWUserObj currDWUserObj = null;
        int maxId = 0;
        for (DWUserObj d : m_userDataList) {
            if ((currDWUserObj == null) && d.userName.equals(userName)) {
                currDWUserObj = d;
                currDWUserObj.SetSrcPassword(password);
                currDWUserObj.isLogin = isLogin;
                currDWUserObj.time = time;
            }

            if (d.id > maxId)
                maxId = d.id;
        }

        DWSQLiteHelper db = new DWSQLiteHelper(context);
        if (currDWUserObj == null) {
            // Keeps at most ten accounts. Adding an eleventh removes the last list entry from both
            // the cache and the database; that entry is the oldest by load order, since updated
            // entries are never moved.
            if (m_userDataList.size() >= 10) {
                DWUserObj del = m_userDataList.remove(m_userDataList.size() - 1);
                if(del != null){
                    db.deleteData(del.id);
                }
            }
            currDWUserObj = new DWUserObj();
            // New ids follow the largest existing one; ids 3 and 7 give 8, and an empty list gives
            // 1.
            currDWUserObj.id = maxId + 1;
            currDWUserObj.userName = userName;
            currDWUserObj.SetSrcPassword(password);
            currDWUserObj.isLogin = isLogin;
            currDWUserObj.time = time;
            m_userDataList.add(0, currDWUserObj);
        }

        // Called for both updated and new entries, so the cache and the table stay in step.
        db.saveData(currDWUserObj);
    }

    public void deleteUserData(Context context, String userName) {
        getUserDataList(context);
        // Breaks right after removing the entry, so the for-each iterator is never advanced over a
        // changed list, which would throw ConcurrentModificationException.
        for (DWUserObj data : m_userDataList) {
            if (data.userName.equals(userName)) {
                m_userDataList.remove(data);
                DWSQLiteHelper db = new DWSQLiteHelper(context);
                db.deleteData( data.id );
                break ;
            }
        }
    }

    /**
     * _type echoes the REQUEST_TYPE passed to httpGet. The callers here treat _httpCode 0 as
     * success.
     */
    public interface HttpCallback {
        void httpCallback(int _type, int _httpCode, String _msg);
    }
    /**
     * Packs the URL under the Bundle key "url", the request type as what, and the callback as obj.
     * DWHttpHelper handles the message on the http thread.
     */
    public static void httpGet(int _type, String _url, HttpCallback _reportCallback) {
        Message msg = Message.obtain();

        Bundle data = new Bundle();
        data.putString("url", _url);
        msg.setData(data);
        msg.what = _type;
        msg.obj = _reportCallback;

        DWUtil.getInstance().getHttpHandler().sendMessage(msg);
    }

    /**
     * Creates the thread and handler on first use. getLooper blocks until the HandlerThread's
     * looper exists, so the handler never sees a null looper.
     */
    public DWHttpHelper getHttpHandler() {
        if (m_httpHandler == null) {
            if (m_httpHandlerThread == null) {
                m_httpHandlerThread = new HandlerThread("http");
                m_httpHandlerThread.start();
            }
            m_httpHandler = new DWHttpHelper(m_httpHandlerThread.getLooper());
        }
        return m_httpHandler;
    }

    /*-----------------------事件输送阀---------------------------*/
    public void onTimer() {
        // Each tick retries the start report until one succeeds, then checks whether a role report
        // is due.
        onReportStart();

        onReportAlive();
    }

    public void onReportStart() {
        try {
            // The flag becomes true only when a callback reports code 0, so the start event is
            // resent every 10 seconds until the server accepts one.
            if (m_isStartReportSucc == false) {
                // Fields are joined with "-x" and encoded once here; getUrlSign encodes the result
                // again in the query but hashes this once-encoded text. isFirstEnter stores its
                // answer on the first call, so retries within a process report the same 1 or 0.
                String data = URLEncoder.encode(String.format("start-x%s-x%s-x%s-x%s-x%s-x%s-x%s-x%s-x%d-x%s-x%s-x%s-x%s",
                        s_deviceUuid,
                        "Android",
                        Build.VERSION.RELEASE,
                        Build.MODEL,
                        s_packageName,
                        s_versionCode,
                        s_versionName,
                        sdk_version,
                        isFirstEnter(DWApi.m_activity)?1:0,
                        s_deviceId,
                        s_androidId,
                        s_serialNumber,
                        appId
                        ),"UTF-8");
                String params[] = {"v",sdk_version,"data",data};
                String requestGetUrl = getRealUrl(DWUtil.EVENT_URL) + "?" + DWUtil.getUrlSign(params);

                DWUtil.logs("event start:" + requestGetUrl);

                DWUtil.httpGet(DWUtil.REQUEST_TYPE_REPORT, requestGetUrl, new HttpCallback() {
                    @Override
                    public void httpCallback(int _type, int _httpCode, String _msg) {
                        if (_httpCode == 0) {
                            logc("onReportStart_msg = " + _msg);

                            m_isStartReportSucc = true;
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onReportAlive() {
        // Waits until 300000 ms have built up and a user is logged in. m_timerTime keeps growing
        // while no one is logged in, so the first tick after login reports at once; after that,
        // reports come every 30 ticks.
        if ((m_timerTime < EVENT_INTERVAL) || DWUserObj.s_curUserId.equals(""))
            return;

        m_timerTime = 0;
        onReportRoleInfo();
    }

    public void onReportUpgrade() {
        onReportRoleInfo();
    }

    /**
     * Reports only when both a user id and a role id are known.
     */
    public void onReportRoleInfo() {
        if (DWUserObj.s_curUserId.equals(""))
            return;

        if (DWUserObj.s_roleId.equals(""))
            return;

        try {
            String data = URLEncoder.encode(String.format("update-x%s-x%s-x%s-x%s-x%s-x%s-x%s-x%s",
                    appId,
                    s_deviceUuid,
                    DWUserObj.s_curUserId,
                    DWUserObj.s_serverId,
                    DWUserObj.s_roleId,
                    DWUserObj.s_roleName,
                    DWUserObj.s_roleLevel,
                    DWUserObj.s_curUserName
                    ),"UTF-8");

            String params[] = {"v",sdk_version,"data",data};
            String requestGetUrl = getRealUrl(DWUtil.EVENT_URL) + "?" + DWUtil.getUrlSign(params);

            DWUtil.logs("event update:" + requestGetUrl);

            httpGet(REQUEST_TYPE_REPORT, requestGetUrl, new HttpCallback() {
                @Override
                public void httpCallback(int _type, int _httpCode, String _msg) {
                    if (_httpCode == 0)
                        logc("onReportRoleInfo_msg = " + _msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isOpenPayType(int payType) {
        if (m_payTypeSet == null)
            return true;

        return m_payTypeSet.contains(payType);
    }
    public int getPayTypeSize() {
        if (m_payTypeSet == null)
            return 0;

        return m_payTypeSet.size();
    }

    /**
     * Gated on setting field 0, so logging is on while setting is empty. logc below always logs.
     */
    public static void logs(String _msg) {
        if (DWUtil.isDebug())
            Log.i("DWSDK_s", _msg);
    }

    public static void logc(String _msg) {
        Log.i("DWSDK_c", _msg);
    }
    /**
     * Posts to the UI thread, so the validators above can show toasts from any thread.
     */
    public static void showToast(final Activity activity, final String text, final int time) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, time).show();
            }
        });
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }
    public static String getRealUrl(String url) {
        // Every endpoint uses plain http against serverIp, which must be set first or the URL has
        // no host.
        return "http://" + DWUtil.serverIp + url;
    }
    public static void saveLocalData(Activity activity, String key, String value) {
        // getPreferences stores a file private to this activity's class, so saveLocalData and
        // readLocalData must be given the same activity class to see each other's values. A
        // missing key reads as "".
        SharedPreferences sp = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes to disk synchronously before returning.
        editor.commit();
    }

    public static String readLocalData(Activity activity, String key) {
        SharedPreferences sp = activity.getPreferences(Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * The first check after a fresh install finds no key, stores "1" and returns true; later
     * processes find "1" and return false. The result is cached in isFirstEnterP for the rest of
     * the process.
     */
    public static boolean isFirstEnter(Activity activity) {
        if(isFirstEnterP == 1){
            return true;
        }
        if(isFirstEnterP == 0){
            return false;
        }
        String firstEnter = readLocalData(activity, "firstEnter");
        if (firstEnter.equals("")) {
            isFirstEnterP = 1;
            saveLocalData(activity, "firstEnter", "1");
            return true;
        }
        isFirstEnterP = 0;
        return false;
    }

    /*
* 功能:	将 InputSteam 转化为 String
* */
    public static String streamToString(InputStream inputStream){
        // Reads the whole stream in 1 KB chunks, closes it, and decodes the bytes with the
        // platform default charset. On a read error it logs, closes the stream and returns null.
        try{
            ByteArrayOutputStream byteArrayOutputStream =new ByteArrayOutputStream();
            byte[] buffer =new byte[1024];
            int len;
            while((len = inputStream.read(buffer))!= -1){
                byteArrayOutputStream.write(buffer,0,len);
            }
            byteArrayOutputStream.close();
            inputStream.close();
            byte[] bt = byteArrayOutputStream.toByteArray();
            return new String(bt);
        }catch(Exception e){
            DWUtil.logs("网络不通，请检测网络，再重启应用:-1");
            try {
                inputStream.close();
            } catch (Exception ce) {
                ce.printStackTrace();
            }
        }
        return null;
    }
    //随机生成账号密码
    public static void randomAccountPass(){
        // Builds names such as 3 lowercase letters plus an 8-digit number, 11 characters that pass
        // checkName, and a 6-digit password that passes checkPassword.
        DWUserObj.s_auto_reg_name = DWUtil.getRandomString(3) + DWUtil.randNumberStr(8);
        DWUserObj.s_auto_reg_pass = DWUtil.randNumberStr(6);
    }
}
