// Stand-in for the QQ Connect SDK (share), done locally: shareToQQ / shareToQzone answer the listener at once,
// onError when package com.tencent.mobileqq is not installed (per PackageManager), else onComplete with the
// shared parameters as a JSONObject. No QQ activity is started; onActivityResultData maps a share result
// handed back by the host (request code REQUEST_QQ_SHARE / REQUEST_QZONE_SHARE) to onComplete for
// RESULT_OK (the intent's extras as a JSONObject) and onCancel otherwise.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.common.Constants;

import org.json.JSONObject;

public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private Tencent() {
    }

    /**
     * appId and context are ignored here, while the real SDK ties the instance to appId.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener);
    }

    private void share(Activity activity, Bundle params, IUiListener listener) {
        if (listener == null) {
            return;
        }
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-1, "QQ is not installed"));
            return;
        }
        listener.onComplete(toJson(params));
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null
                || (requestCode != Constants.REQUEST_QQ_SHARE && requestCode != Constants.REQUEST_QZONE_SHARE)) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(toJson(data == null ? null : data.getExtras()));
        } else {
            listener.onCancel();
        }
        return true;
    }

    private static JSONObject toJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (Exception e) {
                    // a value JSON cannot hold is left out
                }
            }
        }
        return json;
    }
}
