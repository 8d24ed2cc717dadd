/*
 * Pairs an app id with its login token for the JSON cache list.
 */
package com.jaltano.bnsmallsdk.shopping;

/**
 * description：登录缓存实体类
 */
public class BnLoginCacheEntity {
    public String appId;
    public String token;
}
