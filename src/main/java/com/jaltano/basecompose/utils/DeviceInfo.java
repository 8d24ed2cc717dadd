/*
 * Plain holder of device fields; os starts as "android" and the others start null.
 */
package com.jaltano.basecompose.utils;

public class DeviceInfo {

    public String os = "android";      // 设备系统名
    public String device_id;            // 唯一ID
    public String imei;

}
