/*
 * Holds the result of the initialization call as a plain bean: app ids and keys for ad and share
 * services, a connection mode, the server time, and two nested objects for update and real-name
 * data. Every top-level field and every Update field is a String, so callers convert times and
 * flags themselves; only RealName uses ints. Nothing is validated or defaulted, so String fields
 * and nested objects read null until a setter runs. The nested classes are static, so they can be
 * created without an enclosing instance and filled on their own.
 */
package com.jaltano.bnsmallsdk.small.entity;

/**
 * 初始化接口的返回数据
 */
public class InitEntity {

    private String adcsj_appid;//穿山甲
    private String adgdt_appid;//广点通
    private String adfb_appid;//facebook appid
    private String qqshare_appid;//qq分享appid
    private String qqshare_appkey;//qq分享appkey
    private String wxshare_appid;//微信分享appid
    private String wxshare_appkey;//微信分享appkey
    private String con_mode;
    /**
     * The server time is kept as text exactly as received; no parsing or unit is applied here.
     */
    private String time;//服务器时间
    /**
     * This is null until set, so callers reading update state need to check it before calling its
     * getters.
     */
    private Update update;//游戏更新内容
    private RealName real_name;//实名相关内容
    private String adgg_appid;//广告appid
    private String fb_share_link;//facebook分享的连接

    public String getAdcsj_appid() {
        return adcsj_appid;
    }

    public void setAdcsj_appid(String adcsj_appid) {
        this.adcsj_appid = adcsj_appid;
    }

    public String getAdgdt_appid() {
        return adgdt_appid;
    }

    public void setAdgdt_appid(String adgdt_appid) {
        this.adgdt_appid = adgdt_appid;
    }

    public String getQqshare_appid() {
        return qqshare_appid;
    }

    public void setQqshare_appid(String qqshare_appid) {
        this.qqshare_appid = qqshare_appid;
    }

    public String getQqshare_appkey() {
        return qqshare_appkey;
    }

    public void setQqshare_appkey(String qqshare_appkey) {
        this.qqshare_appkey = qqshare_appkey;
    }

    public String getWxshare_appid() {
        return wxshare_appid;
    }

    public void setWxshare_appid(String wxshare_appid) {
        this.wxshare_appid = wxshare_appid;
    }

    public String getWxshare_appkey() {
        return wxshare_appkey;
    }

    public void setWxshare_appkey(String wxshare_appkey) {
        this.wxshare_appkey = wxshare_appkey;
    }

    public String getCon_mode() {
        return con_mode;
    }

    public void setCon_mode(String con_mode) {
        this.con_mode = con_mode;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Update getUpdate() {
        return update;
    }

    public void setUpdate(Update update) {
        this.update = update;
    }

    public RealName getReal_name() {
        return real_name;
    }

    public void setReal_name(RealName real_name) {
        this.real_name = real_name;
    }

    public String getAdfb_appid() {
        return adfb_appid;
    }

    public void setAdfb_appid(String adfb_appid) {
        this.adfb_appid = adfb_appid;
    }

    public String getAdgg_appid() {
        return adgg_appid;
    }

    public void setAdgg_appid(String adgg_appid) {
        this.adgg_appid = adgg_appid;
    }

    public String getFb_share_link() {
        return fb_share_link;
    }

    public void setFb_share_link(String fb_share_link) {
        this.fb_share_link = fb_share_link;
    }

    /**
     * Describes an available game update; the sample above its fields shows state and update_type
     * as numeric text and msg as the prompt text to show.
     */
    public static class Update {
        /**
         * state : 1
         * link : http://cdn.example/game.apk
         * update_type : 1
         * msg : 发现新版本，是否下载安装？
         */

        private String state;
        private String link;
        private String update_type;
        private String msg;

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        /**
         * Like state, update_type is a string, so comparisons must be string-based, for example
         * "1".equals(getUpdate_type()).
         */
        public String getUpdate_type() {
            return update_type;
        }

        public void setUpdate_type(String update_type) {
            this.update_type = update_type;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    /**
     * Real-name status is held as primitive ints, so a RealName that was never filled reads 0 for
     * every field, and an unset value cannot be told apart from an explicit 0.
     */
    public static class RealName {
        private int state;
        private int adult;
        private int is_realname;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getAdult() {
            return adult;
        }

        public void setAdult(int adult) {
            this.adult = adult;
        }

        public int getIs_realname() {
            return is_realname;
        }

        public void setIs_realname(int is_realname) {
            this.is_realname = is_realname;
        }
    }
}
