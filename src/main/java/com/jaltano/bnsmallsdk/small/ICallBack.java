/*
 * A single-method interface, so a game may pass it as a lambda.
 */
package com.jaltano.bnsmallsdk.small;

import org.json.JSONObject;

/**
 * SDK对游戏的通用回调：code为结果码（1成功，0失败，其他值见各接口），data为结果数据，可能为null。
 */
public interface ICallBack {
    void result(int code, JSONObject data);
}
