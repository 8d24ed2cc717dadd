/*
 * Getter-only string holder; without a setter, only reflection can fill it.
 */
package com.jaltano.bnsmallsdk.small.entity;

/**
 * 服务器时间接口返回的数据，service_time为加密后的时间
 */
public class ServiceTimeEntity {

    private String service_time;

    public String getService_time() {
        return service_time;
    }
}
