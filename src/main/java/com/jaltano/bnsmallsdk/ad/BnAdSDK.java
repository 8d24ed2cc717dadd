/*
 * Entry point that apps call to load or show an ad by ad-position id. init reads two feature
 * switches and initialises only the enabled provider managers. loadAd and showAd wrap the id and
 * params in a BnAdV3Request that carries a result callback, then post it as a WHAT_PREPARE or
 * WHAT_SHOW message to a BnAdHandler running on a background "bn_ad" thread. The callback packs
 * the result into a JSONObject and posts it to the main looper, so app callbacks run on the UI
 * thread. Both switches stay false until init runs, so before then the helpers treat both
 * providers as disabled.
 */
package com.jaltano.bnsmallsdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.ad.callback.BnLoadAdCallBack;
import com.jaltano.bnsmallsdk.ad.callback.BnShowAdCallBack;
import com.jaltano.bnsmallsdk.ad.csjad.CsjAdManager;
import com.jaltano.bnsmallsdk.ad.entity.BnLoadEntity;
import com.jaltano.bnsmallsdk.ad.entity.BnShowEntity;
import com.jaltano.bnsmallsdk.ad.gdtad.GdtAdManager;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.test.BnInfoflowAd;
import com.jaltano.bnsmallsdk.utils.SdkUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class BnAdSDK {

    /**
     * Lazily created singleton; volatile together with the double-checked lock in getInstance
     * means other threads only see a fully built instance.
     */
    private static volatile BnAdSDK bnAdSDK = null;
    private Context context;

    /**
     * Set only by init from SdkUtils.functionSwitch, with false as the fallback; the helpers read
     * these through isSwitchCsj/isSwitchGdt before routing to a provider.
     */
    private boolean switchCsj = false;
    private boolean switchGdt = false;

    public static BnAdSDK getInstance() {
        if (null == bnAdSDK) {
            synchronized (BnAdSDK.class) {
                if (null == bnAdSDK) {
                    bnAdSDK = new BnAdSDK();
                }
            }
        }
        return bnAdSDK;
    }

    private void showLog(String content) {
        SmallLog.show("BnAdSDK", content);
    }

    /**
     * Reads the provider switches, initialises only the enabled providers, and starts the handler
     * thread unless one is already running.
     */
    public void init() {
        // The context comes from BnSmallManager, so that manager must already hold its context
        // when init is called.
        context = BnSmallManager.getInstance().getContext();
        switchCsj = SdkUtils.functionSwitch("BN_SWITCH_CSJ_SDK", false);
        switchGdt = SdkUtils.functionSwitch("BN_SWITCH_GDT_SDK", false);
        if (switchCsj) {
            showLog("will init csj function");
            CsjAdManager.getInstance().init(context);
        }
        if (switchGdt) {
            showLog("will init gdt function");
            // Unlike CSJ, the GDT manager gets no context here; it is only created through
            // getInstance.
            GdtAdManager.getInstance();
        }
        // The null check stops a repeated init from starting a second HandlerThread.
        if (bnAdHandler == null) {
            createHandler();
        }
    }

    /**
     * Created lazily by init or by the first loadAd/showAd; every request is posted to it and runs
     * on its one thread in the order sent.
     */
    private BnAdHandler bnAdHandler;

    /**
     * 创建处理handler
     */
    private void createHandler() {
        // The thread is started before getLooper is called, so the handler's looper is ready when
        // requests arrive.
        HandlerThread handlerThread = new HandlerThread("bn_ad");
        handlerThread.start();
        bnAdHandler = new BnAdHandler(handlerThread.getLooper());
    }

    /**
     * 加载广告
     *
     * @param adpos_id         广告位ID
     * @param params           广告额外需要传入的参数
     * @param bnLoadAdCallBack 广告返回值回调
     */

    public void loadAd(String adpos_id, HashMap<String, Object> params, BnLoadAdCallBack bnLoadAdCallBack) {
        showLog("will load ad");
        BnAdV3Request bnAdV3Request = new BnAdV3Request(adpos_id, params);
        bnAdV3Request.setLoadCb(new BnAdHandler.LoadCallBack() {
            @Override
            public void onResult(int code, String msg, BnLoadEntity bnLoadEntity) {
                // Builds the JSON reply from the internal result, adding the ad-position id and
                // the caller's "extra" param so the caller can match the reply to its request.
                showLog("load ad result "+code+"  "+msg);
                JSONObject jsonObject = new JSONObject();
                try {
                    String adType = null;
                    String extra = null;
                    // ad_type is the entity's numeric type as a string, e.g. type 7 gives "7"; it
                    // stays null when no entity came back.
                    if (bnLoadEntity != null && bnLoadEntity.getAdObtainV2Entity() != null) {
                        adType = String.valueOf(bnLoadEntity.getAdObtainV2Entity().getType());
                    }
                    // The "extra" value is cast to String, so a non-String value throws here and
                    // lands in the catch below.
                    if (params!=null&&params.containsKey("extra")){
                        extra = (String) params.get("extra");
                    }
                    jsonObject.put("msg", msg);
                    jsonObject.put("ad_type", adType);
                    jsonObject.put("ad_id", adpos_id);
                    jsonObject.put("extra", extra);
                } catch (Throwable e) {
                    code = 0;
                    msg = "获取数据错误";
                    e.printStackTrace();
                }
                // Copies into finals so the Runnable can capture them after the catch may have
                // changed code and msg.
                final int finalCode = code;
                final String finalMsg = msg;
                if (bnLoadAdCallBack != null) {
                    // Posting to the main looper puts the app callback on the UI thread; with a
                    // null callback the result is only logged.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            bnLoadAdCallBack.onResult(finalCode, finalMsg, jsonObject);
                        }
                    });
                }
            }
        });
        // Covers loadAd being called before init: the handler is made on demand, but the provider
        // switches are still false.
        if (bnAdHandler==null){
            createHandler();
        }
        // 加载广告
        bnAdHandler.sendMessage(bnAdHandler.obtainMessage(BnAdHandler.WHAT_PREPARE, bnAdV3Request));
    }

    /**
     * 展示广告
     *
     * @param adpos_id         广告位ID
     * @param params           广告额外需要传入的参数
     * @param bnShowAdCallBack 广告返回值回调
     */
    public void showAd(String adpos_id, HashMap<String, Object> params, BnShowAdCallBack bnShowAdCallBack) {
        showLog("will show ad");
        BnAdV3Request bnAdV3Request = new BnAdV3Request(adpos_id, params);
        bnAdV3Request.setShowCb(new BnAdHandler.ShowCallBack() {
            @Override
            public void onResult(int code, String msg, BnShowEntity bnShowEntity) {
                showLog("show ad result "+code+"  "+msg);
                JSONObject jsonObject = new JSONObject();
                try {
                    String adType = null;
                    BnInfoflowAd bnInfoflowAd = null;
                    BnFloatAd bnFloatAd = null;
                    // The ad object goes into the JSON as is, under "info_flow" or "float", so the
                    // caller gets the live ad instance; the else-if means at most one of the two
                    // keys is set.
                    if (bnShowEntity!=null&& bnShowEntity.getAdObject()!=null){
                        if (bnShowEntity.getAdObject() instanceof BnInfoflowAd){
                            bnInfoflowAd = (BnInfoflowAd) bnShowEntity.getAdObject();
                        }else  if (bnShowEntity.getAdObject() instanceof BnFloatAd){
                            bnFloatAd = (BnFloatAd) bnShowEntity.getAdObject();
                        }
                    }
                    String extra = null;
                    if (params!=null&&params.containsKey("extra")){
                        extra = (String) params.get("extra");
                    }
                    jsonObject.put("msg", msg);
                    jsonObject.put("ad_type", adType);
                    jsonObject.put("ad_id", adpos_id);
                    jsonObject.put("extra", extra);
                    if (bnInfoflowAd!=null){
                        jsonObject.put("info_flow", bnInfoflowAd);
                    }
                    if (bnFloatAd!=null){
                        jsonObject.put("float", bnFloatAd);
                    }
                } catch (Throwable e) {
                    code = 0;
                    msg = "获取数据错误";
                    e.printStackTrace();
                }
                final int finalCode = code;
                final String finalMsg = msg;
                if (bnShowAdCallBack != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            bnShowAdCallBack.result(finalCode, finalMsg, jsonObject);
                        }
                    });
                }
            }
        });
        // Same on-demand handler creation as loadAd for callers that skipped init.
        if (bnAdHandler==null){
            createHandler();
        }
        // 展示广告
        bnAdHandler.sendMessage(bnAdHandler.obtainMessage(BnAdHandler.WHAT_SHOW, bnAdV3Request));
    }

    public boolean isSwitchCsj() {
        return switchCsj;
    }

    public boolean isSwitchGdt() {
        return switchGdt;
    }
}
