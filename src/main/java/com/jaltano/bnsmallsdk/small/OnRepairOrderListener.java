package com.jaltano.bnsmallsdk.small;

import com.jaltano.bnsmallsdk.small.entity.BnRepairOrderEntity;

import java.util.List;

/**
 * Receives the result of repairing missed orders. data lists the orders that were missed.
 */
public interface OnRepairOrderListener {
    /**
     * 监听订单修复
     * code : 修复结果码
     * msg :发货消息
     * data : 漏单的信息
     * @param code
     * @param msg
     * @param data
     */
    void onRepair(int code, String msg, List<BnRepairOrderEntity> data);
}
