/*
 * Builds the JSON payloads passed to AdCallback, so every result carries the same six keys and an
 * error adds msg on top.
 */
package com.galtetec.lradsdk.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告回调数据的组装, 在广告 SDK 回调中调用, 不抛异常.
 */
public class LrAdApi {

    /**
     * Keys are code_id, network_placement_id, adsource_id, ad_type, network_firm_id and extra;
     * extra holds the raw extJsonStr string, not parsed JSON.
     */
    public static JSONObject makeResultJsonObj(String codeId, String networkPlacementId, String adsourceId,
                                               String adType, int networkFirmId, String extJsonStr) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code_id", codeId);
            obj.put("network_placement_id", networkPlacementId);
            obj.put("adsource_id", adsourceId);
            obj.put("ad_type", adType);
            obj.put("network_firm_id", networkFirmId);
            obj.put("extra", extJsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static JSONObject makeErrorJsonObj(String codeId, String networkPlacementId, String adsourceId,
                                              String adType, int networkFirmId, String extJsonStr, String errorMsg) {
        // Starts from the result object, so an error payload has the same keys as a success one
        // plus msg.
        JSONObject obj = makeResultJsonObj(codeId, networkPlacementId, adsourceId, adType, networkFirmId, extJsonStr);
        try {
            obj.put("msg", errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
