/*
 * Holds one string key and sixteen int codes between 20000 and 20042 that other code can share;
 * the interface declares no methods.
 */
package com.jaltano.bnsmallsdk.ad.entity;

public interface AD_Constant {

    String ADCSJ_APPID = "adcsj_appid";

    int C20000 = 20000;

    int C20001 = 20001;

    int C20002 = 20002;

    int C20003 = 20003;

    int C20011 = 20011;

    int C20012 = 20012;

    int C20013 = 20013;

    int C20014 = 20014;

    int C20015 = 20015;

    int C20021 = 20021;

    int C20030 = 20030;

    int C20031 = 20031;

    int C20032 = 20032;

    int C20033 = 20033;

    int C20041 = 20041;

    int C20042 = 20042;
}
