/*
 * Keeps a game's persistent data as an encrypted local file and syncs it with a server. Saving
 * wraps the caller's string in a JSON envelope holding a version marker and the content encrypted
 * with the SDK secret, then writes it to a file named after the app's package inside a per-app-id
 * directory. A forced upload also sends that envelope to the server and, on success, sets a state
 * flag in a separate "userinfo" file in the same directory. Reading checks that flag. When it is 1
 * the server is tried before the local file; otherwise the local file comes first. The steps are
 * chained through BnActionBus, so each step either answers the callback or passes control to the
 * next, and the finish handler reports failure.
 */
package com.jaltano.bnsmallsdk.cache;

import android.content.Context;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.MainModel;
import com.jaltano.bnsmallsdk.utils.BnActionBus;
import com.jaltano.bnsmallsdk.utils.RC4;
import com.jaltano.bnsmallsdk.utils.UIManager;

import org.json.JSONObject;

public class BnPerCacheManager {
    /**
     * Declared volatile so that the double-checked locking in getInstance never hands another
     * thread a partly built instance.
     */
    private static volatile BnPerCacheManager bnPerCacheManager;

    /**
     * Set by init once an app id exists; nothing else in this class reads it.
     */
    private boolean isInit = false;

    /**
     * The outer null check skips locking once the instance exists. The inner check, made under the
     * class lock, stops two racing threads from each creating an instance.
     */
    public static BnPerCacheManager getInstance() {

        if (bnPerCacheManager == null) {
            synchronized (BnPerCacheManager.class) {
                if (bnPerCacheManager == null) {
                    bnPerCacheManager = new BnPerCacheManager();
                }
            }
        }
        return bnPerCacheManager;
    }

    /**
     * 现在只做了一个标记已经init的标记
     */
    public void init() {
        // Without an app id, init returns before marking anything, so a later call made after the
        // id is set can still mark the manager.
        if (TextUtils.isEmpty(BnSmallManager.getInstance().getAppId())) {
            return;
        }
        if (isInit == false) {
            isInit = true;
        }
    }

    //自动同步
    private void startSynchro() {
        // Only writes a log line; it starts no loop or timer.
        SmallLog.show("BnPerCacheManager", "start loop");
    }


    /**
     * 上传缓存到服务器
     */
    private void uploadDataToServer() {
        // Reads the stored envelope as it is, still encrypted, and uploads it with an empty app id
        // and a null uid. The upload result is only logged.
        String data = getNativeData();
        SmallLog.show("BnPerCacheManager", "get native data is " + data);
        if (!TextUtils.isEmpty(data)) {
            //上传服务器
            MainModel mainModel = new MainModel();
            mainModel.saveDataTosService("", null, data, new MainModel.SaveCallBack() {
                public void result(int code, String msg) {
                    SmallLog.show("BnPerCacheManager", "upload native data result " + code + msg);
                }
            });
        }
    }


    /**
     * 加密后保存数据到Native
     *
     * @param data
     * @param editDataCallBack
     */
    public synchronized void saveGameData(String data, EditDataCallBack editDataCallBack) {
        //保存到Native
        SmallLog.show("BnPerCacheManager", "will save data to Native " + data);
        // assembleV2Data returns null for empty input or on any encryption or JSON error, so both
        // cases end in the code 0 branch. This path writes locally only and leaves the server
        // state flag untouched.
        String assembleData = assembleV2Data(data);
        if (!TextUtils.isEmpty(assembleData)) {
            // saveNativeCache logs write errors instead of reporting them, so code 1 follows
            // whenever assembly produced a string.
            saveNativeCache(assembleData);
            if (editDataCallBack != null) {
                editDataCallBack.result(1, UIManager.getText(BnR.string.bn_tips_save_data_success), null);
            }
        } else {
            SmallLog.show("BnPerCacheManager", "will save data to Native error, data is null");
            if (editDataCallBack != null) {
                editDataCallBack.result(0, UIManager.getText(BnR.string.bn_tips_save_data_error_data_null), null);
            }
        }
    }

    /**
     * Writes the envelope locally first, then uploads the same envelope. Only a server code of 1
     * sets the state flag to 1, which makes the next getGameData try the server first. The
     * callback comes later, from the upload response.
     */
    public synchronized void forceUpGameData(String eAppId, String uid, String data, EditDataCallBack editDataCallBack) {
        //1.重新存储到Native

        String assembleData = assembleV2Data(data);
        if (!TextUtils.isEmpty(assembleData)) {
            saveNativeCache(assembleData);

            //2.上传服务器
            MainModel mainModel = new MainModel();
            mainModel.saveDataTosService(eAppId, uid, assembleData, new MainModel.SaveCallBack() {
                public void result(int code, String msg) {
                    SmallLog.show("BnPerCacheManager", "upload data result " + code + msg);
                    // Any code other than 1 leaves the state flag as it was and reports failure
                    // with code 0.
                    if (code == 1) {
                        //标记服务器已有数据 下次取数据时先从接口获取
                        updateNativePcState(1);

                        if (editDataCallBack != null) {
                            editDataCallBack.result(1, "上传持久化数据成功", null);
                        }
                    } else {
                        if (editDataCallBack != null) {
                            editDataCallBack.result(0, UIManager.getText(BnR.string.bn_tips_save_data_error_data_null), null);
                        }
                    }
                }
            });
        } else {
            SmallLog.show("BnPerCacheManager", "will save data to Native error, data is null");
            if (editDataCallBack != null) {
                editDataCallBack.result(0, UIManager.getText(BnR.string.bn_tips_save_data_error_data_null), null);
            }
        }

    }

    /**
     * Passes true as the delete flag to the server request. A versioned envelope is decrypted and
     * returned with code 1. Anything else, including unparsable JSON, is passed back unchanged
     * with the server's own code, message and raw data. This method never changes the state flag.
     * Unlike getGameData, it does not check the callback for null.
     */
    public void getDataFromService(String eAppId, String uid, EditDataCallBack editDataCallBack) {
        MainModel mainModel = new MainModel();
        mainModel.getDataFromService(eAppId, uid, true, new MainModel.PutCallBack() {
            public void result(int code, String msg, String data) {
                SmallLog.show("BnPerCacheManager", "get game data from http " + code + data);
                if (code == 1) {
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // Only JSON that carries the version key is decrypted; other JSON
                            // falls through to the raw pass-through below.
                            if (jsonObject.has("bnsycVERSION")) {
                                String encodeContent = String.valueOf(jsonObject.get("content"));
                                String key = BnSmallManager.getInstance().getSecret();
                                String gameData = RC4.decode_RC4(encodeContent, key);
                                Context context = BnSmallManager.getInstance().getContext();
                                editDataCallBack.result(1, context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_get_data_success)), gameData);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                editDataCallBack.result(code, msg, data);
            }
        });
    }


    /**
     * The callback is called exactly once: by whichever step first finds versioned data, or by the
     * finish handler when every step has advanced without answering.
     */
    public synchronized void getGameData(EditDataCallBack editDataCallBack) {
        if (editDataCallBack == null) {
            return;
        }
        // State 1 means the last forced upload succeeded. The server step runs with isDelete true,
        // so the flag goes back to 0 after this read whether or not the server returns data.
        if (getNativePcState() == 1) {
            //1.先服务器取值 取值后重置状态 2.本地取值
            BnActionBus.build()
                    .addAction(new BnActionBus.OnActionListener() {
                        @Override
                        public void onAction(BnActionBus nextAction) {

                            getServiceData(editDataCallBack, nextAction, true);

                        }
                    })
                    .addAction(new BnActionBus.OnActionListener() {
                        @Override
                        public void onAction(BnActionBus nextAction) {
                            requestNative(editDataCallBack, nextAction);
                        }
                    }).addFinish(new BnActionBus.OnActionFinish() {
                @Override
                public void onFinish() {
                    // Reached only after both steps called next, meaning neither produced a
                    // decryptable envelope.
                    editDataCallBack.result(0, "获取持久化数据失败", "");
                }
            }).start();
        } else {
            // In the usual order the local file comes first. The server fallback uses isDelete
            // false, so the state file is left alone.
            BnActionBus.build()
                    .addAction(new BnActionBus.OnActionListener() {
                        @Override
                        public void onAction(BnActionBus nextAction) {
                            requestNative(editDataCallBack, nextAction);
                        }
                    }).addAction(new BnActionBus.OnActionListener() {
                @Override
                public void onAction(BnActionBus nextAction) {
                    getServiceData(editDataCallBack, nextAction, false);
                }
            }).addFinish(new BnActionBus.OnActionFinish() {
                @Override
                public void onFinish() {
                    editDataCallBack.result(0, "获取持久化数据失败", "");
                }
            }).start();
        }

    }

    /**
     * An empty or missing file, invalid JSON, or JSON without the version key all move on to the
     * next step rather than report an error.
     */
    private void requestNative(EditDataCallBack editDataCallBack, BnActionBus nextAction) {
        //1.从Native 取值
        String nativeData = getNativeData();
        if (!TextUtils.isEmpty(nativeData)) {
            //2.对本地的值进行处理
            try {
                JSONObject jsonObject = new JSONObject(nativeData);
                if (jsonObject.has("bnsycVERSION")) {
                    String encodeContent = String.valueOf(jsonObject.get("content"));
                    String key = BnSmallManager.getInstance().getSecret();
                    // Decoding uses the current secret, so the data comes back as written only if
                    // the secret has not changed since it was saved.
                    String gameData = RC4.decode_RC4(encodeContent, key);
                    SmallLog.show("BnPerCacheManager", "get game data success, native data " + gameData);
                    Context context = BnSmallManager.getInstance().getContext();
                    //最优版本 直接回调
                    editDataCallBack.result(1, context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_get_data_success)), gameData);
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no next step, the chain just stops here and this method makes no callback.
        if (nextAction != null) {
            nextAction.next();
        }
    }

    /**
     * The network answer arrives asynchronously. This method returns at once, and the callback or
     * the next step runs from the response.
     */
    private void getServiceData(final EditDataCallBack editDataCallBack, final BnActionBus nextAction, final boolean isDelete) {
        MainModel mainModel = new MainModel();
        mainModel.getDataFromService("", null, isDelete, new MainModel.PutCallBack() {
            public void result(int code, String msg, String data) {
                SmallLog.show("BnPerCacheManager", "get game data from http " + code + data);
                if (code == 1) {
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject.has("bnsycVERSION")) {
                                String encodeContent = String.valueOf(jsonObject.get("content"));
                                String key = BnSmallManager.getInstance().getSecret();
                                String gameData = RC4.decode_RC4(encodeContent, key);
                                Context context = BnSmallManager.getInstance().getContext();
                                //最优版本 直接回调
                                editDataCallBack.result(1, context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_get_data_success)), gameData);
                                // The flag is reset only after the data has been delivered to the
                                // caller.
                                if (isDelete) {
                                    //服务器取值后 状态改为0
                                    updateNativePcState(0);
                                }
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The flag is also reset on failure, so the server-first path runs once per
                // successful forced upload rather than repeating on every read.
                if (isDelete) {
                    //状态重置为0
                    updateNativePcState(0);
                }
                if (nextAction != null) {
                    nextAction.next();
                }
            }
        });
    }

    //清除缓存是0 查询服务接口是1
    private int getNativePcState() {
        // Defaults to 0 when there is no context or path, or when the file is missing or
        // unparsable. For example, a file holding {"content":{"perCacheState":1}} yields 1, and a
        // file without "content" yields 0.
        int state = 0;
        try {
            //从Native 读取状态记录
            if (BnSmallManager.getInstance().getContext() == null) {
                return state;
            }
            String appKey = BnSmallManager.getInstance().getAppId();
            String path = FileUtils.getSDCardPath("richeer/syncache");
            if (TextUtils.isEmpty(path)) {
                return state;
            }
            path = path + "/" + appKey;
            String fileName = "userinfo";
            String data = FileUtils.getJsonFormFile(path, fileName);
            SmallLog.show("BnPerCacheManager", "get cache from native " + data);
            JSONObject jsonObject = new JSONObject(data);
            JSONObject contentPackage = null;
            try {
                // opt returns null when "content" is absent. The cast lets null through, the
                // optInt call then throws, the inner catch handles it, and state stays 0.
                contentPackage = (JSONObject) jsonObject.opt("content");
                state = contentPackage.optInt("perCacheState");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * A read-modify-write on the "userinfo" file, so other keys already in the file and in its
     * content object are kept.
     */
    private void updateNativePcState(int state) {
        try {
            //从Native 读取状态记录
            if (BnSmallManager.getInstance().getContext() == null) {
                return;
            }
            String appKey = BnSmallManager.getInstance().getAppId();
            String path = FileUtils.getSDCardPath("richeer/syncache");
            if (TextUtils.isEmpty(path)) {
                return;
            }
            path = path + "/" + appKey;
            String fileName = "userinfo";
            String data = FileUtils.getJsonFormFile(path, fileName);
            if (!TextUtils.isEmpty(data)) {
                SmallLog.show("BnPerCacheManager", "get cache from native " + data);

                JSONObject contentPackage = null;

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // "content" must already be a JSON object here. Otherwise the put throws, the
                    // exception is caught, and the file is not rewritten.
                    contentPackage = (JSONObject) jsonObject.opt("content");
                    contentPackage.put("perCacheState", state);
                    jsonObject.put("content", contentPackage);
                    FileUtils.saveJsonToFile(path, fileName, jsonObject.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    //本地没有记录 直接创建个新的
                    JSONObject contentPackage = new JSONObject();
                    contentPackage.put("perCacheState", state);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("content", contentPackage);
                    FileUtils.saveJsonToFile(path, fileName, jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw stored envelope, or null when there is no context, path or package name, or
     * when reading throws. The data file is named after the package name, which keeps it separate
     * from the "userinfo" state file in the same per-app-id directory.
     */
    private String getNativeData() {
        String lastCacheData = null;
        try {
            //从Native 读取缓存数据
            SmallLog.show("BnPerCacheManager", "will get cache from native ");
            if (BnSmallManager.getInstance().getContext() != null) {
                String appKey = BnSmallManager.getInstance().getAppId();
                String path = FileUtils.getSDCardPath("richeer/syncache");
                String fileName = "";
                if (BnSmallManager.getInstance().getContext() != null) {
                    fileName = BnSmallManager.getInstance().getContext().getApplicationContext().getPackageName();
                }
                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(fileName)) {
                    path = path + "/" + appKey;
                    String data = FileUtils.getJsonFormFile(path, fileName);
                    SmallLog.show("BnPerCacheManager", "get cache from native " + data);
                    lastCacheData = data;
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnPerCacheManager", "get daily cache data error " + e.getMessage());
            e.printStackTrace();
        }
        return lastCacheData;
    }

    /**
     * Produces the envelope the readers expect. For example, "abc" becomes
     * {"bnsycVERSION":2,"content":<"abc" encoded with RC4 under the SDK secret>}. The readers use
     * the version key to decide whether to decrypt.
     */
    private String assembleV2Data(String content) {
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObject = new JSONObject();
                //版本2采用流式加密方式
                String key = BnSmallManager.getInstance().getSecret();
                content = RC4.encode_RC4(content, key);
                jsonObject.put("bnsycVERSION", 2);
                jsonObject.put("content", content);
                return jsonObject.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Overwrites the whole package-named file with the given string. The path is built exactly as
     * in getNativeData, so that reads find what was written here.
     */
    private void saveNativeCache(String apiData) {
        try {
            SmallLog.show("BnPerCacheManager", "will save cache to native " + apiData);
            if (BnSmallManager.getInstance().getContext() != null) {
                String appKey = BnSmallManager.getInstance().getAppId();
                String path = FileUtils.getSDCardPath("richeer/syncache");
                String fileName = "";
                if (BnSmallManager.getInstance().getContext() != null) {
                    fileName = BnSmallManager.getInstance().getContext().getApplicationContext().getPackageName();
                }
                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(fileName)) {
                    path = path + "/" + appKey;
                    FileUtils.saveJsonToFile(path, fileName, apiData);
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnPerCacheManager", "save daily cache data error " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Code 1 carries decrypted plaintext in data and code 0 marks failure. getDataFromService may
     * instead pass through the server's own code and raw data.
     */
    public interface EditDataCallBack {
        public void result(int code, String msg, String data);
    }


}
