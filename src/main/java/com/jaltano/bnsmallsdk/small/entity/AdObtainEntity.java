/*
 * Serializable holder for one ad slot's type, union id and slot id. With no setters or
 * constructor, its values can only arrive through reflection, such as JSON mapping, or Java
 * deserialization.
 */
package com.jaltano.bnsmallsdk.small.entity;

import java.io.Serializable;

/**
 * 广告位数据（v1接口）
 */
public class AdObtainEntity implements Serializable {

    /**
     * type ：类型
     */
    private int type;

    /**
     * adunion_id ：广告联盟
     */
    private int adunion_id;

    /**
     * adunion_adid ：广告位id
     */
    private String adunion_adid;

    public int getType() {
        return type;
    }

    public int getAdunion_id() {
        return adunion_id;
    }

    public String getAdunion_adid() {
        return adunion_adid;
    }
}
