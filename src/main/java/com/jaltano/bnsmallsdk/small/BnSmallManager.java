/*
 * Holds the SDK's runtime state in one process-wide instance: the app id, channel, secret, uid
 * keys and uid sign read from the manifest, plus device data, versions, and the contexts used for
 * loading ads, showing ads, sharing and paying. setDataFromManifest must succeed before init,
 * because init derives the uid from appId, keysStr and uidsign. The uid is first looked up in a
 * JSON file named by appId on external storage; when absent, it is built from the device UUID and
 * saved there. The context getters fall back to the application context set by
 * BnSdkManager.AppCreate, except the pay context.
 */
package com.jaltano.bnsmallsdk.small;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.jaltano.basecompose.utils.AssetUtils;
import com.jaltano.basecompose.utils.DeviceInfoManager;
import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.HashUtils;
import com.jaltano.basecompose.utils.JsonUtils;
import com.jaltano.basecompose.utils.ManifestUtils;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.small.entity.NativeUserEntity;
import com.jaltano.bnsmallsdk.utils.BnFileUtils;
import com.galtetec.lrsmallsdk.LrSdkInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小SDK运行时数据管理类
 */
public class BnSmallManager {

    /**
     * A lazy singleton with double-checked locking; the field is volatile.
     */
    private static volatile BnSmallManager bnSmallManager = null;

    /**
     * Unlike the other fields, uid is static and is written only by initUid. getUid returns null
     * before init and "" when obtainUid fails.
     */
    private static String uid;

    private String appId;
    private String junhaiChannel;
    private String secret;
    /**
     * 1 when DeviceInfoManager reports a tablet, 0 otherwise; it is set by init.
     */
    private int isPad;
    /**
     * Comma-separated integer weights from the LR_SMALL_UID_KEYS meta-data; in obtainUid the i-th
     * weight multiplies the i-th digest byte.
     */
    private String keysStr;
    /**
     * Prefix from LR_SMALL_UID_SIGN placed before the encoded uid; when it is empty, obtainUid
     * returns "" and saves nothing.
     */
    private String uidsign;
    private String useragent;
    private String advertisingId;
    private String logLevel;

    private String gameVersion = "1.0";
    private String sdkVersion = "1.2.3.2";
    private String osSdkVersion = "1.0.0.0";
    public int sgVerision = 1;

    /**
     * Optional context set by setContext; getContext prefers it over applicationContext.
     */
    private Context context;

    private Context applicationContext;    // APP的applicationContext
    /**
     * getSdkVersion returns osSdkVersion when this is 2 and sdkVersion for any other value,
     * including the default 0.
     */
    private int sdkType;

    /**
     * Set by BnDataManager.saveInitData with the latest init response.
     */
    private InitEntity initEntity;

    private Context loadAdContext;
    private Context payContext;
    private Context showAdContext;
    private Context shareContext;


    public static BnSmallManager getInstance() {
        if (bnSmallManager == null) {
            synchronized (BnSmallManager.class) {
                // The second null check, made inside the lock, stops two threads that both saw
                // null from each creating an instance.
                if (bnSmallManager == null) {
                    bnSmallManager = new BnSmallManager();
                }
            }
        }
        return bnSmallManager;
    }

    // 初始化需要的数据
    public void init(Context context) {
        // setDataFromManifest must have succeeded first, or the uid comes back empty.
        // initUseragent builds a WebView, so init should run on a thread where one may be created,
        // normally the main thread.
        initIsPad(context);
        initUid(context);
        initADID(context);
        initUseragent(context);
    }

    // 获取是否平板,内部调用
    private void initIsPad(Context context) {
        isPad = DeviceInfoManager.isPad(context) ? 1 : 0;
    }


    // 设置uid,内部调用
    private void initUid(Context context) {
        uid = obtainUid(context);
    }

    // 设置useragent
    private void initUseragent(Context context) {
        // The temporary WebView is used only to read its default user agent and is destroyed right
        // after.
        WebView webView = new WebView(context);
        useragent = webView.getSettings().getUserAgentString();
        webView.destroy();
    }

    /**
     * 获取UID时，尝试从SD卡中获取
     * 使用apppid + applicationPackgeName
     *
     * @return UID
     */
    public String obtainUid(Context context) {
        // A non-empty cached uid for this package is returned as is and is not rewritten.
        String cacheUid = getCacheUid(context);
        if (!TextUtils.isEmpty(cacheUid)) {
            SmallLog.show("BnSmallManager", "return uid form cache");
            return cacheUid;
        }
        String uid = DeviceInfoManager.getInstance().getDeviceUUID();
        SmallLog.show("BnSmallManager", "get uuid is " + uid);
        if (!TextUtils.isEmpty(uid)) {
            // The first 16 bytes of this digest go into the uid directly, and its bytes weighted
            // by keysStr form one extra check byte.
            byte[] md5Uid = HashUtils.md516(uid);
            int times = 0;
            if (!TextUtils.isEmpty(keysStr)) {
                String[] keys = keysStr.split(",");
                ByteArrayOutputStream out = new ByteArrayOutputStream(17);
                for (int i = 0; i < keys.length; i++) {
                    int key;
                    try {
                        // Integer.valueOf does not trim, so a weight written as " 5" with a space
                        // fails to parse and the whole result becomes "".
                        key = Integer.valueOf(keys[i]);
                    } catch (Exception e) {
                        SmallLog.show("BnSmallManager", "keys to int error " + i + "  " + e.getMessage());
                        e.printStackTrace();
                        return "";
                    }
                    times += (md5Uid[i] & 0xff) * key;
                }
                out.write(md5Uid, 0, 16);
                // The check byte is the weighted sum mod 255. For example, weights "3,5" with
                // digest bytes 0x10 and 0xFF give 16*3 + 255*5 = 1323, and 1323 % 255 = 48 is
                // written as the 17th byte.
                out.write(times % 255);
                byte[] output = out.toByteArray();
                // Seventeen bytes encode to 24 Base64 characters ending in one "=". After swapping
                // "+" and "/" for URL-safe characters and dropping the pad, 23 characters remain,
                // and uidsign is then put in front.
                String encodedUid = Base64.encodeToString(output, Base64.NO_WRAP);
                encodedUid = encodedUid.replace("+", "-");
                encodedUid = encodedUid.replace("/", "_");
                encodedUid = encodedUid.replace("=", "");
                if (!TextUtils.isEmpty(uidsign)) {
                    uid = uidsign + encodedUid;
                    SmallLog.show("BnSmallManager", "get app uid " + uid);
                    saveUidToCache(uid, context);
                    return uid;
                }
            }
        }
        // Returned when the UUID, keysStr or uidsign is empty. getCacheUid gives null instead, and
        // TextUtils.isEmpty treats both as "no uid".
        return "";
    }

    /**
     * 获取在本地的uid
     */
    private String getCacheUid(Context context) {
        try {
            SmallLog.show("BnSmallController", "get cache uid ");
            if (context != null) {
                // The file lives under richeer/user on external storage, is named by appId, and
                // holds a JSON array of objects with packgeName and uid. Apps sharing an appId
                // therefore share one file, with one entry per package.
                String path = FileUtils.getSDCardPath("richeer/user");
                if (!TextUtils.isEmpty(path)) {
                    String appId = getInstance().getAppId();
                    if (TextUtils.isEmpty(appId)) {
                        SmallLog.show("BnSmallController", "get uid cache error, appId is null");
                        return null;
                    }
                    String jsonStr = FileUtils.getJsonFormFile(path, appId);
                    if (TextUtils.isEmpty(jsonStr)) {
                        return null;
                    }
                    JSONArray array = new JSONArray(jsonStr);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String packgeName = obj.getString("packgeName");
                        // The first entry for this package with a non-empty uid wins. An entry
                        // missing either key throws JSONException, which is caught and makes the
                        // whole lookup return null.
                        if (context.getApplicationContext().getPackageName().equals(packgeName)) {
                            String cacheUid = obj.getString("uid");
                            if (!TextUtils.isEmpty(cacheUid)) {
                                return cacheUid;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnSmallController", "get cache uid error " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将uid存储到本地的SD卡中
     */
    private void saveUidToCache(String uid, Context context) {
        if (TextUtils.isEmpty(uid)) {
            SmallLog.show("BnSmallController", "save uid to native error, uid is null");
            return;
        }
        try {
            SmallLog.show("BnSmallController", "will save uid to native ");
            if (context != null) {
                String path = FileUtils.getSDCardPath("richeer/user");
                if (!TextUtils.isEmpty(path)) {
                    String appId = getInstance().getAppId();
                    String packgeName = context.getApplicationContext().getPackageName();
                    SmallLog.show("BnSmallController", "will save uid to native and key " + appId + "  " + packgeName);
                    // The list is rebuilt from the file and then written back in full, replacing
                    // the file's previous content.
                    List<NativeUserEntity> cacheDatas = new ArrayList<>();
                    String jsonStr = FileUtils.getJsonFormFile(path, appId);
                    if (TextUtils.isEmpty(jsonStr)) {
                        SmallLog.show("BnSmallController", "the appId get native data is null");
                        NativeUserEntity cacheData = new NativeUserEntity();
                        cacheData.setPackgeName(packgeName);
                        cacheData.setUid(uid);
                        cacheDatas.add(cacheData);
                    } else {
                        // Existing entries for other packages are kept; this package's entry is
                        // replaced, or added when the package has no entry yet.
                        boolean hasSame = false;
                        JSONArray array = new JSONArray(jsonStr);
                        SmallLog.show("BnSmallController", "the appId get native data size is " + array.length());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String cachePackgeName = obj.getString("packgeName");
                            // An entry missing either key throws here; the exception is caught and
                            // nothing is written.
                            String cacheUid = obj.getString("uid");
                            if (context.getApplicationContext().getPackageName().equals(cachePackgeName)) {
                                SmallLog.show("BnSmallController", "has same packgeName");
                                cacheUid = uid;
                                hasSame = true;
                            }
                            NativeUserEntity cacheData = new NativeUserEntity();
                            cacheData.setPackgeName(cachePackgeName);
                            cacheData.setUid(cacheUid);
                            cacheDatas.add(cacheData);
                        }
                        if (!hasSame) {
                            NativeUserEntity cacheData = new NativeUserEntity();
                            cacheData.setPackgeName(packgeName);
                            cacheData.setUid(uid);
                            cacheDatas.add(cacheData);
                        }
                    }
                    // With an empty appId the list is built but never written.
                    if (!TextUtils.isEmpty(appId)) {
                        SmallLog.show("BnSmallController", "has same packgeName");
                        String jsonCache = JsonUtils.toJson(cacheDatas);
                        FileUtils.saveJsonToFile(path, appId, jsonCache);
                    }
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnSmallController", "save init cache data error " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void setGameParams(HashMap<String, Object> params) {
        // Only gameVersion is read from params and other keys are ignored. A missing or empty
        // value keeps the current version, which starts at "1.0".
        if (params != null && HashUtils.hasKey(params, "gameVersion")) {
            try {
                String gv = String.valueOf(params.get("gameVersion"));
                SmallLog.show("BnSmallManager", "get app gv " + gv);
                if (!TextUtils.isEmpty(gv)) {
                    gameVersion = gv;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取Manifest中的配置数据
     *
     * @return 是否读取成功
     */
    public boolean setDataFromManifest(Context context) {
        try {
            // Channel id, app id and secret come from LrSdkInfo. The uid keys, uid sign and log
            // level come from manifest meta-data through ManifestUtils, which
            // BnSdkManager.AppCreate initialises.
            String junhaiChannel = LrSdkInfo.getChannelId(context);
            String appId = LrSdkInfo.getAppId(context);
            String secret = LrSdkInfo.getAppSecret(context);

            // Appending to "" turns any meta-data value, such as an Integer, into its string form.
            String keysStr = "";
            if (ManifestUtils.getApplicationInfo().metaData.get("LR_SMALL_UID_KEYS") != null) {
                keysStr = keysStr + ManifestUtils.getApplicationInfo().metaData.get("LR_SMALL_UID_KEYS");
            }
            String uidsign = "";
            if (ManifestUtils.getApplicationInfo().metaData.get("LR_SMALL_UID_SIGN") != null) {
                uidsign = uidsign + ManifestUtils.getApplicationInfo().metaData.get("LR_SMALL_UID_SIGN");
            }

            String logLevel = "";
            if (ManifestUtils.getApplicationInfo().metaData.get("LR_SMALL_LOG_LEVEL") != null) {
                logLevel = logLevel + ManifestUtils.getApplicationInfo().metaData.get("LR_SMALL_LOG_LEVEL");
            }

            // App id, channel, secret, keys and sign must all be non-empty, while the log level
            // may be empty. Otherwise no field changes and false is returned. Null meta-data
            // throws, is caught, and also gives false.
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(junhaiChannel)
                    && !TextUtils.isEmpty(secret) && !TextUtils.isEmpty(keysStr) && !TextUtils.isEmpty(uidsign)) {

                this.appId = appId;
                this.junhaiChannel = junhaiChannel;
                this.secret = secret;
                this.keysStr = keysStr;
                this.uidsign = uidsign;
                this.logLevel = logLevel;
                SmallLog.show("BnSmallManager", "get manifest data " + appId + junhaiChannel);

                return true;
            }
        } catch (Exception e) {
            SmallLog.show("BnSmallManager", "get manifest data error: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    public void initADID(Context context) {
        advertisingId = "1234";
    }

    public String getFirstTime() {
        try {
            // The first recorded time is kept in a firstTime file under richeer/sdk. Once stored,
            // it is returned on every later call instead of the current time.
            String resultJson = BnFileUtils.getJsonFormFile(BnFileUtils.getSDCardPath("richeer") + "/sdk", "firstTime");
            if (!TextUtils.isEmpty(resultJson)) {
                JSONObject jsonObject = new JSONObject(resultJson);
                // A time value that is not a string makes this cast throw. The exception is
                // caught, and the current time is then stored over it.
                String time = (String) jsonObject.get("time");
                if (!TextUtils.isEmpty(time)) {
                    return time;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String nowTime = TimeUtil.unixTimeString();
        // The current time is saved only when it is non-empty and differs from this literal.
        // Otherwise "" is returned and nothing is stored, so a later call tries again.
        if (!TextUtils.isEmpty(nowTime) && !"19970701".equals(nowTime)) {
            saveFirstTime(nowTime);
            return nowTime;
        }
        SmallLog.show("BnSmallManager", "get first time error");
        return "";
    }

    private void saveFirstTime(String time) {
        try {
            String fileName = BnFileUtils.getSDCardPath("richeer") + "/sdk";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("time", time);
            BnFileUtils.saveJsonToFile(fileName, "firstTime", jsonObject.toString());
        } catch (Exception e) {
            SmallLog.show("BnSmallManager", "save first time error " + e.getMessage());
            e.printStackTrace();
        }
    }




    public String getQdConfigData(String key) {
        String result = "";
        try {
            // The asset is read through applicationContext on every call. optString gives "" for a
            // missing key, and any exception while reading or parsing also leaves the result as
            // "".
            String configs = AssetUtils.getAssetContent(applicationContext, "bnsdk/config/bn_config.json");
            JSONObject jsonObject = new JSONObject(configs);
            result = jsonObject.optString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public Context getContext() {
        // A context given to setContext wins; otherwise the application context from AppCreate is
        // used, which may still be null.
        if (context != null) {
            return context;
        }
        return applicationContext;
    }

    public String getUid() {
        return uid;
    }

    public String getGameVersion() {
        return gameVersion;
    }


    public void setInitEntity(InitEntity initEntity) {
        this.initEntity = initEntity;
    }

    public InitEntity getInitEntity() {
        return initEntity;
    }

    public String getAppId() {
        return appId;
    }

    public String getJunhaiChannel() {
        return junhaiChannel;
    }

    public String getAdid() {
        return advertisingId;
    }

    public String getSecret() {
        return secret;
    }

    public int getIsPad() {
        return isPad;
    }

    public String getUseragent() {
        return useragent;
    }

    public String getSdkVersion() {
        // sdkType 2 selects osSdkVersion; any other value selects sdkVersion.
        if (getInstance().getSdkType() == 2) {
            return osSdkVersion;
        }
        return sdkVersion;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public Context getLoadAdContext() {
        // The load-ad, show-ad and share getters all fall back to applicationContext until their
        // own setter has stored a context.
        if (loadAdContext != null) {
            return loadAdContext;
        }
        return applicationContext;
    }

    public void setLoadAdContext(Context loadAdContext) {
        this.loadAdContext = loadAdContext;
    }


    public Context getShowAdContext() {
        if (showAdContext != null) {
            return showAdContext;
        }
        return applicationContext;
    }

    public void setShowAdContext(Context showAdContext) {
        this.showAdContext = showAdContext;
    }

    public Context getShareContext() {
        if (shareContext != null) {
            return shareContext;
        }
        return applicationContext;
    }

    public void setShareContext(Context shareContext) {
        this.shareContext = shareContext;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getSdkType() {
        return sdkType;
    }

    public void setSdkType(int sdkType) {
        this.sdkType = sdkType;
    }

    public Context getPayContext() {
        // Unlike the other context getters, this one has no fallback and returns null until
        // setPayContext is called.
        return payContext;
    }

    public void setPayContext(Context payContext) {
        this.payContext = payContext;
    }

}
