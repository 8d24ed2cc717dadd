/*
 * Builds and sends the SDK's signed server requests: init, server time, the ad sources for an ad
 * position, and saving and fetching game data. It also offers a plain file download. A request
 * method returns at once on a null callback, then checks appId and uid and fills a HashMap. It
 * adds time, and then sign over the finished map, and posts through a BnHttpHelper. Failures reach
 * the callback as code 0 with a message. Successes pass the server's code, message and parsed data
 * on.
 */
package com.jaltano.bnsmallsdk.small;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.basecompose.utils.DeviceInfoManager;
import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.HashUtils;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.entity.AdObtainV2Entity;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.small.entity.ServiceTimeEntity;
import com.jaltano.bnsmallsdk.utils.BnMiitHelper;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 主要接口：初始化、服务器时间、广告配置、游戏数据的存取、简单下载
 */
public class MainModel extends BaseModel {

    private void showLog(String msg) {
        SmallLog.show("MainModel", msg);
    }

    /**
     * 初始化接口，结果在主线程回调（调用方会弹出更新、实名认证弹框）
     */
    public void init(final InitCallBack initCallBack) {
        // A null callback means no request is sent and nothing is reported, since there is nowhere
        // to deliver a result.
        if (initCallBack == null) {
            return;
        }
        String uid = BnSmallManager.getInstance().getUid();
        showLog("init, the uid is " + uid);
        if (TextUtils.isEmpty(uid)) {
            // The error is posted to the main looper rather than called directly, so init answers
            // on the main thread both here and from the HTTP callback.
            postInitResult(initCallBack, 0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid));
            return;
        }
        String appId = BnSmallManager.getInstance().getAppId();
        showLog("init, the appId is " + appId);
        if (TextUtils.isEmpty(appId)) {
            postInitResult(initCallBack, 0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid));
            return;
        }
        // Starts from the shared device parameters, then adds the four that only init sends: user
        // agent, IMEI, Android ID and ad id.
        HashMap<String, Object> params = getDeviceParams(appId, uid);
        params.put("ua", BnSmallManager.getInstance().getUseragent());
        params.put("imei", DeviceInfoManager.getInstance().getIMEI());
        params.put("and_id", DeviceInfoManager.getInstance().getAndroidID());
        params.put("ad_id", BnSmallManager.getInstance().getAdid());
        params.put("time", TimeUtil.unixTimeString());
        // sign 最后计算，之后不能再添加参数
        params.put("sign", getSign(params));
        BnHttpHelper bnHttpHelper = getHttpHelper();
        // BnHttpCallBack 在主线程回调
        bnHttpHelper.doPost(Constant.URL_INIT, params, new BnHttpCallBack<InitEntity>() {
            @Override
            public void onSuccess(InitEntity data, int code, String msg) {
                showLog("request init result success " + code);
                // The server's code and message pass through unchanged, together with the parsed
                // entity.
                initCallBack.result(code, msg, data);
            }

            @Override
            public void onError(InitEntity data, int code, String msg) {
                // super.onError runs first so the base class's error handling still runs. The
                // caller then gets code 0, never the HTTP code, with getHttpErrorMsg's text and a
                // null entity.
                super.onError(data, code, msg);
                showLog("request init result error " + code + " " + msg);
                initCallBack.result(0, getHttpErrorMsg(code, msg), null);
            }
        });
    }

    /**
     * Delivers a failure with a null entity on the main thread. It is used only for init's two
     * checks that fail before any request is sent.
     */
    private void postInitResult(final InitCallBack initCallBack, final int code, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initCallBack.result(code, msg, null);
            }
        });
    }

    /**
     * 获取服务器时间，code为1时entity不为空
     */
    public void getServiceTime(final GetServiceCaallBack serviceTimeCallBack) {
        if (serviceTimeCallBack == null) {
            return;
        }
        String uid = BnSmallManager.getInstance().getUid();
        // Unlike init, these failures before the request are reported on the caller's own thread.
        if (TextUtils.isEmpty(uid)) {
            serviceTimeCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), null);
            return;
        }
        String appId = BnSmallManager.getInstance().getAppId();
        if (TextUtils.isEmpty(appId)) {
            serviceTimeCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), null);
            return;
        }
        // Server time needs only app_id, uid and time, so a small map is built instead of the
        // device parameters. Sign is computed over those three.
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("uid", uid);
        params.put("time", TimeUtil.unixTimeString());
        params.put("sign", getSign(params));
        BnHttpHelper bnHttpHelper = getHttpHelper();
        bnHttpHelper.doPost(Constant.URL_GET_SERVICETIME, params, new BnHttpCallBack<ServiceTimeEntity>() {
            @Override
            public void onSuccess(ServiceTimeEntity data, int code, String msg) {
                showLog("request service time result success " + code);
                // A success without a body becomes code 0 with the data-null text, so code 1
                // always comes with a non-null entity.
                if (data == null) {
                    serviceTimeCallBack.result(0, UIManager.getText(BnR.string.bn_tips_data_null), null);
                    return;
                }
                serviceTimeCallBack.result(code, msg, data);
            }

            @Override
            public void onError(ServiceTimeEntity data, int code, String msg) {
                super.onError(data, code, msg);
                showLog("request service time result error " + code + " " + msg);
                serviceTimeCallBack.result(0, getHttpErrorMsg(code, msg), null);
            }
        });
    }

    /**
     * 获取广告位的广告源列表，code为1时列表不为空
     */
    public void showAd(String adposId, final ShowAdCallBack showAdCallBack) {
        if (showAdCallBack == null) {
            return;
        }
        String uid = BnSmallManager.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            showAdCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), null);
            return;
        }
        String appId = BnSmallManager.getInstance().getAppId();
        if (TextUtils.isEmpty(appId)) {
            showAdCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), null);
            return;
        }
        HashMap<String, Object> params = getDeviceParams(appId, uid);
        // The ad position is stored under the Constant.ADPOS_ID key before time and sign, so the
        // signature covers it.
        params.put(Constant.ADPOS_ID, adposId);
        params.put("time", TimeUtil.unixTimeString());
        params.put("sign", getSign(params));
        BnHttpHelper bnHttpHelper = getHttpHelper();
        bnHttpHelper.doPost(Constant.URL_AD_V2, params, new BnHttpCallBack<List<AdObtainV2Entity>>() {
            @Override
            public void onSuccess(List<AdObtainV2Entity> data, int code, String msg) {
                showLog("request ad result success " + code);
                // An empty list fails just like null, so a code-1 result always carries at least
                // one entry.
                if (data == null || data.isEmpty()) {
                    showAdCallBack.result(0, UIManager.getText(BnR.string.bn_tips_data_null), null);
                    return;
                }
                showAdCallBack.result(code, msg, data);
            }

            @Override
            public void onError(List<AdObtainV2Entity> data, int code, String msg) {
                super.onError(data, code, msg);
                showLog("request ad result error " + code + " " + msg);
                showAdCallBack.result(0, getHttpErrorMsg(code, msg), null);
            }
        });
    }

    /**
     * 上传游戏数据
     */
    public void saveDataTosService(String eAppId, String uid, String data, final SaveCallBack saveCallBack) {
        if (saveCallBack == null) {
            return;
        }
        // checkSerializeParams falls back to the stored uid when uid is empty. An error here
        // therefore means appId is missing, or neither uid is available.
        String error = checkSerializeParams(uid);
        if (error != null) {
            saveCallBack.result(0, error);
            return;
        }
        // getSerializeParams repeats the same uid fallback, so the uid that passed the check is
        // the uid that is sent.
        HashMap<String, Object> params = getSerializeParams(eAppId, uid);
        // The game's data goes in as content before sign, so the signature covers the payload.
        params.put(Constant.CONTENT, data);
        params.put("time", TimeUtil.unixTimeString());
        params.put("sign", getSign(params));
        BnHttpHelper bnHttpHelper = getHttpHelper();
        bnHttpHelper.doPost(Constant.URL_SAVE_SERIALIZE, params, new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String result, int code, String msg) {
                showLog("save data result success " + code);
                // Only the code and message reach the caller; the server's result text is not
                // passed on.
                saveCallBack.result(code, msg);
            }

            @Override
            public void onError(String result, int code, String msg) {
                super.onError(result, code, msg);
                showLog("save data result error " + code + " " + msg);
                saveCallBack.result(0, getHttpErrorMsg(code, msg));
            }
        });
    }

    /**
     * 获取服务器保存的游戏数据（保存时上传的文本）。isDelete为true时服务器取出后删除
     */
    public void getDataFromService(String eAppId, String uid, boolean isDelete, final PutCallBack putCallBack) {
        if (putCallBack == null) {
            return;
        }
        String error = checkSerializeParams(uid);
        if (error != null) {
            putCallBack.result(0, error, null);
            return;
        }
        HashMap<String, Object> params = getSerializeParams(eAppId, uid);
        // isDelete is sent as the integer 1 or 0 under is_delete, and sign covers it like every
        // other key.
        params.put("is_delete", isDelete ? 1 : 0);
        params.put("time", TimeUtil.unixTimeString());
        params.put("sign", getSign(params));
        BnHttpHelper bnHttpHelper = getHttpHelper();
        bnHttpHelper.doPost(Constant.URL_GET_SERIALIZE, params, new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String result, int code, String msg) {
                showLog("get data result success " + code);
                // On success the caller gets the fetched text as data. The error path below gives
                // null data.
                putCallBack.result(code, msg, result);
            }

            @Override
            public void onError(String result, int code, String msg) {
                super.onError(result, code, msg);
                showLog("get data result error " + code + " " + msg);
                putCallBack.result(0, getHttpErrorMsg(code, msg), null);
            }
        });
    }

    /**
     * 设备相关的公共参数
     */
    private HashMap<String, Object> getDeviceParams(String appId, String uid) {
        // A fresh map is built on each call, so keys one request adds never leak into another.
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("uid", uid);
        params.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        params.put("ld", BnSmallManager.getInstance().getJunhaiChannel());
        params.put("os", DeviceInfoManager.getInstance().getOS());
        params.put("osv", Build.VERSION.RELEASE);
        params.put("sdkv", BnSmallManager.getInstance().getSdkVersion());
        params.put("gv", BnSmallManager.getInstance().getGameVersion());
        params.put("model", DeviceInfoManager.getInstance().getDeviceName());
        // When the SDK type is 2, oaid is left out entirely rather than sent empty, so the signed
        // map for those builds has one key fewer.
        if (BnSmallManager.getInstance().getSdkType() != 2) {//sdk类型为2时不传oaid
            params.put("oaid", BnMiitHelper.getInstance().getOaid());
        }
        return params;
    }

    /**
     * 请求重试2次，超时10秒
     */
    private BnHttpHelper getHttpHelper() {
        return getBnHttpBuilder().setRequestTime(2, true).setTime(10L).build();
    }

    /**
     * 数据存取前的检查，取不到appId或uid时返回提示，否则返回null
     */
    private String checkSerializeParams(String uid) {
        // appId is checked before uid, so when both are missing the caller sees the appId message.
        String appId = BnSmallManager.getInstance().getAppId();
        showLog("serialize, the appId is " + appId);
        if (TextUtils.isEmpty(appId)) {
            return UIManager.getText(BnR.string.bn_tips_cannot_get_appid);
        }
        // Example: uid "" with a stored uid "u1" passes and uses "u1". uid "" with no stored uid
        // fails with the uid message.
        String userId = TextUtils.isEmpty(uid) ? BnSmallManager.getInstance().getUid() : uid;
        showLog("serialize, the uid is " + userId);
        if (TextUtils.isEmpty(userId)) {
            return UIManager.getText(BnR.string.bn_tips_cannot_get_uid);
        }
        return null;
    }

    /**
     * 数据存取的公共参数：uid为空时使用本机uid，eAppId不为空时传eapp_id
     */
    private HashMap<String, Object> getSerializeParams(String eAppId, String uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_id", BnSmallManager.getInstance().getAppId());
        params.put("uid", TextUtils.isEmpty(uid) ? BnSmallManager.getInstance().getUid() : uid);
        // eapp_id is present only for a non-empty eAppId, so an empty one is neither signed nor
        // sent.
        if (!TextUtils.isEmpty(eAppId)) {
            params.put(Constant.EAPP_ID, eAppId);
        }
        return params;
    }

    /**
     * 下载文件到应用外部目录download下，回调start/loading(MB)/complete/fail/loadfail，回调在下载线程
     */
    public void easyDownload(final String url, final DownloadListener downloadListener) {
        if (downloadListener == null) {
            return;
        }
        Context context = BnSmallManager.getInstance().getContext();
        String dir = null;
        try {
            // A null context and a missing external files dir both leave dir empty. That reports
            // fail(-1, ...) before any request is made.
            dir = context == null ? null : FileUtils.getOutsideFilePath(context, "download");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(dir)) {
            downloadListener.fail(-1, UIManager.getText(BnR.string.bn_tips_cannot_find_filepath));
            return;
        }
        // The file name is the 32-char hex MD5 of the URL. The same URL always maps to the same
        // file, and FileOutputStream without append overwrites an earlier copy.
        final File file = new File(dir, HashUtils.md5(url));
        // This helper is built straight from the builder, without the retry and timeout settings
        // that getHttpHelper adds.
        BnHttpHelper bnHttpHelper = getBnHttpBuilder().build();
        bnHttpHelper.easyDownload(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showLog("easy download fail " + e.getMessage());
                // A transport failure is reported as code -1 with the exception message, the same
                // code used for the missing directory.
                downloadListener.fail(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    // The response is closed before returning so its connection is released. fail
                    // then gets the real HTTP status code and reason phrase.
                    response.close();
                    downloadListener.fail(response.code(), response.message());
                    return;
                }
                InputStream is = null;
                FileOutputStream fos = null;
                String error = null;
                try {
                    // start gets contentLength, which OkHttp gives as -1 when the length is
                    // unknown.
                    downloadListener.start(response.body().contentLength());
                    File parent = file.getParentFile();
                    // The result of mkdirs is not checked. If the directory still cannot be made,
                    // new FileOutputStream throws and the failure goes to loadfail.
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    byte[] buff = new byte[2048];
                    long read = 0;
                    // progress starts at 0, so loading(0) is never sent. The first call is
                    // loading(1), once 1,048,576 bytes have been written.
                    int progress = 0;
                    int len;
                    while ((len = is.read(buff)) != -1) {
                        fos.write(buff, 0, len);
                        read += len;
                        // 进度以MB为单位，变化时才回调
                        int mb = (int) (read / 1024 / 1024);
                        if (mb != progress) {
                            progress = mb;
                            downloadListener.loading(progress);
                        }
                    }
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    // String.valueOf keeps error non-null even for an exception without a message,
                    // because error != null is the failure flag checked below.
                    error = String.valueOf(e.getMessage());
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (Exception ec) {
                        ec.printStackTrace();
                    }
                    // The response is closed on every path once the body was opened, whether the
                    // copy succeeded or failed.
                    response.close();
                }
                if (error != null) {
                    // 下载中断，删除不完整的文件
                    file.delete();
                    downloadListener.loadfail(error);
                    return;
                }
                showLog("easy download complete " + file.getAbsolutePath());
                // complete gets the absolute path, which is dir/MD5(url).
                downloadListener.complete(file.getAbsolutePath());
            }
        });
    }

    /**
     * code is the server's code on success, or 0 with a null initEntity on any failure.
     */
    public interface InitCallBack {
        void result(int code, String message, InitEntity initEntity);
    }

    /**
     * code 1 always comes with a non-null serviceTimeEntity. Failures give 0 and null.
     */
    public interface GetServiceCaallBack {
        void result(int code, String message, ServiceTimeEntity serviceTimeEntity);
    }

    /**
     * code 1 always comes with a non-empty list. Failures give 0 and null.
     */
    public interface ShowAdCallBack {
        void result(int code, String message, List<AdObtainV2Entity> data);
    }

    /**
     * code is the server's code on success, or 0 on any failure.
     */
    public interface SaveCallBack {
        void result(int code, String msg);
    }

    /**
     * data is the fetched text on success. On any failure, code is 0 and data is null.
     */
    public interface PutCallBack {
        void result(int code, String msg, String data);
    }
}
