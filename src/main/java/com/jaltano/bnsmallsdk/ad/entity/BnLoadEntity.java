/*
 * The entity for a load request. It fixes the position and source at construction and receives the
 * loaded platform object later through setBnAdObject.
 */
package com.jaltano.bnsmallsdk.ad.entity;

import java.util.HashMap;
import java.util.Map;

public class BnLoadEntity extends BaseAdEntity {

    public Object adObject;
    private Map<String, Object> params = new HashMap<>();

    public BnLoadEntity(String adposId, AdObtainV2Entity adObtainV2Entity,Map<String, Object> params) {
        this.adposId = adposId;
        this.adObtainV2Entity = adObtainV2Entity;
        // This replaces the field initializer's map, so getParams returns null when null is
        // passed.
        this.params = params;
        initDaily();
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setBnAdObject(Object adObject) {
        this.adObject = adObject;
    }
}
