package com.jaltano.bnsmallsdk.shopping;

/**
 * description：加金币结果回调
 */

public interface OnAddMoneyCallBack {

    /**
     * 加金币结果回调
     *
     * @param result 结果
     * @param msg    描述
     */
    void onResult(int result, String msg);
}
