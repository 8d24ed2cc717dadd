/*
 * Plain result holder pairing a status code and message with repair order entities.
 */
package com.jaltano.bnsmallsdk.sdk;

import com.jaltano.bnsmallsdk.small.entity.BnRepairOrderEntity;

import java.util.List;

public class BnOrdersResult {
    public BnOrdersResult() {
    }

    public int code;

    public String msg;

    public List<BnRepairOrderEntity> datas;
}
