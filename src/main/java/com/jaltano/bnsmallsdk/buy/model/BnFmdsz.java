package com.jaltano.bnsmallsdk.buy.model;

import android.content.Context;
import android.util.Base64;

import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.RC4;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询订单的协议加解密：请求 u_order_info 与返回的 data 都是 RC4(app secret) 后的 Base64 文本
 */
public class BnFmdsz {

    /**
     * 加密查询条件 {"uid":..,"order_sn":..}，结果为 Base64 (NO_WRAP)
     */
    public String qoFmdsz(Context context, String uid, String orderSn) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", uid);
        jsonObject.put("order_sn", orderSn);
        // The result is Base64 text of the RC4 output, keyed with the app secret.
        return RC4.encode_RC4(jsonObject.toString(), BnSmallManager.getInstance().getSecret());
    }

    /**
     * 解密服务器返回的订单列表：先 Base64 解码，再 RC4 解密
     */
    public String qoEfdszqu(String data) {
        // DEFAULT accepts line breaks in the input. Malformed Base64 throws
        // IllegalArgumentException.
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        // Uses the same app secret as qoFmdsz, so both sides must share it.
        return RC4.decry_RC4(bytes, BnSmallManager.getInstance().getSecret());
    }
}
