/*
 * Static facade that forwards game calls for ads, payment, exit, events, browser and activity
 * lifecycle to one ChannelInterface loaded by reflection. Setup runs in two steps: init() loads
 * the adapter from the manifest class name when the application starts, then init(Activity,
 * ILrCallback) asks the adapter to initialise and marks the SDK ready on success. Business calls
 * throw RuntimeException unless both steps succeeded, while lifecycle calls only need the adapter.
 * Results come back through wrapper callbacks that pass the channel's code and JSON unchanged,
 * except init, which reduces the code to OK or error.
 */
package com.galtetec.lrsmallsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galtetec.lradsdk.bean.AdPlaceInfo;
import com.galtetec.lrsmallsdk.config.StatusCode;
import com.galtetec.lrsmallsdk.inter.ChannelInterface;
import com.galtetec.lrsmallsdk.inter.ILrCallback;
import com.galtetec.lrsmallsdk.utils.ApplicationUtils;
import com.galtetec.lrsmallsdk.utils.UIHelper;

import java.util.Map;

import org.json.JSONObject;

public class LrSmallApi {

    /**
     * Set true only by a successful channel init and never cleared, so a later failed init leaves
     * the SDK marked ready.
     */
    private static boolean isInit = false;
    /**
     * Null when no channel class is configured or it could not be built. Then every business call
     * throws and lifecycle calls are skipped.
     */
    private static ChannelInterface channelInterface;

    /**
     * Expects ApplicationUtils to be initialised first, because the class name is read through the
     * stored Application. LrSmallApplication.onCreate keeps that order.
     */
    static void init() {
        String channelClassName = LrSdkInfo.getChannelClassName(ApplicationUtils.getApplication());
        channelInterface = ChannelManager.getInstance().loadChannelAPI(channelClassName);
    }


    public static void init(Activity activity,ILrCallback iCallBack) {
        if(channelInterface==null){
            // Only the adapter is checked here, since this call is what sets isInit.
            throw new RuntimeException("sdk not init");
        }
        channelInterface.init(activity, new ILrCallback() {
            @Override
            public void callback(int code, JSONObject info) {
                // Any code other than STATUS_OK is reported as STATUS_ERROR, so the caller never
                // sees the channel's own failure code; info passes through as is.
                if (code == StatusCode.STATUS_OK) {
                    // isInit is set before the caller is notified, so business calls made from
                    // inside the callback already pass the guard.
                    isInit = true;
                    iCallBack.callback(StatusCode.STATUS_OK, info);
                }else{
                    iCallBack.callback(StatusCode.STATUS_ERROR, info);
                }
            }
        });
    }

    /**
     * 视频激励广告
     */
    public static void loadRewardVideoAd(Activity activity, String placementId, String extra,ILrCallback iCallBack) {
        // Same guard in every business method: the adapter must exist and channel init must have
        // succeeded.
        if(channelInterface==null||!isInit){
            throw new RuntimeException("sdk not init");
        }
        // placementId names a manifest meta-data key. Its value, or the default reward id when it
        // is absent, is what the channel receives.
        channelInterface.loadRewardVideoAd(activity, LrSdkInfo.getAdCodeId(activity, placementId,StatusCode.TYPE_REWARDVIDEO), extra,new ILrCallback() {
            @Override
            public void callback(int code, JSONObject info) {
                // Pass-through wrapper. iCallBack must be non-null, or this throws when the
                // channel reports.
                iCallBack.callback(code, info);
            }
        });
    }

    public static void showRewardVideoAd(Activity activity, String placementId,String extra,ILrCallback iCallBack) {
        if(channelInterface==null||!isInit){
            throw new RuntimeException("sdk not init");
        }
        // Show uses the same id lookup as load, so load and show for one placementId resolve to
        // the same code id.
        channelInterface.showRewardVideoAd(activity, LrSdkInfo.getAdCodeId(activity, placementId,StatusCode.TYPE_REWARDVIDEO), extra,new ILrCallback() {
            @Override
            public void callback(int code, JSONObject info) {
                iCallBack.callback(code, info);
            }
        });
    }

    /**
     * 信息流
     */
    public static void loadInfoNativeAd(Activity activity, String placementId, String extra,int width, int height, @AdUnit int unit, ILrCallback iCallBack) {
        if(channelInterface==null||!isInit){
            throw new RuntimeException("sdk not init");
        }
        // Width, height and unit are packed into AdPlaceInfo so UIHelper.dealPlaceInfo can process
        // them against the activity before the channel sees them.
        AdPlaceInfo adPlaceInfo = new AdPlaceInfo().setWidth(width).setHeight(height).setUnit(unit);
        UIHelper.dealPlaceInfo(activity,adPlaceInfo);
        // Sizes are read back from adPlaceInfo after dealPlaceInfo, so the channel receives the
        // processed values, not the raw arguments.
        channelInterface.loadInfoNativeAd(activity, LrSdkInfo.getAdCodeId(activity, placementId,StatusCode.TYPE_NATIVE), extra,adPlaceInfo.getWidth(),adPlaceInfo.getHeight(),new ILrCallback() {
            @Override
            public void callback(int code, JSONObject info) {
                iCallBack.callback(code, info);
            }
        });
    }

    public static void showInfoNativeAd(Activity activity, String placementId,String extra,int width, int height,int x, int y,@AdUnit int unit,ILrCallback iCallBack) {
        if(channelInterface==null||!isInit){
            throw new RuntimeException("sdk not init");
        }
        // x and y join the sizes here and are likewise read back only after dealPlaceInfo.
        AdPlaceInfo adPlaceInfo = new AdPlaceInfo().setWidth(width).setHeight(height).setX(x).setY(y).setUnit(unit);
        UIHelper.dealPlaceInfo(activity,adPlaceInfo);
        channelInterface.showInfoNativeAd(activity, LrSdkInfo.getAdCodeId(activity, placementId,StatusCode.TYPE_NATIVE), extra,adPlaceInfo.getWidth(),adPlaceInfo.getHeight(),adPlaceInfo.getX(),adPlaceInfo.getY(),new ILrCallback() {
            @Override
            public void callback(int code, JSONObject info) {
                iCallBack.callback(code, info);
            }
        });
    }
    /**
     * Aligned variant without offsets; it delegates with offsetX and offsetY of 0.
     */
    public static void showInfoNativeAd(Activity activity, String placementId, String extra, int width, int height, String horizontal, String vertical, @AdUnit int unit, ILrCallback iCallBack) {
        showInfoNativeAd(activity,placementId, extra,width, height,horizontal, vertical,0, 0,unit, iCallBack);
     }
    public static void showInfoNativeAd(Activity activity, String placementId, String extra,int width, int height, String horizontal, String vertical,int offsetX, int offsetY, @AdUnit int unit, ILrCallback iCallBack) {
        if(channelInterface==null||!isInit){
            throw new RuntimeException("sdk not init");
        }
        // Horizontal, vertical and the offsets are not passed to the channel themselves. They
        // affect the ad only through the x, y, width and height that dealPlaceInfo leaves in
        // adPlaceInfo.
        AdPlaceInfo adPlaceInfo = new AdPlaceInfo().setWidth(width).setHeight(height).setHorizontal(horizontal).setVertical(vertical).setOffsetX(offsetX).setOffsetY(offsetY).setUnit(unit);
        UIHelper.dealPlaceInfo(activity,adPlaceInfo);
        channelInterface.showInfoNativeAd(activity, LrSdkInfo.getAdCodeId(activity, placementId,StatusCode.TYPE_NATIVE), extra,adPlaceInfo.getWidth(),adPlaceInfo.getHeight(),adPlaceInfo.getX(),adPlaceInfo.getY(),new ILrCallback() {
            @Override
            public void callback(int code, JSONObject info) {
                iCallBack.callback(code, info);
            }
        });
    }

    /**
     * Needs no placement id or callback; the channel alone decides what to close.
     */
    public static void closeInfoStreamAd(Activity activity) {
        if(channelInterface==null||!isInit){
            throw new RuntimeException("sdk not init");
        }
        channelInterface.closeInfoStreamAd(activity);
    }

    /**
     * 插屏广告
     */
    public static void loadInterstitialAd(Activity activity, String placementId, String extra,ILrCallback iCallBack) {
        if(channelInterface==null||!isInit){
            throw new RuntimeException("sdk not init");
        }
        // TYPE_INTERSTITIAL makes an unset placement fall back to the default interstitial id.
        channelInterface.loadInterstitialAd(activity, LrSdkInfo.getAdCodeId(activity, placementId,StatusCode.TYPE_INTERSTITIAL), extra,new ILrCallback() {
            @Override
            public void callback(int code, JSONObject info) {
                iCallBack.callback(code, info);
            }
        });
    }

    public static void showInterstitialAd(Activity activity, String placementId, String extra ,ILrCallback iCallBack) {
        if(channelInterface==null||!isInit){
            throw new RuntimeException("sdk not init");
        }
        channelInterface.showInterstitialAd(activity, LrSdkInfo.getAdCodeId(activity, placementId,StatusCode.TYPE_INTERSTITIAL), extra,new ILrCallback() {
            @Override
            public void callback(int code, JSONObject info) {
                iCallBack.callback(code, info);
            }
        });
    }

    /**
     * 退出游戏
     * @param activity 上下文
     * @param iCallBack 回调
     */
    public static void exit(Activity activity, ILrCallback iCallBack) {
        // The channel handles exit and reports through the callback; this method does not finish
        // the activity itself.
        if(channelInterface==null||!isInit){
            throw new RuntimeException("sdk not init");
        }
        channelInterface.exit(activity, new ILrCallback() {
            @Override
            public void callback(int code, JSONObject info) {
                iCallBack.callback(code, info);
            }
        });
    }

    /**
     * 启动支付
     * @param activity 上下文
     * @param cpOrderNo cp订单号
     * @param totalCharge 金额/分
     * @param productId 商品Id
     * @param productName 商品名称
     * @param productAmount 商品数量
     * @param productDesc 商品描述
     * @param roleId 角色ID
     * @param roleName 角色名称
     * @param vipLevel vip等级
     * @param serverName 服务器名称
     * @param serverId 服务器ID
     * @param unionName 公会名称
     * @param balance 余额
     * @param asyncCallbackUrl 支付回调地址
     * @param extra 自定义参数
     * @param iCallBack 回调
     */
    public static void buy(Activity activity, String cpOrderNo, int totalCharge,
                           String productId, String productName, int productAmount, String productDesc,
                           String roleId, String roleName, String roleLevel, String vipLevel, String serverName, String serverId,
                           String unionName, int balance, String asyncCallbackUrl, String extra, ILrCallback iCallBack) {

        // Payment arguments go to the channel unchanged; no amounts or ids are validated here.
        if(channelInterface==null||!isInit){
            throw new RuntimeException("sdk not init");
        }
        channelInterface.buy(activity,cpOrderNo,totalCharge,productId,productName,productAmount,productDesc,
                roleId,roleName,roleLevel,vipLevel,serverName,serverId,unionName,balance,asyncCallbackUrl,extra,new ILrCallback() {
            @Override
            public void callback(int code, JSONObject info) {
                iCallBack.callback(code, info);
            }
        });
    }

    /**
     * 获取客户端信息
     */
    public static void getClientInfo(ILrCallback iCallBack){
        // Needs no activity, but still requires a completed channel init.
        if(channelInterface==null||!isInit){
            throw new RuntimeException("sdk not init");
        }
        channelInterface.getClientInfo(new ILrCallback() {
            @Override
            public void callback(int code, JSONObject info) {
                iCallBack.callback(code, info);
            }
        });
    }

    public static void postEvent(Activity activity, String eventName) {
        // Shorthand that sends the event with an empty value.
        postEvent(activity,eventName,"");
    }

    public static void postEvent(Activity activity, String eventName,String eventValue) {
        if(channelInterface==null||!isInit){
            throw new RuntimeException("sdk not init");
        }
        channelInterface.postEvent(activity,eventName,eventValue);
    }

    /**
     * Map variant for structured event data; the map is handed to the channel directly.
     */
    public static void postEvent(Activity activity, String eventName, Map<String, Object> eventParams) {
        if(channelInterface==null||!isInit){
            throw new RuntimeException("sdk not init");
        }
        channelInterface.postEvent(activity,eventName,eventParams);
    }

    /**
     * 打开浏览器
     */
    public static void gotoBrowser(Activity activity,String url){
        if(channelInterface==null||!isInit){
            throw new RuntimeException("sdk not init");
        }
        channelInterface.gotoBrowser(activity,url);
    }

    /*以下是activity的生命周期*/
    /*****************************************************************************************/
    /*activity生命周期 start*/
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        // Lifecycle forwarders check only the adapter, not isInit. They run whether or not channel
        // init has succeeded, and do nothing when no adapter was loaded.
        if (channelInterface != null){
            channelInterface.onCreate(activity,savedInstanceState);
        }
    }

    public static void onPause(Activity activity) {
        if (channelInterface != null){
            channelInterface.onPause(activity);
        }
    }

    public static void onResume(Activity activity) {
        if (channelInterface != null){
            channelInterface.onResume(activity);
        }
    }

    public static void onStop(Activity activity) {
        if (channelInterface != null){
            channelInterface.onStop(activity);
        }
    }

    public static void onStart(Activity activity) {
        if (channelInterface != null){
            channelInterface.onStart(activity);
        }
    }

    public static void onDestroy(Activity activity) {
        if (channelInterface != null){
            channelInterface.onDestroy(activity);
        }
    }

    public static void onRestart(Activity activity) {
        if (channelInterface != null){
            channelInterface.onRestart(activity);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        if (channelInterface != null){
            channelInterface.onActivityResult(activity,requestCode,resultCode,intent);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (channelInterface != null){
            channelInterface.onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
        }
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (channelInterface != null){
            channelInterface.onWindowFocusChanged(activity,hasFocus);
        }
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (channelInterface != null){
            channelInterface.onConfigurationChanged(activity,newConfig);
        }
    }

    /**
     * The channel is told of the back press, but nothing is returned, so the activity alone
     * decides whether to call super.
     */
    public static void onBackPressed(Activity activity) {
        if (channelInterface != null){
            channelInterface.onBackPressed(activity);
        }
    }

    public static void onSaveInstanceState(Activity activity, Bundle outState) {
        if (channelInterface != null){
            channelInterface.onSaveInstanceState(activity,outState);
        }
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        if (channelInterface != null){
            channelInterface.onNewIntent(activity,intent);
        }
    }
}
