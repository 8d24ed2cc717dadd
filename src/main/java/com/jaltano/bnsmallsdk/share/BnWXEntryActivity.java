/*
 * Receives WeChat's callback after a share. It hands each incoming intent to the IWXAPI held by
 * BnShareSdk. The handler then clears the WxShareHelper flag and turns the response into code 1
 * for success or 0 for failure, with a message. It passes that to BnShareSdk.wxShareResult and
 * closes the activity. The activity keeps no state of its own.
 */
package com.jaltano.bnsmallsdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class BnWXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = BnShareSdk.getInstance().getWxAPI();
        if (api != null) {
            api.handleIntent(getIntent(), iwxapiEventHandler);
        } else {
            // Without an initialised API no response can be parsed, so a failure is reported
            // straight away and the activity closes.
            BnShareSdk.getInstance().wxShareResult(0, "微信分享未初始化");
            finish();
        }
    }

    /**
     * Handles a callback that reaches an instance that is already running; if there is no API, the
     * intent is ignored and the activity stays open.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IWXAPI api = BnShareSdk.getInstance().getWxAPI();
        if (api != null) {
            api.handleIntent(intent, iwxapiEventHandler);
        }
    }

    IWXAPIEventHandler iwxapiEventHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq baseReq) {
            //不处理
        }

        @Override
        public void onResp(BaseResp baseResp) {
            // 发送消息处理
            WxShareHelper.getInstance().sendMessage();
            if (baseResp != null) {
                SmallLog.show("WXEntryActivity", "wx call back data " + baseResp.errCode + "  " + baseResp.errStr);
                // 不管是 0 还是其他错误码 都需要 由分享sdk 延迟处理结果
                if (baseResp.errCode == 0) {
                    BnShareSdk.getInstance().wxShareResult(1, "分享成功");
                } else {
                    // A null or empty errStr becomes an empty string before the code and text are
                    // mapped by BaseModel.getHttpErrorMsg.
                    String errMsg = "";
                    if (!TextUtils.isEmpty(baseResp.errStr)) {
                        errMsg = baseResp.errStr;
                    }
                    BnShareSdk.getInstance().wxShareResult(0, BaseModel.getHttpErrorMsg(baseResp.errCode, errMsg));
                }
            } else {
                // A null response still yields a failure code, so the waiting share gets a result
                // rather than none.
                BnShareSdk.getInstance().wxShareResult(0, "获取微信的返回结果失败");
            }

            // 直接关闭 WXEntryActivity
            finish();

        }

    };
}
