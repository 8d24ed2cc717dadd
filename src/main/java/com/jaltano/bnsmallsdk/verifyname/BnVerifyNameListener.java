package com.jaltano.bnsmallsdk.verifyname;

/**
 * Result 0 means the request failed, as passed through from BnVerifyNameModel.
 */
public interface BnVerifyNameListener {
    /**
     *
     * @param result
     * 1.实名认证成功 走防沉迷逻辑
     * 2.取消实名认证，退出游戏
     *
     */
    void result(int result, String message, BnVerifyNameEnitity data);
}
