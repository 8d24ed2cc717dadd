/*
 * Builds the upload parameters for one ad request. The constructor stamps req_time and pulls
 * "extra" from params. setObtainData then adds the ad-source keys when it is given a non-null
 * entry.
 */
package com.jaltano.bnsmallsdk.ad.entity;

import com.jaltano.bnsmallsdk.small.entity.AdObtainEntity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 广告实体类
 */
public class BnAdEntity implements Serializable {

    private String adpos_id;
    private String extra;
    private AdObtainEntity adObtainEntity;
    private HashMap<String, Object> params;
    private HashMap<String, Object> uploadParams;
    private AdLoadingResult adLoadingResult;

    /**
     * Runs initExtra before createUploadParams. req_time records when the object was built, not
     * when setObtainData was called.
     */
    public BnAdEntity(String adpos_id, HashMap<String, Object> params) {
        this.adpos_id = adpos_id;
        this.params = params;
        initExtra();
        createUploadParams();
    }

    private void createUploadParams() {
        uploadParams = new HashMap<>();
        uploadParams.put("req_time", System.currentTimeMillis());
    }

    /**
     * A null argument is ignored, so uploadParams keeps only req_time and adObtainEntity keeps its
     * previous value.
     */
    public void setObtainData(AdObtainEntity ad) {
        if (ad != null) {
            adObtainEntity = ad;
            initUploadParams();
        }
    }

    /**
     * A null params map or a non-String "extra" value throws inside the try. The exception is
     * caught and printed, and extra stays null.
     */
    private void initExtra() {
        try {
            if (params.containsKey("extra")) {
                extra = (String) params.get("extra");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The "ad" key holds adpos_id. A repeated call overwrites the same four keys with the new
     * entry's values.
     */
    private void initUploadParams() {
        uploadParams.put("ad", adpos_id);
        uploadParams.put("adunion", adObtainEntity.getAdunion_id());
        uploadParams.put("adunionad", adObtainEntity.getAdunion_adid());
        uploadParams.put("type", adObtainEntity.getType());
    }

    public String getAdpos_id() {
        return adpos_id;
    }

    public String getExtra() {
        return extra;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public HashMap<String, Object> getUploadParams() {
        return uploadParams;
    }

    public AdObtainEntity getAdObtainEntity() {
        return adObtainEntity;
    }

    public AdLoadingResult getAdLoadingResult() {
        return adLoadingResult;
    }

    public void setAdLoadingResult(AdLoadingResult adLoadingResult) {
        this.adLoadingResult = adLoadingResult;
    }

    /**
     * Two string fields with plain accessors. The entity stores one of these through
     * setAdLoadingResult.
     */
    public static class AdLoadingResult {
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
