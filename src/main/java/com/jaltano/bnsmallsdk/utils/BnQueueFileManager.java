/*
 * Keeps a key-value cache of daily records in memory, mirrors it to a JSON file on the SD card and
 * runs a periodic upload check. init needs a non-empty app id and starts only once. It loads the
 * saved file, then starts two 1-second main-thread tickers. One writes the map to disk every 3
 * ticks when add or delete left unsaved changes; the other calls upload every 300 ticks. The map's
 * methods and both tickers synchronize on the singleton instance.
 */
package com.jaltano.bnsmallsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.BnSmallManager;

import java.util.HashMap;

/**
 * 用于管理每日数据缓存的类
 */
public class BnQueueFileManager {
    private static volatile BnQueueFileManager bnQueueFileManager;
    /**
     * Replaced as a whole by getNativeCache with the map parsed from disk.
     */
    private volatile HashMap<String, String> cacheDailys = new HashMap<>();
    private Handler handler;
    private Runnable runnable;
    private int timer = 0;//用于定时同步的轮询时间控制
    /**
     * Number of add and delete calls since the last disk write; anything above 0 triggers a write
     * on the next save check.
     */
    private int unsavedChanges = 0;
    private Handler uploadHandler;
    private Runnable uploadRunnable;
    /**
     * Ticks left until the next upload check; counts down once per tick and resets to 300.
     */
    private volatile int uploadTimer = 300;//用于定时上传的轮询时间控制
    /**
     * Time of the latest add, which upload compares against a 120 gap.
     */
    private long addTime = 0;
    private boolean isInit = false;

    public static BnQueueFileManager getInstance() {
        if (bnQueueFileManager == null) {
            synchronized (BnQueueFileManager.class) {
                if (bnQueueFileManager == null) {
                    bnQueueFileManager = new BnQueueFileManager();
                }
            }
        }
        return bnQueueFileManager;
    }

    /**
     * 初始化的方法
     */
    public void init() {
        SmallLog.show("BnQueueFileManager", "BnQueueFileManager init");

        // Without an app id nothing starts and isInit stays false, so a later init can still
        // succeed.
        if (TextUtils.isEmpty(BnSmallManager.getInstance().getAppId())) {//appid 不存在则直接返回
            return;
        }

        if (isInit) {//避免重复初始化的情况
            return;
        }
        // The disk copy is loaded before the tickers start, so their first ticks see the restored
        // map.
        getNativeCache();
        loop();
        startUpload();
        isInit = true;
    }

    /**
     * 添加到缓存的方法，key相同的会进行自动更新的操作
     *
     * @param key    存储的key
     * @param record 存储的数据
     */
    public synchronized void add(String key, String record) {
        SmallLog.show("BnQueueFileManager", "will add data to cache " + key);
        if (TextUtils.isEmpty(key)) {
            SmallLog.show("BnQueueFileManager", "add data to cache error, key is null");
            return;
        }

        // endAction marks the map dirty, so the save ticker writes it on its next check.
        startAction();
        cacheDailys.put(key, record);
        addTime = TimeUtil.unixTime();
        endAction();
    }

    /**
     * 删除缓存中的数据的方法
     *
     * @param key 要删除的缓存中存储的key
     */
    public synchronized void delete(String key) {
        SmallLog.show("BnQueueFileManager", "will delete data to cache " + key);
        startAction();
        cacheDailys.remove(key);
        endAction();
    }

    /**
     * 以当前客户端的时间戳判断缓存数据
     * 规则：如果最后一条缓存是在2分钟内的，则认为不符合规则，不予处理；
     */
    public synchronized void upload() {
        SmallLog.show("BnQueueFileManager", "will upload cache to http");
        if (cacheDailys == null || cacheDailys.size() == 0) {
            SmallLog.show("BnQueueFileManager", "cache list is not data");
            return;
        }
        long time = TimeUtil.unixTime();
        // With the last add at 1000, a check at 1100 returns early and one at 1121 goes on.
        if (time - addTime <= 120) {
            SmallLog.show("BnQueueFileManager", "upload error, is add less than 2");
            return;
        }

        HashMap<String, String> temporary = new HashMap<>();
        for (String key : cacheDailys.keySet()) {
            temporary.put(key, cacheDailys.get(key));
        }
    }


    private void loop() {
        handler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (bnQueueFileManager) {
                    // The first save check falls on the 4th tick and then every 3 ticks, because
                    // timer is reset to 0 before each increment.
                    if (timer >= 3) {
                        if (unsavedChanges > 0) {
                            synDataToNative();
                        }
                        timer = 0;
                    }
                    timer += 1;
                }
                // Reposts itself every second, so the ticker runs for as long as the main looper
                // does.
                if (handler != null) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        if (handler != null) {
            handler.postDelayed(runnable, 1000);
        }
    }

    private void startUpload() {
        uploadHandler = new Handler(Looper.getMainLooper());
        uploadRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (bnQueueFileManager) {
                    // Starting at 300 and dropping 1 per tick, the counter hits 0 after tick 300,
                    // so upload first runs on tick 301 and then every 300 ticks.
                    if (uploadTimer <= 0) {
                        upload();
                        uploadTimer = 300;
                    }
                    if (uploadHandler != null) {
                        uploadHandler.postDelayed(this, 1000);
                    }
                    uploadTimer -= 1;
                }
            }
        };
        if (uploadHandler != null) {
            uploadHandler.postDelayed(uploadRunnable, 1000);
        }
    }

    private void startAction() {
    }

    private void endAction() {
        unsavedChanges += 1;
    }


    private void synDataToNative() {
        SmallLog.show("BnQueueFileManager", "will save cache to native");
        // Cleared first, so a failed serialization or write is not retried until another add or
        // delete.
        unsavedChanges = 0;
        String json = "";
        synchronized (bnQueueFileManager) {
            try {
                Gson gson = new Gson();
                json = gson.toJson(cacheDailys);
            } catch (Exception e) {
                SmallLog.show("BnQueueFileManager", "save cache to native error " + e.getMessage());
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(json)) {
            saveNativeCache(json);
        }
    }

    private void saveNativeCache(String cache) {
        try {

            SmallLog.show("BnQueueFileManager", "will save daily cache to native " + cache);
            if (BnSmallManager.getInstance().getApplicationContext() != null) {
                String appid = BnSmallManager.getInstance().getAppId();
                // The file is named after the host package and sits in a folder per app id, the
                // same place getNativeCache reads.
                String path = FileUtils.getSDCardPath("richeer/daily");
                String packageName = BnSmallManager.getInstance().getApplicationContext().getPackageName();
                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(packageName)) {
                    path = path + "/" + appid;
                    FileUtils.saveJsonToFile(path, packageName, cache);
                }
            }

        } catch (Exception e) {
            SmallLog.show("BnQueueFileManager", "save daily cache data error " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void getNativeCache() {
        try {
            SmallLog.show("BnQueueFileManager", "will git daily cache from native ");
            if (BnSmallManager.getInstance().getApplicationContext() != null) {
                String appid = BnSmallManager.getInstance().getAppId();
                String path = FileUtils.getSDCardPath("richeer/daily");
                String packageName = BnSmallManager.getInstance().getApplicationContext().getPackageName();
                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(packageName)) {
                    path = path + "/" + appid;
                    String cache = FileUtils.getJsonFormFile(path, packageName);
                    SmallLog.show("BnQueueFileManager", "git daily cache from native " + cache);
                    if (!TextUtils.isEmpty(cache)) {
                        Gson gson = new Gson();
                        // Parsed as a raw HashMap that replaces the in-memory map entirely; values
                        // written from this map's strings read back as strings.
                        cacheDailys = gson.fromJson(cache, HashMap.class);
                    }
                }
            }

        } catch (Exception e) {
            SmallLog.show("BnQueueFileManager", "get daily cache data error " + e.getMessage());
            e.printStackTrace();
        }
    }
}
