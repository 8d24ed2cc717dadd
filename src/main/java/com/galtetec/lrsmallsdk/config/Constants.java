/*
 * Holds shared constants: ad event codes numbered 0 to 6, two plain string values, size-unit codes
 * 1 to 3, and string keys for server, role and account fields.
 */
package com.galtetec.lrsmallsdk.config;

public class Constants {

    //过场广告事件
    public static final int AD_EVENT_ERROR = 0;
    /**
     * Event codes count up by one from AD_EVENT_ERROR at 0, so 0 is the error event and not a
     * neutral default.
     */
    public static final int AD_EVENT_START = 1;
    public static final int AD_EVENT_FINISH = 2;
    public static final int AD_EVENT_CLICK = 3;
    public static final int AD_EVENT_ENCOURAGE = 4;
    public static final int AD_EVENT_LOAD = 5;
    public static final int AD_EVENT_SKIP = 6;

    public static final String CENTER = "center";
    public static final String NONE = "none";

    //2：dp，3：百分比,最终都是px展示
    public static final int UNIT_PX = 1;
    public static final  int UNIT_DP = 2;
    public static final  int UNIT_PER = 3;


    /**
     * Most keys are snake_case, but LEVEL_TIME and UNION_NAME map to camelCase strings, so lookups
     * must use these exact values.
     */
    public static final String SERVER_ID = "server_id";
    public static final String SERVER_NAME = "server_name";
    public static final String ROLE_ID = "role_id";
    public static final String ROLE_NAME = "role_name";
    public static final String ROLE_LEVEL = "role_level";
    public static final String VIP_LV = "vip_lv";
    public static final String BALANCE = "balance";
    public static final String CREATE_TIME = "create_time";
    public static final String LEVEL_TIME = "levelTime";
    public static final String START = "start";
    public static final String END = "end";
    public static final String UNION_NAME = "unionName";
}
