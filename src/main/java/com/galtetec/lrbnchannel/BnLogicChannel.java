/*
 * Adapts every LR channel call to one of three delegates and turns their answers back into
 * StatusCode values, except ad results, which pass through unchanged. init runs a fixed chain: ad
 * and media init, BN permission request, BN init, then the uid goes to media reporting before the
 * LR listener hears success. Payment, exit and events follow the same pattern of calling BN and
 * mapping its result code. Lifecycle calls fan out to BN and, for resume, pause and destroy, to
 * the ad delegate too. The delegates live as long as the channel, so later calls reach the objects
 * that loaded the ads.
 */
package com.galtetec.lrbnchannel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galtetec.lradsdk.adinterface.base.AdCallback;
import com.galtetec.lradsdk.adinterface.base.ILibAdInterface;
import com.galtetec.lradsdk.topon.LogicTopon;
import com.galtetec.lrsmallsdk.LrMediaApi;
import com.galtetec.lrsmallsdk.config.Constants;
import com.galtetec.lrsmallsdk.config.StatusCode;
import com.galtetec.lrsmallsdk.inter.ChannelInterface;
import com.galtetec.lrsmallsdk.inter.ILrCallback;
import com.galtetec.lrsmallsdk.utils.ApplicationUtils;
import com.galtetec.toutiao.ToutiaoLogicMedia;
import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.ICallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * LR 对接 BN 的渠道类 (manifest LR_CHANNEL_CLASS). 广告交给 LogicTopon, 媒体上报交给
 * ToutiaoLogicMedia, 初始化/支付/退出/事件/生命周期交给 BnQdSDK.
 */
public class BnLogicChannel implements ChannelInterface {
    private static final String TAG = "BnLogicChannel";
    /**
     * Payment method name passed to media purchase reports.
     */
    private static final String PAY_METHOD = "bn";

    private final ILibAdInterface adInterface = new LogicTopon();
    private final LrMediaApi mediaApi = new ToutiaoLogicMedia();

    /**
     * Relies on ApplicationUtils.init having stored the Application first; before that
     * getApplication returns null and that null is what BN receives.
     */
    public BnLogicChannel() {
        // 由 LrSmallApplication.onCreate 反射创建
        BnQdSDK.getInstance().applicationCreate(ApplicationUtils.getApplication());
    }

    @Override
    public void init(final Activity activity, final ILrCallback listener) {
        // Ad and media SDKs are started before the permission request, so they are initialised
        // even when permission or BN init later fails.
        adInterface.init(activity);
        mediaApi.init(activity);
        // 同 BnEngineAdapter: 先申请权限, 成功(1)后再初始化
        BnQdSDK.getInstance().onRequestRunPermission(activity, new ArrayList<String>(), new ICallBack() {
            @Override
            public void result(int code, JSONObject json) {
                // A refused permission answers STATUS_ERROR and BN init is never called.
                if (code != BN_Constant.CODE_SUCCESS) {
                    Log.i(TAG, "request permission fail " + code);
                    listener.callback(StatusCode.STATUS_ERROR, json);
                    return;
                }
                // gameVersion is the package versionName, or "" when it cannot be read.
                HashMap<String, Object> params = new HashMap<>();
                params.put("gameVersion", getGameVersion(activity));
                BnQdSDK.getInstance().init(activity, params, new ICallBack() {
                    @Override
                    public void result(int code, JSONObject json) {
                        if (code == BN_Constant.INIT_SUCCESS) {
                            // The uid comes from the init JSON when there is one (optString gives
                            // "" if the key is missing), and from BnSmallManager when the JSON is
                            // null; it is set before the listener is told STATUS_OK.
                            mediaApi.setUserUniqueId(activity, json != null ? json.optString("uid") : BnSmallManager.getInstance().getUid());
                            listener.callback(StatusCode.STATUS_OK, json);
                        } else {
                            // Any code other than INIT_SUCCESS becomes STATUS_ERROR, with BN's
                            // JSON passed along.
                            listener.callback(StatusCode.STATUS_ERROR, json);
                        }
                    }
                });
            }
        });
    }

    /*广告: 交给 LogicTopon, 回调码原样返回*/
    @Override
    public void loadRewardVideoAd(Activity activity, String posId, String wxKey, ILrCallback listener) {
        // All ad methods hand the call to the LogicTopon delegate with the listener wrapped by
        // toAdCallback.
        adInterface.loadRewardVideoAd(activity, posId, wxKey, toAdCallback(listener));
    }

    @Override
    public void showRewardVideoAd(Activity activity, String posId, String wxKey, ILrCallback listener) {
        adInterface.showRewardVideoAd(activity, posId, wxKey, toAdCallback(listener));
    }

    @Override
    public void loadInterstitialAd(Activity activity, String posId, String wxKey, ILrCallback listener) {
        adInterface.loadInterstitialAd(activity, posId, wxKey, toAdCallback(listener));
    }

    @Override
    public void showInterstitialAd(Activity activity, String posId, String wxKey, ILrCallback listener) {
        adInterface.showInterstitialAd(activity, posId, wxKey, toAdCallback(listener));
    }

    @Override
    public void loadInfoNativeAd(Activity activity, String posId, String wxKey, int width, int height, ILrCallback listener) {
        adInterface.loadInfoStreamAd(activity, posId, wxKey, width, height, toAdCallback(listener));
    }

    @Override
    public void showInfoNativeAd(Activity activity, String posId, String wxKey, int w, int h, int x, int y, ILrCallback listener) {
        adInterface.showInfoStreamAd(activity, posId, wxKey, w, h, x, y, toAdCallback(listener));
    }

    @Override
    public void closeInfoStreamAd(Activity activity) {
        adInterface.closeInfoStreamAd(activity);
    }

    /**
     * No code mapping: AdCallback codes such as 200 loaded or 201 closed reach the LR listener
     * exactly as the ad platform sent them, together with the same JSON.
     */
    private AdCallback toAdCallback(final ILrCallback listener) {
        return new AdCallback() {
            @Override
            public void callback(int code, JSONObject msg) {
                listener.callback(code, msg);
            }
        };
    }

    /**
     * Fills a BN PayOrderInfo from the LR order, then turns BN's pay result code into a
     * StatusCode.
     */
    @Override
    public void buy(final Activity activity, String cpOrderNo, int totalCharge, final String productId, final String productName,
                    final int productAmount, String productDesc, String roleId, String roleName, String roleLevel,
                    String vipLevel, String serverName, String serverId, String unionName, int balance,
                    String asyncCallbackUrl, String extra, final ILrCallback listener) {
        PayOrderInfo orderInfo = new PayOrderInfo();
        orderInfo.setCpOrderID(cpOrderNo);
        // The amount is passed through unchanged as a string, e.g. 1999 becomes "1999".
        orderInfo.setAmount(String.valueOf(totalCharge));   //分
        orderInfo.setProductID(productId);
        orderInfo.setProductName(productName);
        orderInfo.setProductCount(String.valueOf(productAmount));
        orderInfo.setDesc(productDesc);
        orderInfo.setRoleID(roleId);
        orderInfo.setRoleName(roleName);
        // Role and VIP levels must be numeric; text such as "Lv5" or null becomes -1 through
        // toInt.
        orderInfo.setRoleLevel(toInt(roleLevel));
        orderInfo.setVipLevel(toInt(vipLevel));
        orderInfo.setServerName(serverName);
        orderInfo.setServerID(serverId);
        orderInfo.setNotifyUrl(asyncCallbackUrl);
        // Integer division truncates, so 1999 fen gives a price of 19, not 20.
        final int price = totalCharge / 100;   //元
        BnQdSDK.getInstance().buy(activity, orderInfo, new ICallBack() {
            @Override
            public void result(int code, JSONObject json) {
                Log.i(TAG, "pay result " + code);
                // BN code 2 maps to STATUS_OK, 10 to STATUS_PAY_FINISH, 4 to STATUS_PAY_CANCEL,
                // and everything else to STATUS_ERROR; only code 2 reports the purchase to media,
                // and the report goes out before the listener is called.
                if (code == 2) {
                    mediaApi.onPurchase(activity, productName, productId, productAmount, PAY_METHOD, price);
                    listener.callback(StatusCode.STATUS_OK, json);
                } else if (code == 10) {
                    listener.callback(StatusCode.STATUS_PAY_FINISH, json);
                } else if (code == 4) {
                    listener.callback(StatusCode.STATUS_PAY_CANCEL, json);
                } else {
                    listener.callback(StatusCode.STATUS_ERROR, json);
                }
            }
        });
    }

    @Override
    public void exit(Activity activity, final ILrCallback listener) {
        // Any code other than EXIT_SUCCESS is reported as STATUS_ERROR.
        BnQdSDK.getInstance().exit(activity, new ICallBack() {
            @Override
            public void result(int code, JSONObject json) {
                // BN 只在用户确认退出弹窗时回调 1
                listener.callback(code == BN_Constant.EXIT_SUCCESS ? StatusCode.STATUS_EXIT_AGENT : StatusCode.STATUS_ERROR, json);
            }
        });
    }

    /**
     * Answers synchronously from BnSmallManager and always with STATUS_OK; if a put throws, the
     * listener still gets the keys filled so far.
     */
    @Override
    public void getClientInfo(ILrCallback listener) {
        BnSmallManager manager = BnSmallManager.getInstance();
        JSONObject info = new JSONObject();
        try {
            info.put("uid", manager.getUid());
            info.put("app_id", manager.getAppId());
            info.put("channel", manager.getJunhaiChannel());
            info.put("sdk_version", manager.getSdkVersion());
            info.put("game_version", manager.getGameVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.callback(StatusCode.STATUS_OK, info);
    }

    @Override
    public void postEvent(Activity activity, String event, Map<String, Object> properties) {
        // A null map stays null, so the event is still sent, just without role fields or extra.
        postEvent(activity, event, properties == null ? null : new JSONObject(properties));
    }

    @Override
    public void postEvent(Activity activity, String event, String serverInfo) {
        // Empty or non-JSON serverInfo leaves params null; the event is still posted, without
        // parameters.
        JSONObject params = null;
        if (!TextUtils.isEmpty(serverInfo)) {
            try {
                params = new JSONObject(serverInfo);
            } catch (Exception e) {
                Log.i(TAG, "postEvent serverInfo is not json: " + serverInfo);
            }
        }
        postEvent(activity, event, params);
    }

    //媒体上报 + BN 事件上传 (event, rid/rn/rl, 其余放 extra)
    private void postEvent(Activity activity, String event, JSONObject params) {
        // An empty or null event name is dropped before either media or BN sees it.
        if (TextUtils.isEmpty(event)) {
            return;
        }
        // Media reporting gets the full params object, before role keys are split out for BN.
        mediaApi.onLogEvent(activity, event, params);
        HashMap<String, Object> upload = new HashMap<>();
        upload.put("event", event);
        // Role id, name and level go to rid, rn and rl, and all other keys go into extra as
        // strings; e.g. {ROLE_ID:"9", "stage":3} uploads {event, rid:"9", extra:{stage:"3"}}.
        if (params != null) {
            HashMap<String, String> extra = new HashMap<>();
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = params.optString(key);
                if (Constants.ROLE_ID.equals(key)) {
                    upload.put("rid", value);
                } else if (Constants.ROLE_NAME.equals(key)) {
                    upload.put("rn", value);
                } else if (Constants.ROLE_LEVEL.equals(key)) {
                    upload.put("rl", value);
                } else {
                    extra.put(key, value);
                }
            }
            // extra is left out entirely when no other keys remain.
            if (!extra.isEmpty()) {
                upload.put("extra", extra);
            }
        }
        BnQdSDK.getInstance().uploadGame(upload);
    }

    @Override
    public void gotoBrowser(Activity activity, String url) {
        // The URL is handed to BN's openOutsideApp.
        BnQdSDK.getInstance().openOutsideApp(activity, url);
    }

    /*生命周期*/
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Every lifecycle call reaches the BN singleton; only resume, pause and destroy also go to
        // the ad delegate.
        BnQdSDK.getInstance().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        BnQdSDK.getInstance().onStart(activity);
    }

    /**
     * Order is BN, then ads, then media reporting.
     */
    @Override
    public void onResume(Activity activity) {
        BnQdSDK.getInstance().onResume(activity);
        adInterface.onResume(activity);
        mediaApi.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        BnQdSDK.getInstance().onPause(activity);
        adInterface.onPause(activity);
        mediaApi.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        BnQdSDK.getInstance().onStop(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        BnQdSDK.getInstance().onRestart(activity);
    }

    /**
     * On destroy only BN and the ad delegate are told; media reporting has no destroy call.
     */
    @Override
    public void onDestroy(Activity activity) {
        BnQdSDK.getInstance().onDestroy(activity);
        adInterface.onDestory(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        BnQdSDK.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        BnQdSDK.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        BnQdSDK.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        BnQdSDK.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    //BN 无对应接口
    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    /**
     * Returns "" on a lookup failure as well as on a null versionName.
     */
    private static String getGameVersion(Activity activity) {
        try {
            String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;   //空时 BN 保留默认版本
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Parses a base-10 int; null or text that is not a number, e.g. "12a", gives -1, while "12"
     * gives 12.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return -1;
        }
    }
}
