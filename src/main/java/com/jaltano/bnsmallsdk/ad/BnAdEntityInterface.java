package com.jaltano.bnsmallsdk.ad;

/**
 * Status codes for one ad's lifecycle. Values 1 to 5 and 7 are ignored by uploadShowAction, 6 records
 * an error, and any code above 20000 is recorded as an error.
 */
public interface BnAdEntityInterface {

    /**
     * 普通类型
     */
    int AD_NORMAL = 0;

    /**
     * 加载
     */
    int AD_LOAD = 1;

    /**
     * 失败
     */
    int AD_ERROR = 2;

    /**
     * 成功
     */
    int AD_LOAD_SUCCESS = 3;

    /**
     * 展示
     */
    int AD_SHOW = 4;


    /**
     * 完成
     */
    int AD_FINISH = 5;

    /**
     * 关闭
     */
    int AD_CLOSE = 6;

    /**
     * 奖励
     */
    int AD_REWARD = 7;

    /**
     * 跳过
     */
    int AD_SKIP = 8;

}
