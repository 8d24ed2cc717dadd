/*
 * The main per-ad state object. setData stores the position id, the params and the ad-source
 * entry, reads "extra" from the params, and builds a fresh daily record from the same fields that
 * BaseAdEntity.initDaily uses. The other fields are set separately by other code. These are the
 * platform object, the loading result, the preloading flag, the integer state and the info-flow
 * ad. The getters simply return whatever was stored last.
 */
package com.jaltano.bnsmallsdk.ad.entity;

import com.jaltano.bnsmallsdk.ad.BnAdEntityInterface;
import com.jaltano.bnsmallsdk.test.BnInfoflowAd;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 广告实体类
 */
public class BnAdV2Entity implements Serializable, BnAdEntityInterface {

    private String adpos_id;
    private String extra;
    private AdObtainV2Entity adObtainV2Entity;
    private HashMap<String, Object> params;
    private BnAdDailyV2Entity bnAdDailyV2Entity;
    private AdLoadingResult adLoadingResult;
    private boolean needPreloading;
    /**
     * Holds a platform-specific object such as BnCsjAdObject or BnGdtAdObject.
     */
    private BnAdObject bnAdObject;
    /**
     * It is 0 until updateAdState is called. This class applies no range check.
     */
    private int adState;

    /**
     * 设置广告位id、参数及广告数据，params可为null
     *
     * @param adpos_id             广告位
     * @param params               参数
     * @param adObtainV2Entity     广告数据
     */
    public void setData(String adpos_id, HashMap<String, Object> params, AdObtainV2Entity adObtainV2Entity) {
        this.adpos_id = adpos_id;
        this.adObtainV2Entity = adObtainV2Entity;
        this.params = params;
        // When params is null or has no "extra" key, extra is not reset, so any value from an
        // earlier setData call stays. A non-String value throws ClassCastException, which is
        // caught and printed.
        if (params != null) {
            try {
                if (params.containsKey("extra")) {
                    extra = (String) params.get("extra");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initDailyData(params);
    }

    /**
     * The params argument is not read. The record is replaced on every setData call, and only
     * adpos_id is set when adObtainV2Entity is null.
     */
    private void initDailyData(HashMap<String, Object> params) {
        bnAdDailyV2Entity = new BnAdDailyV2Entity();
        bnAdDailyV2Entity.adpos_id = adpos_id;
        if (adObtainV2Entity != null) {
            bnAdDailyV2Entity.adunion = adObtainV2Entity.getAdunion_id();
            bnAdDailyV2Entity.type = adObtainV2Entity.getType();
            bnAdDailyV2Entity.adunionad = adObtainV2Entity.getAdunion_adid();
        }
    }

    public void uploadAction(String event, Map<String, String> extra) {

    }

    public BnAdDailyV2Entity getDailyData() {
        return bnAdDailyV2Entity;
    }

    public void updateAdState(int state) {
        this.adState = state;
    }

    public int getAdState() {
        return adState;
    }

    public AdObtainV2Entity getAdData() {
        return adObtainV2Entity;
    }

    public String getAdpos_id() {
        return adpos_id;
    }

    public void setAdpos_id(String adpos_id) {
        this.adpos_id = adpos_id;
    }

    public BnAdObject getBnAdObject() {
        return bnAdObject;
    }

    public void setBnAdObject(BnAdObject bnAdObject) {
        this.bnAdObject = bnAdObject;
    }

    public String getExtra() {
        return extra;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public AdLoadingResult getAdLoadingResult() {
        return adLoadingResult;
    }

    public void setAdLoadingResult(AdLoadingResult adLoadingResult) {
        this.adLoadingResult = adLoadingResult;
    }

    public boolean isNeedPreloading() {
        return needPreloading;
    }

    public void setNeedPreloading(boolean needPreloading) {
        this.needPreloading = needPreloading;
    }

    private BnInfoflowAd bnInfoflowAd;

    public BnInfoflowAd getBnInfoflowAd() {
        return bnInfoflowAd;
    }

    public void setBnInfoflowAd(BnInfoflowAd bnInfoflowAd) {
        this.bnInfoflowAd = bnInfoflowAd;
    }

    /**
     * It implements Serializable so that the enclosing entity's adLoadingResult field can be
     * written during serialization.
     */
    public static class AdLoadingResult implements Serializable {
        private String loadingId;
        private String floatPic;

        public String getLoadingId() {
            return loadingId;
        }

        public void setLoadingId(String loadingId) {
            this.loadingId = loadingId;
        }

        public String getFloatPic() {
            return floatPic;
        }

        public void setFloatPic(String floatPic) {
            this.floatPic = floatPic;
        }
    }
}
