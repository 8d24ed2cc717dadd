/*
 * Base for the load and show entities, which share a daily record. A subclass constructor assigns
 * adposId and adObtainV2Entity and then calls initDaily. After that, setErrorExtra and
 * setRewardExtra add string entries to the record's extra map.
 */
package com.jaltano.bnsmallsdk.ad.entity;

import android.text.TextUtils;

import java.util.HashMap;

public abstract class BaseAdEntity {

    protected AdObtainV2Entity adObtainV2Entity;
    protected String adposId;
    protected BnAdDailyV2Entity bnAdDailyV2Entity;

    /**
     * Always builds a new record, so a second call drops any extra entries written before it. With
     * a null adObtainV2Entity only adpos_id is set, and adunion, type and adunionad keep their
     * defaults.
     */
    protected void initDaily() {
        bnAdDailyV2Entity = new BnAdDailyV2Entity();
        bnAdDailyV2Entity.adpos_id = adposId;
        if (adObtainV2Entity != null) {
            bnAdDailyV2Entity.adunion = adObtainV2Entity.getAdunion_id();
            bnAdDailyV2Entity.type = adObtainV2Entity.getType();
            bnAdDailyV2Entity.adunionad = adObtainV2Entity.getAdunion_adid();
        }
    }

    public String getAdposId() {
        return adposId;
    }

    /**
     * Creates the record and its map on demand, so it works even before initDaily has run. A null
     * or empty msg is stored as "". For example, (5, null) stores code "5" and msg "". A repeated
     * call overwrites both keys.
     */
    public void setErrorExtra(int code, String msg) {
        if (bnAdDailyV2Entity == null) {
            initDaily();
        }
        if (bnAdDailyV2Entity.extra == null) {
            bnAdDailyV2Entity.extra = new HashMap<>();
        }
        if (TextUtils.isEmpty(msg)) {
            msg = "";
        }
        bnAdDailyV2Entity.extra.put("code", String.valueOf(code));
        bnAdDailyV2Entity.extra.put("msg", msg);
    }

    /**
     * Shares the same map with setErrorExtra, so the keys from both calls build up together. For
     * example, (true, 10, null) stores verify "1", namd "" and amount "10".
     */
    public void setRewardExtra(boolean verifyResult, int amount, String name) {
        if (bnAdDailyV2Entity == null) {
            initDaily();
        }
        if (bnAdDailyV2Entity.extra == null) {
            bnAdDailyV2Entity.extra = new HashMap<>();
        }
        String verify = verifyResult ? "1" : "0";
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        bnAdDailyV2Entity.extra.put("verify", verify);
        bnAdDailyV2Entity.extra.put("namd", name);
        bnAdDailyV2Entity.extra.put("amount", String.valueOf(amount));
    }

    public BnAdDailyV2Entity getAdDaily() {
        return bnAdDailyV2Entity;
    }

    public AdObtainV2Entity getAdObtainV2Entity() {
        return adObtainV2Entity;
    }
}
