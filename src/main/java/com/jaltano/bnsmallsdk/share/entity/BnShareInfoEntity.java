/*
 * Read-only holder for server share content: title, description, image address and jump address.
 * It has getters only, and no setters.
 */
package com.jaltano.bnsmallsdk.share.entity;

/**
 * 服务器返回的分享内容
 */
public class BnShareInfoEntity {

    private String title;//标题
    private String describe;//描述
    private String img_url;//图片地址
    private String jump_url;//跳转地址

    public String getTitle() {
        return title;
    }

    public String getDescribe() {
        return describe;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getJump_url() {
        return jump_url;
    }
}
