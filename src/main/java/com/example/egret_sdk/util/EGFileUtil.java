/*
 * Small file helpers: create a directory tree, read a whole file as text, and delete one regular
 * file.
 */
package com.example.egret_sdk.util;

import com.example.dwsdk.comm.DWUtil;

import java.io.File;
import java.io.FileInputStream;

public class EGFileUtil {
    // 创建文件夹（含父目录）
    public static void createFile(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    // 读取文件内容
    public static String getFileFromSD(String path) {
        try {
            // Any failure, including a missing file, gives an empty string, so callers cannot tell
            // a missing file from an empty one.
            return DWUtil.streamToString(new FileInputStream(path));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // 删除单个文件
    public static void deleteSingleFile(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }
}
