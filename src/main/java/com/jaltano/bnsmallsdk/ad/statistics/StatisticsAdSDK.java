/*
 * Contract for a channel's ad-statistics reporter. Setup goes through create and init with a
 * Context. Then come reports of login, logout, registration, game start and exit, home entry and
 * role changes.
 */
package com.jaltano.bnsmallsdk.ad.statistics;

import android.content.Context;

/**
 * 渠道广告统计：初始化、账号与角色行为上报
 */
public interface StatisticsAdSDK {
    void create(Context context);

    void init(Context context);

    void logout(boolean result);

    void login(String userId, boolean result);

    void register(StatisticsAdEntity statisticsAdEntity);

    void startGame(Context context);

    void exitGame(Context context);

    void enterHome();

    void createRole(StatisticsAdEntity statisticsAdEntity);

    void updateRole(StatisticsAdEntity statisticsAdEntity);
}
