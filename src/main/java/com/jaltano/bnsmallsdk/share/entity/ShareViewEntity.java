package com.jaltano.bnsmallsdk.share.entity;

/**
 * One entry of the share dialog: type 0 WeChat, 1 Moments, 2 QQ, 3 QZone.
 */
public class ShareViewEntity {
    public String name;
    /**
     * These numbers differ from the server share types "2" and "3" in OnShareLitsener.
     */
    public int type;
}
