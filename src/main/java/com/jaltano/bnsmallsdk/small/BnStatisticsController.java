package com.jaltano.bnsmallsdk.small;

import com.jaltano.bnsmallsdk.ad.statistics.BnStatisticsAdSDK;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;

import java.util.HashMap;

/**
 * 统计相关的基础处理
 */
public class BnStatisticsController {

    /**
     * Read and written through synchronized accessors; volatile also makes a direct read see the
     * latest value.
     */
    private volatile boolean isBackground = false;

    /**
     * Starts at 0; subclasses set it.
     */
    protected int sdkType = 0;

    public void uploadGame(HashMap<String, Object> params){
    }

    /**
     * 游戏退至后台的处理
     */
    public void goAppToHome() {
        StatisticsSdk.getInstance().durEnd();
        StatisticsSdk.getInstance().leaveEnd();
    }

    /**
     * 游戏回到前台的处理
     */
    public void backAppFromHome() {
        StatisticsSdk.getInstance().durStart();
    }

    public synchronized void setBackground(boolean isBackground) {
        this.isBackground = isBackground;
    }

    public synchronized boolean isBackground() {
        return isBackground;
    }

    public void exit() {
        // 结束时长统计并上报退出
        StatisticsSdk.getInstance().durEnd();
        // Uses the context stored by init, so exit reporting depends on init having run.
        BnStatisticsAdSDK.getInstance().exitGame(BnSmallManager.getInstance().getContext());
    }

    public void onDestroy() {
        StatisticsSdk.getInstance().durEnd();
    }

}
