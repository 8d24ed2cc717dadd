/*
 * A serializable record for one ad-source entry, filled only through its setters.
 * BaseAdEntity.initDaily and BnAdV2Entity.initDailyData read three of its values (adunion_id, type
 * and adunion_adid) and copy them into a BnAdDailyV2Entity. The other fields are read only through
 * their getters.
 */
package com.jaltano.bnsmallsdk.ad.entity;

import java.io.Serializable;

public class AdObtainV2Entity implements Serializable {

    /**
     * type ：类型
     */
    private int type;

    /**
     * Copied into BnAdDailyV2Entity.adunion by the daily-record builders; it stays 0 when no
     * setter has run.
     */
    private int adunion_id;

    /**
     * adunion_adid ：广告位id
     */
    private String adunion_adid;

    /**
     * price_attribute ：计价方式
     */
    private int price_attribute;

    /**
     * sort ：排序
     */
    private int sort;

    /**
     * May be null; the BN reward video and the float ad read it.
     */
    private BnVideoInfoEntity bn_adinfo;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAdunion_id() {
        return adunion_id;
    }

    public void setAdunion_id(int adunion_id) {
        this.adunion_id = adunion_id;
    }

    public String getAdunion_adid() {
        return adunion_adid;
    }

    public void setAdunion_adid(String adunion_adid) {
        this.adunion_adid = adunion_adid;
    }

    public int getPrice_attribute() {
        return price_attribute;
    }

    public void setPrice_attribute(int price_attribute) {
        this.price_attribute = price_attribute;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public BnVideoInfoEntity getBn_adinfo() {
        return bn_adinfo;
    }

    public void setBn_adinfo(BnVideoInfoEntity bn_adinfo) {
        this.bn_adinfo = bn_adinfo;
    }
}
