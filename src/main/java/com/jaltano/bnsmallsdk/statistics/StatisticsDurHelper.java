/*
 * Measures how long the app stays in the foreground and can cache a duration record per user in a
 * file. startTime and endTime form a two-state cycle driven by durState: startTime only proceeds
 * from idle, endTime only from running, and a completed endTime returns to idle. The last measured
 * span is kept in stageTime. saveDurToNative and getDurFromNative share one cache file under the
 * external files directory, keyed by the MD5 of the current uid, and retry reads that record back.
 */
package com.jaltano.bnsmallsdk.statistics;

import android.text.TextUtils;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.HashUtils;
import com.jaltano.basecompose.utils.JsonUtils;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.BnSmallManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * app在停留时间的统计
 */
public class StatisticsDurHelper {

    //保存本地的缓存名字
    private static final String CACHE_NAME = "dur";

    private long lifeid;

    private int stageTime;

    private long startTime;

    /**
     * 0 means idle and 1 means timing; the guards in startTime and endTime rely on only these two
     * values.
     */
    private int durState = 0;

    public StatisticsDurHelper(long lifeid) {
        this.lifeid = lifeid;
    }

    /**
     * 切换到前台开始计时
     */
    public void startTime() {
        // A second call while timing is ignored, so the original start point is kept and repeated
        // foreground events do not shorten the span.
        if (durState != 0) {
            SmallLog.show("StatisticsDurHelper", "the dur is start now");
            return;
        }
        durState = 1;
        startTime = TimeUtil.unixTime();
    }

    /**
     * 切换到后台结束计算
     */
    public void endTime() {
        // There is nothing to measure unless a start was recorded; startTime is reset to -1 after
        // each end, so a stray second end exits here.
        if (startTime <= 0 || durState != 1) {
            return;
        }
        long endTime = TimeUtil.unixTime();

        try {

            // The span is in whatever unit TimeUtil.unixTime returns; for example, a start of 1000
            // and an end of 1060 give a stageTime of 60.
            stageTime = (int) (endTime - startTime);

        } catch (Exception e) {
            SmallLog.show("StatisticsDurHelper", "upload time error: " + e.toString());
            e.printStackTrace();
        } finally {
            // These are reset in finally so the next startTime call is accepted even if an
            // exception was thrown above.
            startTime = -1;
            durState = 0;
        }
    }

    /**
     * 将统计时间存储到本地
     *
     * @param uploadParams
     */
    private void saveDurToNative(Map<String, String> uploadParams) {
        try {
            String filePath = FileUtils.getOutsideFilePath(BnSmallManager.getInstance().getContext(), CACHE_NAME);
            if (TextUtils.isEmpty(filePath)) {
                return;
            }

            String key = BnSmallManager.getInstance().getUid();
            if (TextUtils.isEmpty(key)) {
                SmallLog.show("StatisticsDurHelper", "save dur to native error, uid is null ");
                return;
            }

            // Hashing the uid keeps one entry per user in the same file and lets getDurFromNative
            // find it with the same hash.
            key = HashUtils.md5(key);
            if (uploadParams == null || TextUtils.isEmpty(key)) {
                return;
            }
            String value = JsonUtils.toJson(uploadParams);
            FileUtils.saveJsonToFile(filePath, key, value);
        } catch (Exception e) {
            e.printStackTrace();
            SmallLog.show("StatisticsDurHelper", "save dur to native error, " + e.getMessage());
        }

    }

    /**
     * 从本地获取统计信息
     *
     * @return
     */
    private Map<String, String> getDurFromNative() {
        try {

            if (BnSmallManager.getInstance().getContext() == null) {
                return null;
            }
            String filePath = FileUtils.getOutsideFilePath(BnSmallManager.getInstance().getContext(), CACHE_NAME);
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }
            String key = HashUtils.md5(BnSmallManager.getInstance().getUid());
            SmallLog.show("StatisticsDurHelper", "get dur key is " + BnSmallManager.getInstance().getUid());
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            String value = FileUtils.getJsonFormFile(filePath, key);
            SmallLog.show("StatisticsDurHelper", "get dur data is " + value);
            if (TextUtils.isEmpty(value)) {
                return null;
            }

            JSONObject durJson = new JSONObject(value);
            Map<String, String> durData = new HashMap<>();
            // Each value must be stored as a JSON string; a number or a missing key throws, which
            // the catch turns into a null result.
            durData.put("lifeid", (String) durJson.get("lifeid"));
            durData.put("dur", (String) durJson.get("dur"));
            durData.put("st", (String) durJson.get("st"));
            return durData;
        } catch (Exception e) {
            SmallLog.show("StatisticsDurHelper", "get dur data error " + e.getMessage());
            e.printStackTrace();
            return null;
        }

    }

    //触发去查看本地是否有存储的需要上传的信息
    public void retry() {
        try {
            //读取本地缓存的数据
            Map<String, String> uploadParams = getDurFromNative();
            if (uploadParams == null) {
                SmallLog.show("StatisticsDurHelper", "retry upload dur , the uploadParams is null");
                return;
            }

        } catch (Exception e) {
            SmallLog.show("StatisticsDurHelper", "retry upload dur error: " + e.toString());
            e.printStackTrace();
        }
    }

}
