/*
 * Runs GET requests on the looper the handler is built with. Each message carries the request type
 * in what, the callback in obj and the url in its data bundle, and the answer is delivered on the
 * main thread. Callbacks passed to disconnect are dropped when their answer arrives, so a screen
 * that has gone away is not called back.
 */
package com.example.dwsdk.comm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * http线程：GET请求，结果在主线程回调
 */
public class DWHttpHelper extends Handler {

    // 已断开的回调，结果到达时丢弃
    private static final Set<DWUtil.HttpCallback> s_disconnected =
            Collections.synchronizedSet(new HashSet<DWUtil.HttpCallback>());

    public DWHttpHelper(Looper looper) {
        super(looper);
    }

    public static void disconnect(DWUtil.HttpCallback callback) {
        s_disconnected.add(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        final DWUtil.HttpCallback callback = (DWUtil.HttpCallback) msg.obj;
        final int type = msg.what;
        // -1 stays as the status when connecting or reading throws, so a refused connection
        // reports -1 with an empty body.
        int status = -1;
        String body = "";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(msg.getData().getString("url")).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            // Success becomes 0, and any other HTTP code passes through unchanged; for example, a
            // missing file gives 404.
            status = code == HttpURLConnection.HTTP_OK ? 0 : code;
            InputStream in = status == 0 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                body = DWUtil.streamToString(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        final int result = status;
        final String text = body;
        DWUtil.runMainThread(new Runnable() {
            @Override
            public void run() {
                // remove both tests the mark and clears it, so only the next answer for that
                // callback is dropped; a later request with the same callback is delivered again.
                if (s_disconnected.remove(callback)) {
                    return;
                }
                callback.httpCallback(type, result, text);
            }
        });
    }
}
