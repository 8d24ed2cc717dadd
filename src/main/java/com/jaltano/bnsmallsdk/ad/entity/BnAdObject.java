/*
 * A marker type for objects that belong to one ad platform.
 */
package com.jaltano.bnsmallsdk.ad.entity;

/**
 * 广告对象
 */
public interface BnAdObject {

    int type = 0;
}
