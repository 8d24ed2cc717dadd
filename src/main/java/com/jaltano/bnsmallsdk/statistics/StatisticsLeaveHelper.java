/*
 * Counts minutes while the app is shown and records an offline time, persisting both in a JSON
 * file kept per app id on external storage. startPlayTimes loads the stored count, then a
 * main-thread Handler adds one every INTERVAL and writes the count back after each tick until end
 * stops it; state guards against a second start. Every read and write rebuilds the same path,
 * "richeer/syncache" under the SD card root plus the app id, and uses the "userinfo" file holding
 * a root object whose "content" object carries "offlinetime" and "offlinecount". Writes read the
 * whole file, change one key and save it back, so the other key survives. moveV1DataToV2 copies
 * older preference values into that file.
 */
package com.jaltano.bnsmallsdk.statistics;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.SharePreUtils;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.small.BnSmallManager;

import org.json.JSONObject;

public class StatisticsLeaveHelper {

    /**
     * One minute in milliseconds (1000 * 60 = 60000), used as the delay between count ticks.
     */
    static final public int INTERVAL = 1000 * 60;
    static final public int SAVE_VERSION = 2;

    //状态
    private int state = 0;
    //次数
    private int playTimes = 0;

    private void showLog(String message) {
        SmallLog.show("StatisticsLeaveHelper", message);
    }

    //立即更新最新一次的时间
    public void updateStartTime(String nowTime) {
        // Writes the given time straight into the file's offlinetime without touching the count.
        saveLeaveTime(nowTime);
    }

    //在页面显示的的时间段开始计算次数
    public void startPlayTimes() {

        // state is 1 while counting; a second start would create another Handler and post a second
        // runnable, so it is refused until end resets state.
        if (state != 0) {
            showLog("can not repeat start");
            return;
        }
        state = 1;
        // The in-memory count resumes from the stored value, so ticks continue the saved total
        // rather than restart at 0; for example, a stored 5 becomes 6 after the first minute.
        playTimes = getPlayTimes();
        startCountDown();
    }

    private Handler handler;

    private void startCountDown() {

        // Bound to the main looper, so the runnable runs on the main thread whichever thread
        // called startPlayTimes.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, INTERVAL);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Checking state stops the loop once end has run; without it the runnable would keep
            // reposting itself.
            if (state == 1) {
                playTimes++;
                //每次将结果写入
                savePlayTimes();
                // Reposting from inside run makes the tick repeat every INTERVAL; end removes the
                // pending post.
                handler.postDelayed(this, INTERVAL);

            }
        }
    };


    //结束计数
    public void end() {
        showLog("end time");
        // Clearing state lets startPlayTimes run again and makes any tick that still runs skip its
        // increment.
        state = 0;
        try {
            if (handler != null) {
                handler.removeCallbacks(runnable);
                // This also drops anything else posted on this Handler; handler is then nulled, so
                // a new one is created on the next start.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void saveLeaveTime(String leaveTime) {
        updateNativeStartTime(leaveTime);
    }

    private void savePlayTimes() {
        updateNativeCount(playTimes);
    }

    /**
     * Returns the count stored in the file, which matches the running count only as of the last
     * tick or reset.
     */
    public int getPlayTimes() {
        return getNativeTimes();
    }

    //修改本地缓存
    private void updateNativeStartTime(String leaveTime) {
        try {
            if (BnSmallManager.getInstance().getContext() == null) {
                return;
            }

            String appId = BnSmallManager.getInstance().getAppId();

            final String CACHE_NAME = "richeer/syncache";
            // The path depends on getAppId, so each app id gets its own directory under the shared
            // cache folder.
            String filePath = FileUtils.getSDCardPath(CACHE_NAME);
            final String SPLICE_FILE = "userinfo";
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            filePath = filePath + "/" + appId;
            String data = FileUtils.getJsonFormFile(filePath, SPLICE_FILE);
            // With no existing file content, a fresh root is written holding only offlinetime, and
            // a missing count later reads as 0 through optInt.
            if (TextUtils.isEmpty(data)) {
                JSONObject contentJson = new JSONObject();
                contentJson.put("offlinetime", leaveTime);
                JSONObject root = new JSONObject();
                root.put("content", contentJson);
                showLog("save time to native");
                FileUtils.saveJsonToFile(filePath, SPLICE_FILE, root.toString());
            } else {
                SmallLog.show("BnPerCacheManager", "get cache from native " + data);
                JSONObject root = new JSONObject(data);
                try {
                    // If the file parses but has no content object, the put below throws and the
                    // inner catch leaves the file as it was.
                    JSONObject contentJson = (JSONObject) root.opt("content");
                    contentJson.put("offlinetime", leaveTime);
                    root.put("content", contentJson);
                    showLog("save time to native");
                    FileUtils.saveJsonToFile(filePath, SPLICE_FILE, root.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs the same read-modify-write as updateNativeStartTime, but for offlinecount, which is
     * stored as a JSON number.
     */
    private void updateNativeCount(int playTimes) {
        try {
            if (BnSmallManager.getInstance().getContext() == null) {
                return;
            }

            String appId = BnSmallManager.getInstance().getAppId();

            final String CACHE_NAME = "richeer/syncache";
            String filePath = FileUtils.getSDCardPath(CACHE_NAME);
            final String SPLICE_FILE = "userinfo";
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            filePath = filePath + "/" + appId;
            String data = FileUtils.getJsonFormFile(filePath, SPLICE_FILE);
            if (TextUtils.isEmpty(data)) {
                JSONObject contentJson = new JSONObject();
                contentJson.put("offlinecount", playTimes);
                JSONObject root = new JSONObject();
                root.put("content", contentJson);
                showLog("save count to native");
                FileUtils.saveJsonToFile(filePath, SPLICE_FILE, root.toString());
            } else {
                SmallLog.show("BnPerCacheManager", "get cache from native " + data);
                JSONObject root = new JSONObject(data);
                try {
                    JSONObject contentJson = (JSONObject) root.opt("content");
                    contentJson.put("offlinecount", playTimes);
                    root.put("content", contentJson);
                    showLog("save count to native");
                    FileUtils.saveJsonToFile(filePath, SPLICE_FILE, root.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to 0 when there is no context, no path, no file content or a parse failure; a
     * missing offlinecount also yields 0 through optInt.
     */
    private int getNativeTimes() {

        int count = 0;
        try {

            if (BnSmallManager.getInstance().getContext() == null) {
                return 0;
            }

            String appId = BnSmallManager.getInstance().getAppId();

            final String CACHE_NAME = "richeer/syncache";
            String filePath = FileUtils.getSDCardPath(CACHE_NAME);
            final String SPLICE_FILE = "userinfo";
            if (TextUtils.isEmpty(filePath)) {
                return 0;
            }
            filePath = filePath + "/" + appId;
            String data = FileUtils.getJsonFormFile(filePath, SPLICE_FILE);
            if (TextUtils.isEmpty(data)) {
                return 0;
            } else {
                JSONObject root = new JSONObject(data);
                JSONObject contentJson = (JSONObject) root.opt("content");
                count = contentJson.optInt("offlinecount");
                showLog("get native count");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Returns null when the file or its content object cannot be read, but an empty string when
     * content exists without offlinetime, since optString defaults to "".
     */
    public String getOldStartTime() {
        String time = null;
        try {

            if (BnSmallManager.getInstance().getContext() == null) {
                return null;
            }

            String appId = BnSmallManager.getInstance().getAppId();

            final String CACHE_NAME = "richeer/syncache";
            String filePath = FileUtils.getSDCardPath(CACHE_NAME);
            final String SPLICE_FILE = "userinfo";
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }
            filePath = filePath + "/" + appId;
            String data = FileUtils.getJsonFormFile(filePath, SPLICE_FILE);
            if (TextUtils.isEmpty(data)) {
                return null;
            } else {
                JSONObject root = new JSONObject(data);
                JSONObject contentJson = (JSONObject) root.opt("content");
                time = contentJson.optString("offlinetime");
                showLog("get old time from native");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Reads the older preference-based count; an empty value or text that does not parse as an int
     * gives 0.
     */
    private int getSpTimes() {
        int count = 0;
        try {
            String times = SharePreUtils.getString("play_times");
            if (!TextUtils.isEmpty(times)) {
                count = Integer.parseInt(times);
            }

            showLog("get times from sp " + count);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Migrates the preference values "leave_time" and "play_times" into the file, one key at a
     * time. A value already in the file wins: the preference is copied only when content lacks
     * that key, or when the file is empty.
     */
    public void moveV1DataToV2() {
        String leaveTime = SharePreUtils.getString("leave_time");
        if (!TextUtils.isEmpty(leaveTime)) {
            try {
                if (BnSmallManager.getInstance().getContext() != null) {

                    String appId = BnSmallManager.getInstance().getAppId();

                    final String CACHE_NAME = "richeer/syncache";
                    String filePath = FileUtils.getSDCardPath(CACHE_NAME);
                    final String SPLICE_FILE = "userinfo";
                    // Without an SD card path nothing is copied, yet the preference below is still
                    // removed.
                    if (!TextUtils.isEmpty(filePath)) {
                        filePath = filePath + "/" + appId;
                        String data = FileUtils.getJsonFormFile(filePath, SPLICE_FILE);
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject root = new JSONObject(data);
                            try {
                                JSONObject contentJson = (JSONObject) root.opt("content");
                                boolean nativeExist = contentJson.has("offlinetime");
                                if (!nativeExist) {
                                    contentJson.put("offlinetime", leaveTime);
                                    root.put("content", contentJson);
                                    showLog("move v1 time to v2");
                                    FileUtils.saveJsonToFile(filePath, SPLICE_FILE, root.toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            JSONObject contentJson = new JSONObject();
                            contentJson.put("offlinetime", leaveTime);
                            JSONObject root = new JSONObject();
                            root.put("content", contentJson);
                            showLog("move v1 time to v2");
                            FileUtils.saveJsonToFile(filePath, SPLICE_FILE, root.toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The preference is removed after the attempt whether or not the copy succeeded, so a
            // later call does not copy it again.
            SharePreUtils.remove("leave_time");
        }

        String playTimesV1 = SharePreUtils.getString("play_times");
        if (!TextUtils.isEmpty(playTimesV1)) {
            try {

                // A count that is not an integer throws here and skips the copy, but the
                // preference is still removed below.
                int times = Integer.parseInt(playTimesV1);
                if (BnSmallManager.getInstance().getContext() != null) {

                    String appId = BnSmallManager.getInstance().getAppId();

                    final String CACHE_NAME = "richeer/syncache";
                    String filePath = FileUtils.getSDCardPath(CACHE_NAME);
                    final String SPLICE_FILE = "userinfo";
                    if (!TextUtils.isEmpty(filePath)) {
                        filePath = filePath + "/" + appId;
                        String data = FileUtils.getJsonFormFile(filePath, SPLICE_FILE);
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject root = new JSONObject(data);
                            try {
                                JSONObject contentJson = (JSONObject) root.opt("content");
                                boolean nativeExist = contentJson.has("offlinecount");
                                if (!nativeExist) {
                                    contentJson.put("offlinecount", times);
                                    root.put("content", contentJson);
                                    showLog("move v1 count to v2");
                                    FileUtils.saveJsonToFile(filePath, SPLICE_FILE, root.toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // With no file content yet, a new root holding only offlinecount is
                            // written, as in updateNativeCount.
                            JSONObject contentJson = new JSONObject();
                            contentJson.put("offlinecount", times);
                            JSONObject root = new JSONObject();
                            root.put("content", contentJson);
                            showLog("move v1 count to v2");
                            FileUtils.saveJsonToFile(filePath, SPLICE_FILE, root.toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharePreUtils.remove("play_times");

        }


    }


    /**
     * The method saves the server time as the new offline time and resets the stored and running
     * count to 0 as a pair. Calling only one would leave the two values out of step.
     */
    public void getOfflineTimeEnd(String serverTime) {
        //更新离线时间并清空本地次数
        showLog("clean native data");
        // Resetting the field as well as the file means the next tick writes 1 instead of
        // continuing the old total; for example, a running count of 7 restarts from 0.
        saveLeaveTime(serverTime);
        playTimes = 0;
        updateNativeCount(0);
    }
}
