/*
 * Turns a share request for a row type into a call to the WeChat or QQ manager. share maps row
 * types 0 and 1 to request type 2 and types 2 and 3 to request type 3. It then checks that the
 * matching app is installed and asks BnShareModel for the share content; on success,
 * shareFromDetails calls the right manager and passes its result on to the caller's listener. The
 * managers exist only after init has run with SDK type 0. Until then, onActivityResult and the
 * WeChat callback methods skip their managers.
 */
package com.jaltano.bnsmallsdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.share.entity.BnShareInfoEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.List;

public class BnShareSdk {

    /**
     * Created by getInstance; both managers live on this single instance.
     */
    private static BnShareSdk bnShareSdk;
    private WxManager wxManager;
    private QQManager qqManager;

    public static BnShareSdk getInstance(){
        if (bnShareSdk == null){
            synchronized (BnShareSdk.class){
                if (bnShareSdk == null){
                    bnShareSdk = new BnShareSdk();
                }
            }
        }
        return bnShareSdk;
    }

    /**
     * For any SDK type other than 0 neither manager is created, so getWxAPI returns null and the
     * forwarding methods below skip their managers.
     */
    public void init(){
        if (BnSmallManager.getInstance().getSdkType() == 0){
            wxManager = new WxManager();
            wxManager.init();

            qqManager = new QQManager();
            qqManager.init();
        }
    }

    /**
     * Returns null until init has created the WeChat manager.
     */
    public IWXAPI getWxAPI(){
        if (null != wxManager){
            return wxManager.getWxAPI();
        }
        return null;
    }

    public synchronized void share(final int type, final String extra, final OnShareLitsener onShareLitsener){
        int paramsType;
        // Example: row type 1 gives paramsType 2, so the WeChat package is checked and the server
        // is asked for type 2. On code 1, shareFromDetails receives "2" and the original type 1.
        if (type == 0 || type == 1){
            paramsType = 2;
        }else if (type == 2 || type == 3){
            paramsType = 3;
        }else {
            // An unknown type reports code 0 with a null request type, before any app check or
            // request.
            onShareLitsener.result(null, 0, extra, UIManager.getText(BnR.string.bn_tips_share_fail_no_type));
            return;
        }

        if (paramsType == 2){
            if (!hasWx(BnSmallManager.getInstance().getContext())){
                // paramsType is reported as the string "2" or "3", so the listener can tell which
                // platform's check failed.
                onShareLitsener.result(paramsType + "", 0, extra, UIManager.getText(BnR.string.bn_tips_share_fail_no_wx));
                return;
            }
        }else if (paramsType == 3){
            if (!hasQQ(BnSmallManager.getInstance().getContext())){
                onShareLitsener.result(paramsType + "", 0, extra, UIManager.getText(BnR.string.bn_tips_share_fail_no_qq));
                return;
            }
        }

        BnShareModel model = new BnShareModel();
        model.getShareInfo(paramsType, new BnShareModel.ShareCallBack() {
            @Override
            public void result(int code, String message, BnShareInfoEntity data) {
                // Only code 1 counts as success. Any other code, including -1 and 0 from
                // BnShareModel, is reported as is, with the failure text placed before the
                // message.
                if (code == 1) {
                    shareFromDetails(paramsType + "", type, data, extra, onShareLitsener);
                } else {
                    if (onShareLitsener != null) {
                        onShareLitsener.result(null, code, extra, UIManager.getText(BnR.string.bn_tips_share_fail) + message);
                    }
                }
            }
        });
    }

    /**
     * The original row type, not paramsType, chooses the manager and is passed to it, so 0 and 1
     * reach WeChat, and 2 and 3 reach QQ, as distinct types.
     */
    private synchronized void shareFromDetails(final String paramsType, final int type, BnShareInfoEntity data, final String extra, final OnShareLitsener onShareLitsener) {
        SmallLog.show("BnShareSdk", "will share from type " + type);
        // Wraps the manager's result so the listener also receives paramsType and extra, which the
        // managers are never given.
        OnShareResult onShareResult = new OnShareResult() {
            @Override
            public void result(int code, String message) {
                if (onShareLitsener != null) {
                    SmallLog.show("BnShareSdk", "the share result "+code + message + "  "+paramsType);
                    onShareLitsener.result(paramsType, code, extra, message);
                }
            }
        };
        if (type == 0){
            wxManager.share(type, data, onShareResult);
        }else if (type == 1){
            wxManager.share(type, data, onShareResult);
        }else if (type == 2){
            qqManager.share(type, data, onShareResult);
        }else if (type == 3){
            qqManager.share(type, data, onShareResult);
        }else {
            if (onShareLitsener != null){
                onShareLitsener.result(null, 0, extra, UIManager.getText(BnR.string.bn_tips_no_share_type));
            }
        }
    }

    /**
     * Only the QQ manager is given activity results.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SmallLog.show("BnShareSdk", "onActivityResult");
        if (qqManager != null) {
            qqManager.setActivityResult(requestCode, resultCode, data);
        }
    }


    public void toWxsendMessage() {
        SmallLog.show("BnShareSdk", "toWxsendMessage");
        // WxShareHelper is notified even when no WeChat manager exists.
        WxShareHelper.getInstance().sendMessage();
        if (wxManager != null){
            wxManager.toWxsendMessage();
        }
    }

    public void backWxsendMessage() {
        SmallLog.show("BnShareSdk", "backWxsendMessage");
        if (wxManager != null){
            wxManager.backWxsendMessage();
        }
    }

    public void wxShareResult(int code, String message) {
        SmallLog.show("BnShareSdk", "wxShareResult");
        if (wxManager != null) {
            wxManager.wxShareResult(code, message);
        }
    }

    private boolean hasWx(Context context){
        // Scans every installed package for the WeChat package name; a match returns true, and an
        // empty or null list returns false.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if(packages != null){
            for(int i = 0; i < packages.size(); i++) {
                String packageName = packages.get(i).packageName;
                if("com.tencent.mm".equals(packageName)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The same scan for the QQ package, except that any exception thrown during the scan is caught
     * and reported as not installed.
     */
    public static boolean hasQQ(Context context){
        try {
            PackageManager manager = context.getPackageManager();
            List<PackageInfo> packages = manager.getInstalledPackages(0);
            if(packages != null){
                for(int i = 0; i < packages.size(); i++){
                    String packageName = packages.get(i).packageName;
                    if("com.tencent.mobileqq".equals(packageName)){
                        return true;
                    }
                }
            }
        } catch (Exception e ){
            e.printStackTrace();
        }

        return false;
    }

}
