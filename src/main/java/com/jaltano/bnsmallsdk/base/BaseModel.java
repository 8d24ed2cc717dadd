/*
 * Shared base for network models: creates HTTP builders tagged with the SDK type and signs request
 * parameters.
 */
package com.jaltano.bnsmallsdk.base;

import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.utils.HashUtils;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.small.BnSmallManager;

import java.util.Map;
import java.util.TreeSet;

public abstract class BaseModel {

    public BnHttpHelper.Builder getBnHttpBuilder(){
        BnHttpHelper.Builder builder = new BnHttpHelper.Builder();
        builder.setSdkType(BnSmallManager.getInstance().getSdkType());
        return builder;
    }

    /**
     * Keys are sorted and each pair is appended as key^value with no separator between pairs; the
     * MD5 of that text plus the secret is returned, so {b=2, a=1} gives md5("a^1b^2" + secret). A
     * null value becomes "null".
     */
    public static String getSign(Map<String,Object> params) {
        TreeSet<String> sortedKeys = new TreeSet<>(params.keySet());
        String sign = "";
        for (String key : sortedKeys) {
            String value = String.valueOf(params.get(key));
            sign += key + "^" + value;
        }
        SmallLog.show("BaseModel", "the sign is " + sign);
        return HashUtils.md5(sign + BnSmallManager.getInstance().getSecret());
    }

    public static String getHttpErrorMsg(int code, String msg){
        return "[" + code + "] " + msg;
    }
}
