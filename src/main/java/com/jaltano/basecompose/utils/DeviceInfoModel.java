/*
 * Produces a device identifier that persists across calls and keeps it in one JSON file on
 * external storage, together with other per-app values. getDeviceID first asks getSdCardDeviceID
 * for a stored ID. Failing that, it builds one from telephony and settings values, or from a
 * random UUID, and stores it through savaSdCardData. Each read, save and delete goes through
 * getSdCardData, which parses the whole file. Every write replaces the file with the full updated
 * object. Inside the file, each section is keyed either by the app signature MD5 from
 * getSignMd5Str, when isMIUI is true, or by DEFAULT otherwise, and each section maps type keys
 * such as DEVICE_ID to values.
 */
package com.jaltano.basecompose.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

public class DeviceInfoModel {

    // 永久存储数据文件
    public static final String DEFAULT = "default";
    public static final String DEVICE_INFO = "deviceInfo";
    public static final String DEVICE_ID = "device_id";

    /**
     * Created eagerly when the class loads; the class has no instance fields, so every caller
     * shares the same stateless object.
     */
    private static final DeviceInfoModel instance = new DeviceInfoModel();

    public static DeviceInfoModel getInstance() {
        return instance;
    }

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";

    /**
     * Returns true at once when Build.MANUFACTURER or Build.BRAND equals one fixed maker name,
     * compared case-sensitively.
     */
    public static boolean isMIUI() {
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        if (manufacturer.equals("Xiaomi") || brand.equals("Xiaomi")) {
            return true;
        }
        // Otherwise any one of the three ro.* system properties being present is enough; if they
        // cannot be read (IOException), the answer is false.
        try {
            BuildProperties prop = BuildProperties.newInstance();
            return prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Never returns an empty string: the stored ID wins, then a telephony-derived UUID, then a
     * random UUID. Any exception in the first two steps is swallowed, so the flow falls through to
     * the random step. A newly made ID is saved, so later calls can find it in the file.
     */
    public String getDeviceID(Context context) {
        String deviceID = "";
        try {
            deviceID = getSdCardDeviceID(context);
            if (!TextUtils.isEmpty(deviceID)) {
                return deviceID;
            }

            // Without a TelephonyManager this step is skipped and deviceID stays empty, which
            // leads to the random fallback.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                final String tmDevice, tmSerial, androidId;
                // A null result becomes an empty string.
                tmDevice = Objects.toString(tm.getDeviceId(), "");
                tmSerial = Objects.toString(tm.getSimSerialNumber(), "");
                androidId = Objects.toString(Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID
                ), "");
                // The high 64 bits are androidId's hash, sign-extended; the low 64 bits hold
                // tmDevice's hash in the upper half and tmSerial's hash in the lower half. The
                // 0xffffffffL mask stops a negative serial hash such as -1 from sign-extending
                // over the tmDevice bits: it becomes 0x00000000ffffffff.
                UUID deviceUuid = new UUID(
                        androidId.hashCode(), ((long) tmDevice.hashCode() << 32)
                        | (tmSerial.hashCode() & 0xffffffffL)
                );
                deviceID = deviceUuid.toString();
                // A UUID is kept only when all three sources are non-empty; if any one is missing,
                // the result is reset so the random branch runs.
                if (TextUtils.isEmpty(tmDevice) || TextUtils.isEmpty(tmSerial)
                        || TextUtils.isEmpty(androidId)) {
                    deviceID = "";
                }
                if (!TextUtils.isEmpty(deviceID)) {
                    SmallLog.show("DeviceInfoModel", "getSystem DeviceID Success , DeviceID : " + deviceID);
                    savaSdCardData(context, DEVICE_ID, deviceID);
                }
            }
        } catch (Exception e) {

        }
        // The random ID is saved, so later calls reuse it instead of making a new one, provided
        // the file can be written and read back.
        if (TextUtils.isEmpty(deviceID)) {
            deviceID = UUID.randomUUID().toString();
            SmallLog.show("DeviceInfoModel", "Random DeviceID Success , DeviceID : " + deviceID);
            savaSdCardData(context, DEVICE_ID, deviceID);
        }
        return deviceID;
    }

    /**
     * Returns "" when the file is missing or unreadable, or when the section for this device kind
     * is absent. On an isMIUI device only the signature-keyed section is read, and on other
     * devices only DEFAULT, so a file written on one kind of device yields "" on the other.
     */
    public String getSdCardDeviceID(Context context) {
        String deviceId = "";
        try {
            JSONObject fileData = getSdCardData(DEVICE_ID);
            if (fileData != null) {
                JSONObject appData;
                // Each section value is JSON text, so it is parsed a second time to reach
                // device_id.
                if (isMIUI() && fileData.has(getSignMd5Str(context))) {
                    SmallLog.show("DeviceInfoModel", "isMIUI = tue , md5 : " + getSignMd5Str(context));
                    appData = new JSONObject(fileData.optString(getSignMd5Str(context), ""));
                    deviceId = appData.optString(DEVICE_ID);
                } else if (!isMIUI() && fileData.has(DEFAULT)) {
                    appData = new JSONObject(fileData.optString(DEFAULT, ""));
                    deviceId = appData.optString(DEVICE_ID);
                }
                SmallLog.show("DeviceInfoModel", "SD Card Data , device_id : " + deviceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * The type argument only appears in log messages; every type reads the same file, named by the
     * MD5 of DEVICE_INFO under jaltano/data. Lines are joined without separators, which still
     * parses as JSON. Any failure, including a missing file, gives null.
     */
    public JSONObject getSdCardData(String type) {
        try {
            StringBuilder text = new StringBuilder();
            String dirPath = Environment.getExternalStorageDirectory() + "/jaltano/data";
            File readFile = new File(dirPath + "/" + HashUtils.md5(DEVICE_INFO));
            BufferedReader br = new BufferedReader(new FileReader(readFile));
            String line = "";
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
            SmallLog.show("DeviceInfoModel", "get " + type + " Data Success");
            return new JSONObject(text.toString());
        } catch (Exception e) {
            e.printStackTrace();
            SmallLog.show("DeviceInfoModel", "get SD Card : " + type + " File Fail , Data Exception");
            return null;
        }
    }

    /**
     * Read-modify-write of one key in this device's section; other sections and other keys in the
     * same section are kept. Does nothing when external storage is not mounted. Exceptions are
     * logged, not thrown.
     */
    public void savaSdCardData(Context context, String type, Object data) {
        try {
            JSONObject appData = new JSONObject();
            SmallLog.show("DeviceInfoModel", "start Sava " + type + " Data");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                JSONObject fileData = getSdCardData(type);
                // With no file, the write starts from an empty object. When the file exists but
                // lacks this device's section, appData stays empty and a new section is created.
                if (fileData == null) {
                    fileData = new JSONObject();
                } else if (isMIUI() && fileData.has(getSignMd5Str(context))) {
                    SmallLog.show("DeviceInfoModel", "isMIUI = tue , md5 : " + getSignMd5Str(context));
                    appData = new JSONObject(fileData.optString(getSignMd5Str(context)));
                } else if (!isMIUI() && fileData.has(DEFAULT)) {
                    appData = new JSONObject(fileData.optString(DEFAULT));
                }

                // An existing value under the same type is overwritten.
                appData.put(type, data);

                // The section is stored as JSON text, which is why readers parse the section value
                // again.
                if (isMIUI()) {
                    fileData.put(getSignMd5Str(context), appData.toString());
                } else {
                    fileData.put(DEFAULT, appData.toString());
                }

                String dirPath = Environment.getExternalStorageDirectory() + "/jaltano/data";
                File destDir = new File(dirPath);
                // Creates the jaltano/data directory chain on first save.
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                // FileWriter truncates the file, so fileData must already hold every section.
                FileWriter fw = new FileWriter(destDir + "/" + HashUtils.md5(DEVICE_INFO));
                fw.flush();
                fw.write(fileData.toString());
                fw.close();
                SmallLog.show("DeviceInfoModel", type + " Data Sava SD Card Success");
            } else {
                SmallLog.show("DeviceInfoModel", "No Permission Read SD Card , " + type + " Sava Data Fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            SmallLog.show("DeviceInfoModel", " Sava SD Card Fail , " + type + " Data Exception");
        }
    }

    /**
     * Removes one key from this device's section and rewrites the file; a missing key still
     * rewrites the file unchanged.
     */
    public void delSdCardData(Activity activity, String type) {
        try {
            SmallLog.show("DeviceInfoModel", "start Del " + type + " Data");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                JSONObject fileData = getSdCardData(type);
                if (fileData != null) {
                    // Starts from the DEFAULT section, or an empty object when it is absent. On an
                    // isMIUI device without a signature section, these DEFAULT contents are later
                    // written under the signature key.
                    JSONObject appData = new JSONObject(fileData.optString(DEFAULT, "{}"));
                    if (isMIUI() && fileData.has(getSignMd5Str(activity))) {
                        SmallLog.show("DeviceInfoModel", "isMIUI = tue , md5 : " + getSignMd5Str(activity));
                        appData = new JSONObject(fileData.optString(getSignMd5Str(activity)));
                    }
                    if (appData.has(type)) {
                        SmallLog.show("DeviceInfoModel", "Del " + type + " Success");
                        appData.remove(type);
                    }

                    // Here the section is put as a nested object rather than text; optString turns
                    // it back into JSON text, so the readers above still parse it.
                    if (isMIUI()) {
                        fileData.put(getSignMd5Str(activity), appData);
                    } else {
                        fileData.put(DEFAULT, appData);
                    }

                    String dirPath = Environment.getExternalStorageDirectory() + "/jaltano/data";
                    File destDir = new File(dirPath);
                    if (!destDir.exists()) {
                        destDir.mkdirs();
                    }
                    FileWriter fw = new FileWriter(destDir + "/" + HashUtils.md5(DEVICE_INFO));
                    fw.flush();
                    fw.write(fileData.toString());
                    fw.close();
                    SmallLog.show("DeviceInfoModel", type + " Data Del SD Card Success");
                } else {
                    SmallLog.show("DeviceInfoModel", type + " Data Del Fail , Data Does Not Exist");
                }
            } else {
                SmallLog.show("DeviceInfoModel", "No Permission Read SD Card , " + type + " Del Data Fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            SmallLog.show("DeviceInfoModel", "Del SD Card Data Fail , " + type + " Data Exception");
        }
    }

    /**
     * Hex MD5 of the first signing certificate's bytes. Returns "" only when the package lookup
     * fails.
     */
    public String getSignMd5Str(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            Signature sign = signs[0];
            return encryptionMD5(sign.toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Returns a lowercase hex string, 32 characters for a 16-byte digest. If the digest step
     * throws, the text built so far, usually "", is returned.
     */
    public String encryptionMD5(byte[] bytes) {
        MessageDigest messageDigest = null;
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            //获取md5加密对象
            messageDigest = MessageDigest.getInstance("MD5");
            //清除当前对象
            messageDigest.reset();
            //更新摘要信息
            messageDigest.update(bytes);
            //获取摘要字节数组
            byte[] byteArray = messageDigest.digest();
            //转为16进制字符串
            for (int i = 0; i < byteArray.length; i++) {
                // Pads single-digit bytes: 0x0a gives "a", stored as "0a", so every byte takes
                // exactly two characters.
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
                }
            }
        } catch (Exception e) {

        }

        return md5StrBuff.toString();
    }

}
