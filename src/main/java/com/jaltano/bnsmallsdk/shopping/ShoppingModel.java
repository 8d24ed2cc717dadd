/*
 * Sends one add-coins request for the current app and hands the server's code and message to a
 * callback, together with the caller's send count. The amount is joined with a timestamp and a
 * 10-character random nonce, encrypted with the app secret, URL-encoded and posted with the app
 * id. The login token travels in a request header.
 */
package com.jaltano.bnsmallsdk.shopping;

import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.AESUtils;
import com.jaltano.bnsmallsdk.utils.RandomStringUtils;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * description：商城 Model
 */

public class ShoppingModel extends BaseModel {

    private void showLog(String msg) {
        SmallLog.show("ShoppingModel", msg);
    }

    public interface AddMoneyCallBack {
        /**
         * sendTimes echoes the times argument unchanged, so a callback can tell a first send from
         * a resend.
         */
        void result(int result, String msg, int sendTimes);
    }

    /**
     * 加金币接口
     */
    public void addMoney(String money, final String token, final int times, final AddMoneyCallBack addMoneyCallBack) {
        String appId = BnSmallManager.getInstance().getAppId();
        SmallLog.show("MainModel", "the appId is " + appId);
        // An empty app id fails at once with code 0, synchronously and before any network call.
        if (TextUtils.isEmpty(appId)) {
            addMoneyCallBack.result(0, "获取appId失败", times);
            return;
        }

        HashMap<String, String> heads = new HashMap<>();
        heads.put("qdactuser-token", token);

        try {
            String nonce = RandomStringUtils.getRandomString(10);
            // For money 100 the plain text is 100^T^N, where T is the value of TimeUtil.unixTime()
            // and N is the nonce.
            String gold = money + "^" + TimeUtil.unixTime() + "^" + nonce;
            //加密
            gold = AESUtils.encode(gold, BnSmallManager.getInstance().getSecret());
            gold = URLEncoder.encode(gold, "utf-8");
            HashMap<String, Object> params = new HashMap<>();
            params.put("gold", gold);
            params.put("app_id", appId);

            BnHttpHelper bnHttpHelper = getBnHttpBuilder()
                    .setRequestTime(2, true)
                    .setHeads(heads)
                    .setTime(10L)
                    .build();
            // Success and error both pass the server code through untouched, so callers interpret
            // codes such as 1 and 3 themselves.
            bnHttpHelper.doPost(Constant.URL_HTTP_GOLD, params, new BnHttpCallBack<String>() {
                @Override
                public void onSuccess(String data, int code, String msg) {
                    if (addMoneyCallBack != null) {
                        addMoneyCallBack.result(code, msg, times);
                    }
                }

                @Override
                public void onError(String data, int code, String msg) {
                    super.onError(data, code, msg);
                    if (addMoneyCallBack != null) {
                        addMoneyCallBack.result(code, msg, times);
                    }
                }
            });
        } catch (Exception e) {
            // Failures while building the payload or starting the request, such as in encryption
            // or encoding, come back as code 0 with a fixed message.
            e.printStackTrace();
            if (addMoneyCallBack != null) {
                addMoneyCallBack.result(0, "加金币请求失败", times);
            }
        }
    }
}
