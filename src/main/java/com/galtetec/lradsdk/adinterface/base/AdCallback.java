package com.galtetec.lradsdk.adinterface.base;

import org.json.JSONObject;

/**
 * 广告回调: 200 加载成功, -1 失败, 201 关闭, 202 点击, 203 展示, 204 奖励, 205 开始播放, 206 播放结束, 207 即将展示.
 */
public interface AdCallback {
    /**
     * One show can produce several calls, one per event code listed above.
     */
    void callback(int code, JSONObject msg);
}
