/*
 * Process-wide singleton that fronts two helpers: one times online duration and one tracks offline
 * (leave) duration. init must run first with the life id; until then every forwarding method does
 * nothing, because both helper fields are null. getLeaveTime works out the seconds spent away. It
 * decodes a server timestamp and subtracts a stored start time, also decoded, and the counted play
 * minutes. callbackTimeFromComeback hands a result to whatever listener is registered.
 */
package com.jaltano.bnsmallsdk.statistics;

import android.text.TextUtils;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.AESUtils;

/**
 * 用于统计在线时长，离线时长的方法类
 */
public class StatisticsSdk {

    private static StatisticsSdk statisticsSdk;

    private StatisticsDurHelper statisticsDurHelper;//在线时长的统计处理器
    private StatisticsLeaveHelper statisticsLeaveHelper;//离线时长的统计处理器
    private OnOfflineListener onOfflineListener;//获取到离线时长结果的监听器

    public static StatisticsSdk getInstance() {
        if (statisticsSdk == null) {
            synchronized (StatisticsSdk.class) {
                if (statisticsSdk == null) {
                    statisticsSdk = new StatisticsSdk();
                }
            }
        }
        return statisticsSdk;
    }

    /**
     * Each call replaces both helpers. retry runs before startTime, so timing begins only after
     * that call returns.
     */
    public void init(long lifeid) {
        statisticsDurHelper = new StatisticsDurHelper(lifeid);
        statisticsDurHelper.retry();//进行重试请求
        statisticsDurHelper.startTime();//开启计时

        statisticsLeaveHelper = new StatisticsLeaveHelper();
    }

    public void durEnd() {
        if (statisticsDurHelper != null) {
            statisticsDurHelper.endTime();
        }
    }

    public void durStart() {
        if (statisticsDurHelper != null) {
            statisticsDurHelper.startTime();
        }
    }

    public void leaveStartTime(String content) {
        if (statisticsLeaveHelper != null) {
            statisticsLeaveHelper.updateStartTime(content);
        }
    }

    public void leaveStart() {
        SmallLog.show("StatisticsSdk", "will start leave time");
        if (statisticsLeaveHelper != null) {
            statisticsLeaveHelper.startPlayTimes();
        }
    }

    public OnOfflineListener getOnOfflineListener() {
        return onOfflineListener;
    }

    public void leaveEnd() {
        SmallLog.show("StatisticsSdk", "will end leave time");
        if (statisticsLeaveHelper != null) {
            statisticsLeaveHelper.end();
        }
    }

    /**
     * 回调离线时长结果的方法
     *
     * @param time 离线时长
     */
    public void callbackTimeFromComeback(long time) {
        // Results are dropped when no listener has been set.
        if (onOfflineListener == null) {
            return;
        }
        onOfflineListener.result(time);
    }

    /**
     * 校验离线时长的方法
     *
     * @param data 离线时长相关的校验数据
     * @return 校验通过后的离线时长（单位：秒）
     */
    public long getLeaveTime(String data) {
        // Returns 0 before init has created the leave helper.
        if (statisticsLeaveHelper == null) {
            return 0;
        }

        // The migration runs before the empty-data check, so it happens even when no server data
        // is passed.
        statisticsLeaveHelper.moveV1DataToV2();
        if (TextUtils.isEmpty(data)) {
            return 0;
        }

        // Stays 0 if decoding or parsing fails, and the check below turns that into a 0 result.
        long serverTime = 0;
        try {
            String decoded = AESUtils.decode(data);
            if (!TextUtils.isEmpty(decoded)) {
                serverTime = Long.parseLong(decoded);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (serverTime <= 0) {
            return 0;
        }

        long oldTime = 0;
        try {
            String content = statisticsLeaveHelper.getOldStartTime();
            if (!TextUtils.isEmpty(content)) {
                String decoded = AESUtils.decode(content);
                if (!TextUtils.isEmpty(decoded)) {
                    oldTime = Long.parseLong(decoded);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (oldTime <= 0) {//没有有效的缓存时间，则设置一下时间然后就返回
            // Hands the still-encoded data to the leave helper as the new start time, the same
            // form that getOldStartTime is decoded from above.
            StatisticsSdk.getInstance().leaveStartTime(data);
            return 0;
        }

        int playTime = statisticsLeaveHelper.getPlayTimes();
        // Play times are counted in minutes and converted to seconds to match serverTime and
        // oldTime.
        playTime = playTime * 60;

        // Example: serverTime 10000, oldTime 4000, 50 play minutes gives 10000 - 4000 - 3000 =
        // 3000 seconds.
        long interval = serverTime - oldTime - playTime;
        // Play time at least as long as the gap yields 0, e.g. 60 play minutes (3600 s) against a
        // 3000 s gap.
        if (interval <= 0) {
            return 0;
        }
        // Only reached for a positive interval; the helper gets the same encoded data once the
        // result is known.
        statisticsLeaveHelper.getOfflineTimeEnd(data);

        SmallLog.show("StatisticsSdk", "get leave data " + interval);
        return interval;
    }

    public void setOnOfflineListener(OnOfflineListener onOfflineListener) {
        this.onOfflineListener = onOfflineListener;
    }

    public interface OnOfflineListener {
        void result(long time);
    }
}
