/*
 * Appends a log line to a JSON file named log, kept in the SD card cache folder for the current
 * app id and keyed by the current time in milliseconds. Once the stored text exceeds 1024
 * characters, the file restarts with just the new entry, which bounds its size. Any failure, such
 * as malformed JSON, is swallowed after printing the stack trace.
 */
package com.jaltano.bnsmallsdk.utils;

import android.text.TextUtils;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.bnsmallsdk.small.BnSmallManager;

import org.json.JSONObject;

/**
 * 本地数据存储的类
 */
public class BnNativeDailyUtils {

    public static void save(String log) {
        try {
            String appid = BnSmallManager.getInstance().getAppId();
            String path = FileUtils.getSDCardPath("richeer/syncache");
            String name = "log";
            path = path + "/" + appid;
            String data = FileUtils.getJsonFormFile(path, name);
            if (TextUtils.isEmpty(data) || data.length() > 1024) {
                JSONObject object = new JSONObject();
                String time =  String.valueOf(System.currentTimeMillis());
                // Two saves in the same millisecond share a key, so the later one replaces the
                // earlier.
                object.put(time, log);
                FileUtils.saveJsonToFile(path, name, object.toString());
            } else {
                JSONObject object = new JSONObject(data);
                String time =  String.valueOf(System.currentTimeMillis());
                object.put(time, log);
                FileUtils.saveJsonToFile(path, name, object.toString());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
