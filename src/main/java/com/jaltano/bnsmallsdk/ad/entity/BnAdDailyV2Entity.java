/*
 * A record with public fields for one daily event. The builders fill its ids, and the extra
 * setters fill its map.
 */
package com.jaltano.bnsmallsdk.ad.entity;

import java.io.Serializable;
import java.util.Map;

public class BnAdDailyV2Entity implements Serializable {

    public int ad;
    public int adunion;
    public int type;
    public String adpos_id;
    public String adunionad;
    public String event;
    public Map<String, String> extra;
    public long reqTime;
}
