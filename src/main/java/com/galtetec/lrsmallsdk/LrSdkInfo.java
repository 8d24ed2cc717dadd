/*
 * Reads SDK settings from the application's manifest meta-data and caches them in static fields.
 * App id, secret and channel class name come straight from meta-data. The channel id comes from
 * the Walle reader, with the manifest value as its default. Ad code ids fall back to built-in
 * defaults per ad type. getMetaData returns an empty string instead of null on every failure path.
 */
package com.galtetec.lrsmallsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galtetec.lrsmallsdk.config.StatusCode;
import com.galtetec.lrsmallsdk.utils.LogUtil;
import com.meituan.android.walle.WalleChannelReader;

public class LrSdkInfo {
    private static String channelId;
    private static String appId;
    private static String appSecret;

    private static final String LR_APPID = "LR_SMALL_APP_ID";
    private static final String LR_SECRET = "LR_SMALL_SECRET";
    private static final String LR_CHANNEL_ID = "LR_CHANNEL";

    private static final String LR_CHANNEL_CLASS = "LR_CHANNEL_CLASS";

    private static String channelClassName;

    protected static String getChannelClassName(Context context) {
        // Caches only on null. Since getMetaData never returns null, even an empty result is kept
        // and the manifest is not read again.
        if(channelClassName == null)
             channelClassName = getMetaData(context,LR_CHANNEL_CLASS);
        return channelClassName;
    }

    //从manifest中读取metaData值
    private static String getMetaData(Context context,String metaKey){
        ApplicationInfo appInfo;
        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            appInfo = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sdkinfo "+"getMetaData"+" catch exception, error message:"+e.getMessage());
            e.printStackTrace();
            // Returning an empty string lets callers treat an unknown package the same as a
            // missing key.
            return "";
        }
        if(appInfo.metaData!=null){
            // A missing key gives an empty string, not the text "null".
            Object value = appInfo.metaData.get(metaKey);
            return value == null ? "" : String.valueOf(value);
        }else{
            LogUtil.w("sdkinfo metaData is null");
            return "";
        }
    }

    /**
     * Falls back to the built-in default id for the ad type when the manifest has no entry for
     * placementId. An unknown type keeps the empty value unchanged.
     */
    protected static String getAdCodeId(Context context,String placementId, String type){
        String result = getMetaData(context,placementId);
        // The "null" text check also catches a manifest value literally written as null. Example:
        // with type TYPE_NATIVE and no entry for placementId, the result is DEFAULT_NATIVE_AD_ID.
        if(TextUtils.isEmpty(result)||TextUtils.equals(result,"null")){
            // Switching on a String throws NullPointerException if type is null, but only when
            // this fallback branch is reached.
            switch (type){
                case StatusCode.TYPE_INTERSTITIAL:
                    result = BuildConfig.DEFAULT_INTER_AD_ID;
                    break;
                case StatusCode.TYPE_REWARDVIDEO:
                    result = BuildConfig.DEFAULT_REWARD_AD_ID;
                    break;
                case StatusCode.TYPE_NATIVE:
                    result = BuildConfig.DEFAULT_NATIVE_AD_ID;
                    break;
            }
        }
        return result;
    }


    public static String getChannelId(Context context){
        // An empty cached value counts as unset, so a missing entry is looked up again on every
        // call; the same holds for appId and appSecret.
        if(TextUtils.isEmpty(channelId)){
            // A channel found by Walle in the APK wins. The manifest LR_CHANNEL value is used only
            // when Walle finds none.
            channelId = WalleChannelReader.getChannel(context,getMetaData(context,LR_CHANNEL_ID));
        }
        return channelId;
    }

    public static String getAppId(Context context){
        if(TextUtils.isEmpty(appId)){
            appId = getMetaData(context,LR_APPID);
        }
        return appId;
    }

    public static String getAppSecret(Context context){
        if(TextUtils.isEmpty(appSecret)){
            appSecret = getMetaData(context,LR_SECRET);
        }
        return appSecret;
    }
}
