/*
 * The entity for a show request. Unlike BnLoadEntity, the ad object is fixed at construction and
 * has no setter.
 */
package com.jaltano.bnsmallsdk.ad.entity;

import java.util.HashMap;
import java.util.Map;

public class BnShowEntity extends BaseAdEntity {

    private Map<String, Object> params = new HashMap<>();
    private Object adObject;

    /**
     * initDaily runs last, because it reads the adposId and adObtainV2Entity that were assigned
     * just before.
     */
    public BnShowEntity(String adposId, AdObtainV2Entity adObtainV2Entity,Map<String, Object> params,Object adObject) {
        this.adposId = adposId;
        this.adObtainV2Entity = adObtainV2Entity;
        this.params = params;
        this.adObject = adObject;
        initDaily();
    }

    public Object getAdObject() {
        return adObject;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
