/*
 * Sends the entered name and ID number to the real-name endpoint and reports the outcome to one
 * callback. It passes 1 with the server's message and data on HTTP success. It passes 0 when the
 * uid or app id is missing or the request fails. The uid and app id are read from BnSmallManager
 * at call time, so this only sends a request once the SDK holds both.
 */
package com.jaltano.bnsmallsdk.verifyname;

import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;

public class BnVerifyNameModel extends BaseModel {

    public void verifyName(String name, String code, final OnVerifyNameCallBack onVerifyNameCallBack) {
        String uid = BnSmallManager.getInstance().getUid();
        SmallLog.show("BnVerifyNameModel", "verifyname request the uid is " + uid);
        // These early returns call the callback synchronously on the calling thread with null data
        // and send no request. They call it without the null check used in the HTTP branches, so
        // the callback must not be null here.
        if (TextUtils.isEmpty(uid)){
            onVerifyNameCallBack.onResult(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), null);
            return;
        }
        String appid = BnSmallManager.getInstance().getAppId();
        SmallLog.show("BnVerifyNameModel", "the appId is " + appid);
        if (TextUtils.isEmpty(appid)) {
            onVerifyNameCallBack.onResult(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), null);
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("app_id", appid);
        params.put("time", TimeUtil.unixTimeString());
        params.put("name", name);
        params.put("id_card", code);
        // getSign receives the map holding the five fields put so far. Any field added after this
        // line is not part of what it sees.
        params.put("sign", getSign(params));
        BnHttpHelper bnHttpHelper = getBnHttpBuilder().setRequestTime(2, true).setTime(10L).build();
        bnHttpHelper.doPost(Constant.URL_REAL_NAME, params, new BnHttpCallBack<BnVerifyNameEnitity>() {
            @Override
            public void onSuccess(BnVerifyNameEnitity data, int code, String message) {
                showLog("request init result success "+ code);
                if (onVerifyNameCallBack != null) {
                    onVerifyNameCallBack.onResult(1, message, data);
                }
            }

            @Override
            public void onError(BnVerifyNameEnitity data, int code, String message) {
                // The base callback's error handling runs first. The message passed on comes from
                // getHttpErrorMsg, built from the code and the server message.
                super.onError(data, code, message);
                showLog("request init result error "+ code);
                if (onVerifyNameCallBack != null) {
                    onVerifyNameCallBack.onResult(0, getHttpErrorMsg(code, message), data);
                }
            }
        });
    }

    private void showLog(String msg) {
        SmallLog.show("BnVerifyNameModel", msg);
    }
    public interface OnVerifyNameCallBack {
        void onResult(int result, String message, BnVerifyNameEnitity data);
    }
}
