/*
 * Runs the start-up resource update and the login that come before the game screen. Once the SDK
 * init callback fires, it sends a version request. preloadWithVersion, given the server's version
 * JSON, compares it with the local copy and queues (local path, URL) pairs for changed files, plus
 * index.html, version.json and manifest.json. A polling worker then runs those downloads one
 * thread at a time. When the queue is empty, updateFinish logs in and sends a verify request, and
 * loginVerifyBack opens EGMainActivity on code 0. Static fields and the static instance carry
 * state between these threads and callbacks.
 */
package com.example.egret_sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dwsdk.activity.DWApi;
import com.example.dwsdk.activity.DWInitCallback;
import com.example.dwsdk.activity.DWLoginCallback;
import com.example.dwsdk.comm.DWActivityCon;
import com.example.dwsdk.comm.DWPermissionsUtil;
import com.example.dwsdk.comm.DWUtil;
import com.example.egret_sdk.util.EGComUtil;
import com.example.egret_sdk.util.EGFileUtil;
import com.example.egret_sdk.util.EGNetUtil;
import com.example.egret_sdk.util.EGResId;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EGLaunchActivity extends Activity {
    public static EGLaunchActivity instance;

    /**
     * Read in onCreate and getUrl, so these static values need to be assigned before this activity
     * is created; a null GAME_ID ends up as the text null in PROLOAD_PATH.
     */
    public static String GAME_ID;
    public static String APP_ID;
    public static String APP_KEY;
    public static String PACKAGE_NAME;
    public static String SERVER_IP;

    private static String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
    public static String PROLOAD_PATH;
    /**
     * Request codes understood by getUrl; any other value yields an empty URL.
     */
    public static final int PROTOCOL_DOWNLOAD_SIZE = 0;
    public static final int PROTOCOL_VERSION = 1;
    public static final int PROTOCOL_RES_DIR = 3;
    public static final int PROTOCOL_LOGIN_VERIFY = 4;
    /**
     * Both hold version JSON text: an object whose values are file paths relative to PROLOAD_PATH;
     * contrastVersion compares the values, not the keys.
     */
    public static String m_old_res_version_json = "";
    public static String m_new_res_version_json = "";
    /**
     * Byte counts for the progress bar; while the total is 0, updateProgressBar returns without
     * drawing, and each download adds to the current size chunk by chunk.
     */
    public static float m_update_total_size = 0;
    public static float m_update_cur_size = 0;

    private ProgressBar progressbar_update_assets;
    private TextView text_progress_pro;
    private TextView text_progress_size;
    private TextView imgGameInfo;
    private Button btn_fps;
    private RelativeLayout check_update_rela;
    private RelativeLayout updateRela;
    /**
     * Set by the polling worker before each download starts and cleared in the download thread's
     * finally block, so at most one download runs at a time; volatile makes the change visible
     * across those threads.
     */
    volatile boolean m_is_downing = false;
    volatile boolean m_down_failed = false; // 有文件下载失败时不写新的 version.json，下次启动重新下载
    /**
     * Index of the next pair in download_res_list; it advances by 2.
     */
    int m_cur_down_index = 0;
    /**
     * Flat list of pairs: each even index is a local file path and the following odd index is its
     * download URL.
     */
    List<String> download_res_list = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eg_activity_launch);
        EGResId.init(getPackageName());
        DWActivityCon.getInstance().addActivity(this);
        instance = this;

        PACKAGE_NAME = getPackageName();

        btn_fps = findViewById(R.id.btn_fps);
        progressbar_update_assets = findViewById(R.id.progressbar_update_assets);
        text_progress_pro = findViewById(R.id.text_progress_pro);
        text_progress_size = findViewById(R.id.text_progress_size);
        imgGameInfo = findViewById(R.id.imgGameInfo);
        check_update_rela = findViewById(R.id.check_update_rela);
        updateRela = findViewById(R.id.updateRela);
        check_update_rela.setVisibility(View.GONE);
        updateRela.setVisibility(View.GONE);
        // Resources are saved under external storage in a directory named with GAME_ID;
        // EGMainActivity later gives this path to the player as its preload path.
        PROLOAD_PATH = Environment.getExternalStorageDirectory() + "/aaegretgamexx" + GAME_ID + "/";

        btn_fps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGMainActivity.isShowFps = true;
                EGComUtil.log("showFps");
            }
        });

        DWApi.init(this, APP_ID, APP_KEY, SERVER_IP);
        DWApi.setInitCallback(new DWInitCallback() {
            @Override
            public void run() {
                EGComUtil.log("初始化成功222");
                EGComUtil.log(DWUtil.resIp);
                EGComUtil.log(DWUtil.umKey);
                EGComUtil.log(DWUtil.gdtId);
                EGComUtil.log(DWUtil.gdtSpId);
                EGComUtil.log(DWUtil.gdtCpId);
                EGComUtil.log(DWUtil.gdtHfId);
                // 联网资源版本检查
                EGNetUtil.httpGet(getUrl(PROTOCOL_VERSION));
                // Shows the checking panel; preloadGame swaps it for the progress panel only when
                // some files differ.
                check_update_rela.setVisibility(View.VISIBLE);
            }
        });
    }

    public String getUrl(int pro) {
        String pro_url = "";
        String param = "appId=" + DWUtil.appId + "&gameId=" + GAME_ID
                + "&packageName=" + getPackageName() + "&uid=" + DWUtil.loginData.user_id;
        switch (pro) {
            case PROTOCOL_DOWNLOAD_SIZE:
                pro_url = "http://" + DWUtil.resIp + "/server/egretgame/php/GetDownSize.php?" + param;
                break;
            case PROTOCOL_VERSION:
                pro_url = "http://" + DWUtil.resIp + "/server/egretgame/php/GetVersion.php?" + param;
                break;
            case PROTOCOL_RES_DIR:
                pro_url = "http://" + DWUtil.resIp + "/server/egretgame/res/" + GAME_ID + "/";
                break;
            case PROTOCOL_LOGIN_VERIFY:
                pro_url = "http://" + DWUtil.serverIp + "/server/egretgame/php/LoginVerify.php?" + param;
                break;
        }
        return pro_url;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
        // Only the first result is checked; a denial swaps the info image for a permission hint,
        // and the result is forwarded to DWPermissionsUtil in every case.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            imgGameInfo.setBackgroundResource(R.drawable.eg_permission_tips);
        }
        DWPermissionsUtil.ins().onRequestPermissionsResult(requestCode, perms, grantResults);
    }

    /**
     * Stores the new version JSON, loads the old one, then starts the update. The local
     * version.json under PROLOAD_PATH is preferred; when it does not exist yet, the copy bundled
     * in assets at game/version.json is read instead. Any read error is only printed, and the
     * previous m_old_res_version_json is kept.
     */
    public void preloadWithVersion(String new_version) {
        List<String> dirs = new ArrayList<String>();
        dirs.add(PROLOAD_PATH + "res/");
        for (int i = 0; i < dirs.size(); i++) {
            EGFileUtil.createFile(dirs.get(i));
        }
        m_new_res_version_json = new_version;
        // 获取本地资源版本json
        try {
            String local_version_path = PROLOAD_PATH + "version.json";
            String content;
            if (!new File(local_version_path).exists()) {
                InputStream ims = getAssets().open("game/version.json");
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len = 0;
                while ((len = ims.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                ims.close();
                // The bytes are decoded with the platform default charset.
                content = new String(os.toByteArray());
            } else {
                content = EGFileUtil.getFileFromSD(local_version_path);
            }
            m_old_res_version_json = content;
        } catch (Exception e) {
            e.printStackTrace();
        }
        preloadGame();
    }

    // 检查更新
    private void preloadGame() {
        // Changed files (values in the new version that the old one lacks) are queued first and
        // the three fixed files after them, so version.json is written only after every changed
        // file has been attempted.
        List<String> reload_list = contrastVersion(m_old_res_version_json, m_new_res_version_json);
        EGComUtil.log("差异reload_list 长度       " + reload_list.size());
        String reload_q = "";
        for (int i = 0; i < reload_list.size(); i++) {
            EGComUtil.log("差异 reload    " + reload_list.get(i));
            String dirxx = PROLOAD_PATH + reload_list.get(i);
            String urlxx = getUrl(PROTOCOL_RES_DIR) + reload_list.get(i);
            download_res_list.add(dirxx);
            download_res_list.add(urlxx);
            // Names are joined with a double underscore; res/a.png and res/b.png give
            // res/a.png__res/b.png, which is sent as file_list to the download-size query.
            reload_q += reload_q.equals("") ? reload_list.get(i) : "__" + reload_list.get(i);
        }
        // With no changed files the size query is skipped and the checking panel stays visible;
        // the fixed files are still downloaded.
        if (!reload_q.equals("")) {
            String getR_url = getUrl(PROTOCOL_DOWNLOAD_SIZE) + "&file_list=" + reload_q;
            EGNetUtil.httpGet(getR_url);
            updateRela.setVisibility(View.VISIBLE);
            check_update_rela.setVisibility(View.GONE);
        }
        // These are fetched on every start. downloadGameRes skips version.json once any download
        // has failed, so the old version list stays on disk and the same diff is found again at
        // the next launch.
        List<String> write_list = new ArrayList<String>();
        write_list.add("index.html");
        write_list.add("version.json");
        write_list.add("manifest.json");
        for (int i = 0; i < write_list.size(); i++) {
            String dirxx = PROLOAD_PATH + write_list.get(i);
            String urlxx = getUrl(PROTOCOL_RES_DIR) + write_list.get(i);
            download_res_list.add(dirxx);
            download_res_list.add(urlxx);
        }
        // 更新线程
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Polls every 100 ms; an interrupt during the sleep ends the loop without
                // finishing the update.
                while (true) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                    // Waits while the previous download thread is still running.
                    if (instance.m_is_downing) { continue; }
                    // Queue exhausted: proceeds to login, then deletes files the new version no
                    // longer lists (old values missing from the new JSON, limited to paths inside
                    // PROLOAD_PATH).
                    if (instance.m_cur_down_index >= instance.download_res_list.size()) {
                        // 执行完毕
                        instance.updateFinish();
                        // 剔除老版本的文件
                        List<String> old_list = instance.contrastVersion(instance.m_new_res_version_json, instance.m_old_res_version_json);
                        for (int i = 0; i < old_list.size(); i++) {
                            EGComUtil.log("删除旧文件  " + old_list.get(i));
                            EGFileUtil.deleteSingleFile(PROLOAD_PATH + old_list.get(i));
                        }
                        break;
                    }
                    String down_dir = instance.download_res_list.get(instance.m_cur_down_index);
                    String down_url = instance.download_res_list.get(instance.m_cur_down_index + 1);
                    EGComUtil.log("gamexx_down_dir   " + down_dir);
                    EGComUtil.log("gamexx_down_url   " + down_url);
                    // Set before the thread starts so the next poll waits; the download thread
                    // clears it in its finally block.
                    instance.m_is_downing = true;
                    downloadGameRes(down_dir, down_url);
                    // Moves past the path and URL of this pair.
                    instance.m_cur_down_index = instance.m_cur_down_index + 2;
                }
            }
        };
        Thread thread = new Thread(r);
        thread.start();
    }

    // 更新完毕
    public void updateFinish() {
        // Called on the worker thread. It sleeps 2 seconds on another thread, then switches to the
        // UI thread to hide both panels and start the SDK login; an interrupt during the sleep
        // skips the login.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        check_update_rela.setVisibility(View.GONE);
                        updateRela.setVisibility(View.GONE);
                        DWApi.login(EGLaunchActivity.this, new DWLoginCallback() {
                            @Override
                            public void run(final int ret, String str, final Data data) {
                                EGComUtil.log("连接成功  " + data.user_id + "  " + data.session_id);
                                // The login session id is appended to the verify URL as
                                // session_id.
                                String loginVerify_url = instance.getUrl(PROTOCOL_LOGIN_VERIFY) + "&session_id=" + data.session_id;
                                EGNetUtil.httpGet(loginVerify_url);
                            }
                        });
                    }
                });
            }
        };
        Thread thread = new Thread(r);
        thread.start();
    }

    /**
     * Parses a JSON reply with an integer code and a string msg. Code 0 records the user info,
     * then starts EGMainActivity and finishes this activity on the UI thread. Any other code shows
     * a toast with the code and msg. Unparsable text or a missing field shows the second toast.
     */
    public void loginVerifyBack(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("msg");
            if (code == 0) {
                DWApi.setUserInfo("0", DWUtil.appId, "", "");
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(EGLaunchActivity.this, EGMainActivity.class);
                        EGLaunchActivity.this.startActivity(intent);
                        EGLaunchActivity.this.finish();
                        EGComUtil.log("开始游戏");
                    }
                });
            } else {
                DWUtil.showToast(instance, "连接认证失败1 " + code + "  " + message, Toast.LENGTH_LONG);
            }
        } catch (JSONException e) {
            DWUtil.showToast(instance, "连接认证失败2 ", Toast.LENGTH_LONG);
            e.printStackTrace();
        }
    }

    // 执行下载任务
    private void downloadGameRes(final String file_dir, final String file_url) {
        // Fetches one file on its own thread so the polling worker can keep checking m_is_downing.
        final File file = new File(file_dir);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream inputStream = null;
                FileOutputStream fos = null;
                try {
                    // After any failure, version.json is not downloaded, so the local version file
                    // keeps the old list.
                    if (instance.m_down_failed && file_dir.equals(PROLOAD_PATH + "version.json")) {
                        return;
                    }
                    conn = (HttpURLConnection) new URL(file_url).openConnection();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // Only a 200 reply replaces the file. The old file is deleted first, so
                        // opening the stream in append mode writes into an empty file. Any other
                        // status, or an exception, marks the run as failed.
                        EGFileUtil.deleteSingleFile(file_dir);
                        inputStream = conn.getInputStream();
                        fos = new FileOutputStream(file, true);
                        byte[] buffer = new byte[1024 * 4];
                        int len = 0;
                        while ((len = inputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            // Progress counts bytes as they arrive; a full 4096-byte chunk adds
                            // 4096 to the current size.
                            instance.m_update_cur_size = instance.m_update_cur_size + len;
                            instance.updateProgressBar();
                        }
                    } else {
                        instance.m_down_failed = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    instance.m_down_failed = true;
                } finally {
                    // Cleared on every outcome, including the early return for version.json, so
                    // the worker loop can move to the next pair.
                    instance.m_is_downing = false;
                    try {
                        if (fos != null) { fos.close(); }
                        if (inputStream != null) { inputStream.close(); }
                        if (conn != null) { conn.disconnect(); }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Thread thread = new Thread(r);
        thread.start();
    }

    // 更新进度显示
    public void updateProgressBar() {
        // Posts to the UI thread because it is called from download threads.
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A zero total would divide by zero, so nothing is drawn until a total is known.
                if (instance.m_update_total_size == 0) return;
                // Clamped so the bar stops at 100; sizes are shown in megabytes by dividing bytes
                // by 1024 twice, so 5,242,880 bytes reads as 5.
                if (instance.m_update_cur_size > instance.m_update_total_size) {
                    instance.m_update_cur_size = instance.m_update_total_size;
                }
                double percent = EGComUtil.formatDouble(instance.m_update_cur_size / instance.m_update_total_size * 100);
                if (percent > 100) { percent = 100; }
                instance.progressbar_update_assets.setProgress((int)percent);
                instance.text_progress_size.setText(
                        EGComUtil.formatDouble(instance.m_update_cur_size / 1024 / 1024)+"m/"+EGComUtil.formatDouble(instance.m_update_total_size / 1024 / 1024)+"m");
                instance.text_progress_pro.setText(percent+"%");
            }
        });
    }

    // 判断json文件多出的内容
    public List<String> contrastVersion(String old_version_json_content, String new_version_json_content) {
        // Returns file names listed in the second JSON but not in the first. The first object's
        // values are joined as ,v1,v2 and each new value is searched for as ,value, so only whole
        // entries match. For old res/a_1.png and new res/a_2.png, res/a_2.png is returned. A parse
        // error returns whatever was collected before it.
        List<String> list = new ArrayList<String>();
        try {
            JSONObject oldObject = new JSONObject(old_version_json_content);
            String str = "";
            for (Iterator<String> it = oldObject.keys(); it.hasNext();) {
                String key = it.next();
                String file_name = oldObject.getString(key);
                str = str + "," + file_name;
            }
            JSONObject newObject = new JSONObject(new_version_json_content);
            for (Iterator<String> new_it = newObject.keys(); new_it.hasNext();) {
                String key = new_it.next();
                String file_name = newObject.getString(key);
                if (!(str + ",").contains("," + file_name + ",") && isInsideDir(PROLOAD_PATH, file_name)) {
                    list.add(file_name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Resolves both paths canonically, so dot-dot segments and symbolic links are followed, and
     * accepts name only if it lands strictly below base; ../x and base itself are rejected, and an
     * IOException counts as outside.
     */
    private static boolean isInsideDir(String base, String name) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String path = new File(base, name).getCanonicalPath();
            return path.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to DWActivityCon and always consumed, so the default handler never closes
        // this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DWActivityCon.getInstance().onKeyDown(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applied on every focus change, whether focus is gained or lost.
        EGComUtil.NavigationBarStatusBar(this, true);
    }
}
