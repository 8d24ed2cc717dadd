/*
 * Keeps the init response available when the network call returns nothing. saveInitData puts a
 * non-null InitEntity into BnSmallManager's memory and also writes it as JSON to a per-user file.
 * judgeInitData replaces a null response with the copy read back from that file. Reads and writes
 * both use the "userinfo" outside directory and name the file by the MD5 of BnSmallManager's uid,
 * so the uid must already be set or nothing is found. Failures are logged and become null or a
 * skipped save.
 */
package com.jaltano.bnsmallsdk.small;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.HashUtils;
import com.jaltano.basecompose.utils.JsonUtils;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;

/**
 * 初始化数据
 */
public class BnDataManager {

    /**
     * 初始化接口调用完成后，判断返回的数据是否为空
     */
    public static InitEntity judgeInitData(InitEntity data) {
        // A null response is replaced by the cached copy, with its time field reset to the current
        // Unix time string. A non-null response passes through unchanged and is not cached here.
        if (data == null) {
            SmallLog.show("BnDataManager", "inter judge init data");
            InitEntity cacheEntity = getInitCacheData();
            if (cacheEntity == null) {
                return null;
            }
            cacheEntity.setTime(TimeUtil.unixTimeString());
            return cacheEntity;
        }
        return data;
    }

    /**
     * 尝试获取init接口中的缓存信息
     *
     * @return InitEntity / null
     */
    public static InitEntity getInitCacheData() {
        try {
            // Nothing is read when BnSmallManager has neither a context set through setContext nor
            // an application context, so AppCreate must have run.
            if (BnSmallManager.getInstance().getContext() != null) {
                SmallLog.show("BnDataManager", "get init cache");
                String path = FileUtils.getOutsideFilePath(BnSmallManager.getInstance().getContext(), "userinfo");
                if (!TextUtils.isEmpty(path)) {
                    String uid = BnSmallManager.getInstance().getUid();
                    if (TextUtils.isEmpty(uid)) {
                        SmallLog.show("BnSmallController", "get init cache error, uid is null");
                        return null;
                    }
                    // The file name is the MD5 of the uid, the same name saveInitDataToCache
                    // writes, so a cache written under one uid is never read under another.
                    String key = HashUtils.md5(uid);
                    if (!TextUtils.isEmpty(key)) {
                        String jsonStr = FileUtils.getJsonFormFile(path, key);
                        if (TextUtils.isEmpty(jsonStr)) {
                            return null;
                        }
                        InitEntity cache = null;
                        try {
                            Gson gson = new Gson();
                            cache = gson.fromJson(jsonStr, InitEntity.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (cache != null) {
                            // Only these eleven fields are copied into a fresh entity; every other
                            // field of the cached record, including its time, stays as a new
                            // InitEntity leaves it.
                            InitEntity result = new InitEntity();
                            result.setAdcsj_appid(cache.getAdcsj_appid());
                            result.setAdgdt_appid(cache.getAdgdt_appid());
                            result.setQqshare_appid(cache.getQqshare_appid());
                            result.setQqshare_appkey(cache.getQqshare_appkey());
                            result.setWxshare_appid(cache.getWxshare_appid());
                            result.setWxshare_appkey(cache.getWxshare_appkey());
                            result.setAdfb_appid(cache.getAdfb_appid());
                            result.setAdgg_appid(cache.getAdgg_appid());
                            result.setFb_share_link(cache.getFb_share_link());
                            result.setReal_name(cache.getReal_name());
                            result.setCon_mode(cache.getCon_mode());
                            return result;
                        }
                    }
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnSmallController", "get init cache data error " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public static void saveInitData(InitEntity data) {
        // Null data is ignored: neither the in-memory copy nor the file is touched.
        if (data != null) {
            SmallLog.show("BnDataManager", "save init data");
            // The in-memory copy is set before the file write, so it is available even when the
            // write fails and is only logged.
            BnSmallManager.getInstance().setInitEntity(data);
            saveInitDataToCache(data);
        }
    }

    /**
     * 保存数据到本地空间
     */
    private static void saveInitDataToCache(InitEntity data) {
        try {
            SmallLog.show("BnDataManager", "will save init data to native ");
            if (BnSmallManager.getInstance().getContext() != null) {
                String path = FileUtils.getOutsideFilePath(BnSmallManager.getInstance().getContext(), "userinfo");
                if (!TextUtils.isEmpty(path)) {
                    String key = HashUtils.md5(BnSmallManager.getInstance().getUid());
                    SmallLog.show("BnDataManager", "will save init data to native " + key);
                    if (!TextUtils.isEmpty(key)) {
                        String jsonStr = JsonUtils.toJson(data);
                        FileUtils.saveJsonToFile(path, key, jsonStr);
                    }
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnDataManager", "save init cache data error " + e.getMessage());
            e.printStackTrace();
        }
    }
}
