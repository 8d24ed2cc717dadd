/*
 * Holds package name and uid through setters only; with no getters, its values leave only through
 * reflection, such as JSON serialization.
 */
package com.jaltano.bnsmallsdk.small.entity;

/**
 * 本地缓存的用户信息（包名与uid），以JSON保存在SD卡中
 */
public class NativeUserEntity {

    private String packgeName;
    private String uid;

    public void setPackgeName(String packgeName) {
        this.packgeName = packgeName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
