/*
 * Fetches the content to share for one share type from the server and reports it to a
 * ShareCallBack. It first needs a uid and an appId from BnSmallManager, and stops with code -1 and
 * a localized message if either is empty. Otherwise it builds a signed GET request from device and
 * SDK details and sends it to Constant.URL_SHARE.
 */
package com.jaltano.bnsmallsdk.share;

import android.os.Build;
import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.utils.DeviceInfoManager;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.share.entity.BnShareInfoEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.BnMiitHelper;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;

public class BnShareModel extends BaseModel {

    /**
     * type is the request type chosen by BnShareSdk.share, 2 or 3 there, not the row type from the
     * dialog.
     */
    public void getShareInfo(int type, final ShareCallBack shareCallBack) {
        SmallLog.show("BnShareModel", "request share data");
        String uid = BnSmallManager.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            SmallLog.show("BnShareModel", "the uid is " + uid);
            // Early failures use code -1. BnShareSdk counts only code 1 as success, so both -1 and
            // the 0 used in onError end as a failed share.
            shareCallBack.result(-1, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), null);
            return;
        }
        String appId = BnSmallManager.getInstance().getAppId();
        if (TextUtils.isEmpty(appId)) {
            SmallLog.show("BnShareModel", "the appId is " + appId);
            shareCallBack.result(-1, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), null);
            return;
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
        params.put("type", type);
        params.put("time", TimeUtil.unixTimeString());
        // oaid is sent for every SDK type except 2.
        if (BnSmallManager.getInstance().getSdkType() != 2){
            params.put("oaid", BnMiitHelper.getInstance().getOaid());
        }
        // The signature is computed from the map as it stands here, so any parameter added after
        // this line is not covered by it.
        params.put("sign", getSign(params));
        BnHttpHelper httpHelper = getBnHttpBuilder().setRequestTime(2, true).setTime(10L).build();
        httpHelper.doGet(Constant.URL_SHARE, params, new BnHttpCallBack<BnShareInfoEntity>() {
            @Override
            public void onSuccess(BnShareInfoEntity data, int code, String msg) {
                // The server's code and message are passed through as they are; BnShareSdk treats
                // 1 as success.
                if (shareCallBack != null) {
                    shareCallBack.result(code, msg, data);
                }
            }

            @Override
            public void onError(BnShareInfoEntity data, int code, String msg) {
                super.onError(data, code, msg);
                if (shareCallBack != null) {
                    // Whatever code onError receives is replaced by 0, and that code is folded
                    // into the message by getHttpErrorMsg, so callers see 0 on every onError.
                    shareCallBack.result(0, BaseModel.getHttpErrorMsg(code, msg), data);
                }
            }
        });
    }

    public interface ShareCallBack {
        void result(int code, String message, BnShareInfoEntity data);
    }
}
