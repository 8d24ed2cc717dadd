package com.jaltano.bnsmallsdk.ad.statistics;

/**
 * Data of one reported action; ttRegister carries the Toutiao sign-up type and result.
 */
public class StatisticsAdEntity {

    public TTRegister ttRegister;

    public static class TTRegister {
        public String type;
        /**
         * false when never set, so an unfilled entry reads as a failed sign-up.
         */
        public boolean isSuccess;
    }
}
