/*
 * Sends the SDK's purchase-related HTTP requests and turns each outcome into one callback result.
 * Each request first checks the values it needs from the BnSmallManager singleton, such as uid and
 * app ID. A missing value ends the call with code 0 and nothing is sent. Otherwise the request
 * posts a signed parameter map built with the same helper settings. pay stores the order reply on
 * the caller's BnPayRequestEntity. queryOrder encrypts its query and decrypts the reply into a
 * list of BnPayResultEntity, while updateOrder and getProductList pass the server's code and
 * message straight on.
 */
package com.jaltano.bnsmallsdk.buy.model;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.utils.DeviceInfoManager;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.buy.entity.BnOrderResultEntity;
import com.jaltano.bnsmallsdk.buy.entity.BnPayRequestEntity;
import com.jaltano.bnsmallsdk.buy.entity.BnPayResultEntity;
import com.jaltano.bnsmallsdk.buy.entity.ProductInfo;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.BnMiitHelper;
import com.jaltano.bnsmallsdk.utils.RC4;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.galtetec.lrsmallsdk.utils.LogUtil;

import java.util.HashMap;
import java.util.List;

public class BnPayModel extends BaseModel {

    private void showLog(String log) {
        SmallLog.show("BnPayModel", log);
    }

    /**
     * Queries without an order number; the overload below turns that into an empty order number.
     */
    public void queryOrder(OnQueryCallBack onQueryCallBack) {
        queryOrder(null, onQueryCallBack);
    }

    /**
     * Checks run in the order uid, context, appId, and the first missing value ends the call with
     * code 0. Unlike the other requests, the result code here is not the server's: 1 means the
     * reply decrypted and parsed, and 0 means any failure.
     */
    public void queryOrder(String orderSn, OnQueryCallBack onQueryCallBack) {
        String uid = BnSmallManager.getInstance().getUid();
        Context context = BnSmallManager.getInstance().getContext();
        showLog("the uid is " + uid);
        if (TextUtils.isEmpty(uid)) {
            onQueryCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), null);
            return;
        }
        if (context == null) {
            onQueryCallBack.result(0, "获取上下文失败", null);
            return;
        }
        String appId = BnSmallManager.getInstance().getAppId();
        showLog("the appId is " + appId);
        if (TextUtils.isEmpty(appId)) {
            onQueryCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), null);
            return;
        }

        // Replacing null with an empty string means the encryption step always receives a string.
        String ordersn = orderSn == null ? "" : orderSn;
        String text = "";// 存加密信息
        try {//加密

            BnFmdsz bnFmdsz = new BnFmdsz();

            // BnFmdsz packs context, uid and order number into the u_order_info value. If it
            // throws, the error is only printed and the request still goes out with text at its
            // initial value.
            text = bnFmdsz.qoFmdsz(context,uid,ordersn);
            LogUtil.i("mmp","加密结果："+text);

        } catch (Throwable error) {
            error.printStackTrace();
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("u_order_info", text);
        params.put("app_id", appId);
        params.put("time", TimeUtil.unixTimeString());
        params.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        // The signature is computed from the map as filled so far and stored as a finished string.
        // sign must therefore be the last put; a parameter added later could not affect it.
        params.put("sign", getSign(params));

        BnHttpHelper bnHttpHelper = getBnHttpBuilder()
                .setRequestTime(2, true)
                .setTime(10L)
                .build();
        bnHttpHelper.doPost(Constant.URL_QUERY_ORDER, params, new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String result, int errorCode, String errorMsg) {
                showLog("request init result success " + errorCode);

                // A null or empty body counts as failure with code 0, even though the HTTP call
                // itself reported success.
                if (result != null && !result.isEmpty()) {
                    try {
                        //  解密
                        BnFmdsz bnFmdsz = new BnFmdsz();

                        // The body is decrypted first. For Gson to fill the entities, the plain
                        // text must be a JSON array of objects whose keys match
                        // BnPayResultEntity's field names (order_sn, commodity_id, cp_trade_sn,
                        // money).
                        result = bnFmdsz.qoEfdszqu(result);

                        LogUtil.i(result);


                        Gson gson = new Gson();

                        // The anonymous TypeToken subclass keeps the generic
                        // List<BnPayResultEntity> type at runtime, which erasure would otherwise
                        // lose.
                        List<BnPayResultEntity> data = gson.fromJson(result, new TypeToken<List<BnPayResultEntity>>() {
                        }.getType());
                        if (onQueryCallBack != null) {
                            onQueryCallBack.result(1, errorMsg, data);
                        }
                    } catch (Throwable error) {
                        error.printStackTrace();
                        if (onQueryCallBack != null) {
                            onQueryCallBack.result(0, "订单解析异常", null);
                        }
                    }
                } else {
                    if (onQueryCallBack != null) {
                        onQueryCallBack.result(0, "获取订单列表为空", null);
                    }
                }
            }

            @Override
            public void onError(String result, int errorCode, String errorMsg) {
                super.onError(result, errorCode, errorMsg);
                showLog("query orders error " + errorCode + " " + errorMsg);
                // The server's errorCode is dropped here: the caller always gets 0 with the
                // server's message.
                if (onQueryCallBack != null) {
                    onQueryCallBack.result(0, errorMsg, null);
                }
            }
        });
    }

    /**
     * Reverses a Base64-then-RC4 encoding keyed with the SDK secret. On any exception it returns
     * the input unchanged, so the result alone cannot show whether decoding succeeded.
     */
    private String decodeOrder(String source) {
        try {
            byte[] orderBytes = Base64.decode(source, Base64.DEFAULT);
            return RC4.decry_RC4(orderBytes, BnSmallManager.getInstance().getSecret());
        } catch (Exception e) {
            showLog("getServiceTime decode error " + e.getMessage());
            e.printStackTrace();
        }
        return source;
    }

    /**
     * Reports a delivered order to the server. A null callback makes the call a no-op; otherwise
     * exactly one result follows. That result carries the given order number back, so replies can
     * be matched to orders.
     */
    public void updateOrder(String orderSn, OnSendProductCallBack onSendProductCallBack) {
        if (onSendProductCallBack == null) {
            return;
        }
        String appId = BnSmallManager.getInstance().getAppId();
        showLog("send product, the appId is " + appId);
        if (TextUtils.isEmpty(appId)) {
            onSendProductCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), orderSn);
            return;
        }
        String uid = BnSmallManager.getInstance().getUid();
        showLog("the uid is " + uid);
        if (TextUtils.isEmpty(uid)) {
            onSendProductCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), orderSn);
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("uid", uid);
        params.put("order_sn", orderSn);
        params.put("time", TimeUtil.unixTimeString());
        // Added last so the signature already covers app_id, uid, order_sn and time.
        params.put("sign", getSign(params));

        BnHttpHelper bnHttpHelper = getBnHttpBuilder()
                .setRequestTime(2, true)
                .setTime(10L)
                .build();
        // The reply body is typed as a list of strings but is not read. Only the server's code and
        // message reach the caller, on success and error alike.
        bnHttpHelper.doPost(Constant.URL_SEND_PRODUCT, params, new BnHttpCallBack<List<String>>() {
            @Override
            public void onSuccess(List<String> result, int errorCode, String errorMsg) {
                showLog("request send product result success " + errorCode);
                onSendProductCallBack.result(errorCode, errorMsg, orderSn);
            }

            @Override
            public void onError(List<String> result, int errorCode, String errorMsg) {
                super.onError(result, errorCode, errorMsg);
                showLog("request send product result error " + errorCode);
                onSendProductCallBack.result(errorCode, errorMsg, orderSn);
            }
        });
    }

    /**
     * Places an order. Checks run in the order request entity, uid, app ID, channel. A failed
     * check gives code 0 with doNativePay true and a null entity.
     */
    public void pay(String payType, BnPayRequestEntity bnPayRequestEntity, OnPayCallBack onPayCallBack) {
        if (onPayCallBack == null) {
            return;
        }
        if (bnPayRequestEntity == null || bnPayRequestEntity.getOrderInfo() == null) {
            onPayCallBack.result(0, "获取下单参数错误", true, null);
            return;
        }
        String uid = BnSmallManager.getInstance().getUid();
        showLog("the uid is " + uid);
        if (TextUtils.isEmpty(uid)) {
            onPayCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), true, null);
            return;
        }
        String appId = BnSmallManager.getInstance().getAppId();
        showLog("the appId is " + appId);
        if (TextUtils.isEmpty(appId)) {
            onPayCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), true, null);
            return;
        }
        String junhaiChannel = BnSmallManager.getInstance().getJunhaiChannel();
        showLog("the junhaiChannel is " + junhaiChannel);
        if (TextUtils.isEmpty(junhaiChannel)) {
            onPayCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_channel), true, null);
            return;
        }
        boolean doNativePay = true;
        // Example: a notify URL of null or "" keeps doNativePay true, while any non-empty URL
        // makes it false. The flag is handed back unchanged with the server's reply.
        if (!TextUtils.isEmpty(bnPayRequestEntity.getOrderInfo().getNotifyUrl())) {
            doNativePay = false;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("app_id", appId);
        params.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        params.put("os", DeviceInfoManager.getInstance().getOS());
        params.put("osv", Build.VERSION.RELEASE);
        params.put("sdkv", BnSmallManager.getInstance().getSdkVersion());
        params.put("gv", BnSmallManager.getInstance().getGameVersion());
        params.put("model", DeviceInfoManager.getInstance().getDeviceName());
        params.put("server", bnPayRequestEntity.getOrderInfo().getServerID());
        params.put("cp_trade_sn", bnPayRequestEntity.getOrderInfo().getCpOrderID());
        params.put("notify_url", bnPayRequestEntity.getOrderInfo().getNotifyUrl());
        params.put("ld", junhaiChannel);
        params.put("pay_type", payType);
        params.put("commodity_id", bnPayRequestEntity.getOrderInfo().getProductID());
        params.put("commodity", bnPayRequestEntity.getOrderInfo().getProductName());
        params.put("money", bnPayRequestEntity.getOrderInfo().getAmount());
        params.put("role_id", bnPayRequestEntity.getOrderInfo().getRoleID());
        params.put("role_name", bnPayRequestEntity.getOrderInfo().getRoleName());
        params.put("imei", DeviceInfoManager.getInstance().getIMEI());
        params.put("time", TimeUtil.unixTimeString());
        params.put("ad_id", BnSmallManager.getInstance().getAdid());
        params.put("and_id", DeviceInfoManager.getInstance().getAndroidID());
        // Because the key is left out rather than sent empty, the signature below is computed
        // without it too.
        if (BnSmallManager.getInstance().getSdkType() != 2) {//sdk类型为2时不传oaid
            params.put("oaid", BnMiitHelper.getInstance().getOaid());
        }
        params.put("sign", getSign(params));
        BnHttpHelper bnHttpHelper = getBnHttpBuilder()
                .setRequestTime(2, true)
                .setTime(10L)
                .build();
        // doNativePay is reassigned above, so it is not effectively final; the anonymous callback
        // needs this copy to capture it.
        boolean finalDoNativePay = doNativePay;
        bnHttpHelper.doPost(Constant.URL_ORDER, params, new BnHttpCallBack<BnOrderResultEntity>() {
            @Override
            public void onSuccess(BnOrderResultEntity result, int errorCode, String errorMsg) {
                showLog("request init result success " + errorCode);
                // The reply is stored on the caller's request object before the callback runs, so
                // the callback reaches it through payData.
                bnPayRequestEntity.setBnOrderResultEntity(result);
                onPayCallBack.result(errorCode, errorMsg, finalDoNativePay, bnPayRequestEntity);
            }

            @Override
            public void onError(BnOrderResultEntity result, int errorCode, String errorMsg) {
                super.onError(result, errorCode, errorMsg);
                showLog("request init result error " + errorCode);
                // On error, whatever result arrives still replaces any earlier order result on the
                // request entity.
                bnPayRequestEntity.setBnOrderResultEntity(result);
                onPayCallBack.result(errorCode, errorMsg, finalDoNativePay, bnPayRequestEntity);
            }
        });
    }

    /**
     * 获取游戏货币/商品配置列表，结果为服务端的 ProductInfo（默认货币、符号和商品列表）
     */
    public void getProductList(OnProductCallBack onProductCallBack) {
        // A null callback sends nothing. Only the app ID is checked; uid goes into the parameters
        // even when it is empty or null.
        if (onProductCallBack == null) {
            return;
        }
        String appId = BnSmallManager.getInstance().getAppId();
        showLog("get product list, the appId is " + appId);
        if (TextUtils.isEmpty(appId)) {
            onProductCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), null);
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("uid", BnSmallManager.getInstance().getUid());
        params.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        params.put("time", TimeUtil.unixTimeString());
        params.put("sign", getSign(params));

        BnHttpHelper bnHttpHelper = getBnHttpBuilder()
                .setRequestTime(2, true)
                .setTime(10L)
                .build();
        // The ProductInfo from the HTTP callback is passed on as-is; nothing here stores it in
        // ProductInfo's shared instance.
        bnHttpHelper.doPost(Constant.URL_PRODUCT_LIST, params, new BnHttpCallBack<ProductInfo>() {
            @Override
            public void onSuccess(ProductInfo result, int errorCode, String errorMsg) {
                showLog("request product list result success " + errorCode);
                onProductCallBack.result(errorCode, errorMsg, result);
            }

            @Override
            public void onError(ProductInfo result, int errorCode, String errorMsg) {
                super.onError(result, errorCode, errorMsg);
                showLog("request product list result error " + errorCode);
                onProductCallBack.result(errorCode, errorMsg, result);
            }
        });
    }

    /**
     * orderSn echoes the argument given to updateOrder, whatever the outcome.
     */
    public interface OnSendProductCallBack {
        void result(int code, String msg, String orderSn);
    }

    public interface OnPayCallBack {
        void result(int code, String msg, boolean doNativePay, BnPayRequestEntity payData);
    }

    /**
     * orders is null whenever code is 0.
     */
    public interface OnQueryCallBack {
        void result(int code, String msg, List<BnPayResultEntity> orders);
    }

    /**
     * productInfo is whatever the HTTP callback delivered, on error as well as on success.
     */
    public interface OnProductCallBack {
        void result(int code, String msg, ProductInfo productInfo);
    }
}
