// Stand-in for the WeChat OpenSDK (share), done locally:
// - sendReq: false when package com.tencent.mm is not installed (per PackageManager), else the request is
//   added to SENT_REQUESTS and true returned;
// - handleIntent: a response from WeChat is carried in the intent as extras "errCode" (int, 0 = OK) and
//   "errStr" (String); when "errCode" is present the handler's onResp gets it and true is returned, else false.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "errCode";
    private static final String EXTRA_ERR_STR = "errStr";
    /** Requests accepted by sendReq, oldest first. */
    public static final List<BaseReq> SENT_REQUESTS = new CopyOnWriteArrayList<>();

    private WXAPIFactory() {
    }

    /**
     * appId and checkSignature are ignored here, while the real SDK checks WeChat's signature when
     * checkSignature is true.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static class LocalWXAPI implements IWXAPI {
        private final Context context;

        LocalWXAPI(Context context) {
            this.context = context;
        }

        /**
         * Always true here, with no check of appId or of WeChat.
         */
        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        private boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !isWXAppInstalled()) {
                return false;
            }
            SENT_REQUESTS.add(req);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp() {
            };
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            handler.onResp(resp);
            return true;
        }
    }
}
