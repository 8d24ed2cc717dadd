package com.jaltano.bnsmallsdk.ad.entity;

import java.io.Serializable;

/**
 * The server's bn_adinfo object of a BN ad; it travels inside AdObtainV2Entity in the intent to
 * BnRewardVideoActivity.
 */
public class BnVideoInfoEntity implements Serializable {

    /**
     * video_url ：视频地址（RC4 加密后 Base64，或明文地址）
     */
    private String video_url;

    /**
     * cover ：封面图
     */
    private String cover;

    /**
     * app_icon ：应用图标
     */
    private String app_icon;

    /**
     * app_title ：应用名称
     */
    private String app_title;

    /**
     * app_copywriting ：广告文案
     */
    private String app_copywriting;

    /**
     * jump_type ：跳转类型 "1","2","4"
     */
    private String jump_type;

    /**
     * jump_url ：跳转地址
     */
    private String jump_url;

    /**
     * package_name ：应用包名
     */
    private String package_name;

    /**
     * screen_pattern ："1" 横屏视频
     */
    private String screen_pattern;

    /**
     * Returned as received. Decoding is left to the caller.
     */
    public String getVideo_url() {
        return video_url;
    }

    public String getCover() {
        return cover;
    }

    public String getApp_icon() {
        return app_icon;
    }

    public String getApp_title() {
        return app_title;
    }

    public String getApp_copywriting() {
        return app_copywriting;
    }

    /**
     * A string, so compare with "1", "2" or "4", not as a number.
     */
    public String getJump_type() {
        return jump_type;
    }

    public String getJump_url() {
        return jump_url;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getScreen_pattern() {
        return screen_pattern;
    }
}
