package com.jaltano.bnsmallsdk.shopping;

/**
 * description：打开商城结果回调
 */

public interface OnOpenShopListener {

    /**
     * 登录结果回调
     *
     * @param token token
     */
    void onLogin(String token);

    /**
     * 关闭结果回调
     */
    void onClose();

    /**
     * 错误
     *
     * @param msg 错误原因
     */
    void onError(String msg);
}
