/*
 * Holds the shared names and values the SDK passes between its parts: map and JSON keys for log
 * upload, payment, ad layout and device data; relative names for saved files; Android request
 * codes; status and ad-event codes; and server endpoints. Most members are public static final, so
 * their string and int values are compile-time constants copied into every class that reads them,
 * and changing one needs those classes rebuilt. The endpoint fields are plain static fields
 * instead, built by string concatenation once, when this class initializes.
 */
package com.jaltano.bnsmallsdk.small;

public class Constant {
    //日志上传参数
    public static final String UPLOAD_TYPE = "type";
    public static final String UPLOAD_ADUNIONAD = "adunionad";
    public static final String UPLOAD_ADUNION = "adunion";
    public static final String UPLOAD_EXTRA = "extra";
    public static final String UPLOAD_AD = "ad";
    public static final String UPLOAD_SHARESUCC = "sharesucc";
    public static final String UPLOAD_SHAREREQ = "sharereq";
    public static final String UPLOAD_EVENT = "event";
    public static final String UPLOAD_DUR = "dur";
    public static final String UPLOAD_REQ_TIME = "req_time";
    public static final String ADUNION_ID = "adunion_id";
    public static final String CODE_ID = "code_id";
    public static final String UPLOAD_REPORT_TIME = "report_time";
    /**
     * UPLOAD_AD_TYPE_MOVE and UPLOAD_AD_TYPE_SPLASH are int codes 1 and 2, separate from the
     * string keys above, so a new ad type needs a value other than these two.
     */
    public static final int UPLOAD_AD_TYPE_MOVE = 1;
    public static final int UPLOAD_AD_TYPE_SPLASH = 2;

    //bnfloat包save文件参数
    public static final String FILENAME_JALTANO = "richeer";
    /**
     * Begins with a slash, unlike the other file names, so it is meant to be appended to a base
     * path such as FILENAME_JALTANO.
     */
    public static final String FILENAME_AD = "/Ad";
    public static final String ADUNION_ADID = "adunion_adid";
    public static final String AD_DATA = "ad_data";
    public static final String REWARD_AD_DATA = "reward_ad_data";
    /**
     * These file paths are relative and start with the same prefix as FILENAME_JALTANO. Renaming
     * that prefix does not update them.
     */
    public static final String FILENAME_USER = "richeer/user";
    public static final String AD_TYPE = "ad_type";
    public static final String AD_ID = "ad_id";
    /**
     * Both paths sit under FILENAME_JALTANO plus FILENAME_AD: "richeer" + "/Ad" gives
     * "richeer/Ad", the parent of these two, so the three constants must change together.
     */
    public static final String FILENAME_AD_REWARD = "richeer/Ad/reward";
    public static final String FILENAME_AD_BNFLOAT = "richeer/Ad/bnfloat";
    public static final String LEAVE_TIME = "leave_time";
    public static final String FILENAME_SYNCACHE = "richeer/syncache";
    public static final String IMEI = "imei";
    public static final String UID = "uid";
    public static final String CODE = "code";
    public static final String ERR = "err";
    public static final String FILENAME_DAILY = "richeer/daily";
    /**
     * FILENAME_TOUTIAOAD and the names from FILENAME_UPDATE onward carry no directory prefix,
     * unlike the richeer paths above.
     */
    public static final String FILENAME_TOUTIAOAD = "toutiaoAd";
    public static final String LIMITTIME = "limitTime";
    public static final String PACKGENAME = "packgeName";
    public static final String UNIT_ID = "unit_id";
    /**
     * Pairs with CODE_ERROR (0) further down; a code is checked against these two values.
     */
    public static final int CODE_SUCCESS = 1;

    public static final String FILENAME_UPDATE = "update";
    public static final String FILENAME_LOG = "log";
    public static final String FILENAME_USERINFO = "userinfo";
    /**
     * Same value as FILENAME_USERINFO, so the file name and the key are equal strings.
     */
    public static final String USERINFO = "userinfo";
    public static final String GOLD = "gold";
    public static final String LIFEID = "lifeid";
    public static final String FILENAME_LOGIN = "login";
    public static final String RID = "rid";
    //bnfloat 悬浮框布局信息
    public static final String NAME = "name";
    public static final String ICON = "icon";
    public static final String ID = "id";
    public static final String COVER = "cover";
    public static final String SKIP = "skip";
    public static final String SHOWTIME = "showTime";
    public static final String VIDEO = "video";
    public static final String VIEW = "view";
    public static final String REWARD = "reward";
    public static final String PLAY_TIMES = "play_times";
    public static final String TEXT = "text";
    /**
     * Same value as UPLOAD_TYPE, and EXTRA, DUR, USER_ID and TIME match UPLOAD_EXTRA, UPLOAD_DUR,
     * DB_UID and DB_TIME, so each such pair addresses one entry in any map or JSON object where
     * both are used.
     */
    public static final String TYPE = "type";

    public static final String CLICK = "click";
    public static final String LOAD = "load";
    public static final String RL = "rl";
    public static final String RN = "rn";
    //adposid
    public static final String ADPOS_ID = "adpos_id";

    //飞屏web支付关键参数
    public static final String PRODUCT_ID = "commodity_id";
    public static final String SERVER_ID = "server";
    public static final String ORDER_SN = "order_sn";
    public static final String CP_ORDER_ID = "cp_trade_sn";
    public static final String U_ORDER_INFO = "u_order_info";
    public static final String USER_ID = "user_id";
    public static final String AND_ID = "and_id";
    public static final String APP_ID = "app_id";
    public static final String EAPP_ID = "eapp_id";
    public static final String CONTENT = "content";
    public static final String STATE = "state";
    public static final String PLACEMENT_ID = "placement_id";
    public static final String PRODUCT_NAME="commodity";
    public static final String ROLE_ID="role_id";
    public static final String ROLE_NAME="role_name";
    /**
     * In this group the constant names differ from the values sent: PRODUCT_ID writes
     * commodity_id, PRODUCT_NAME writes commodity and AMOUNT writes money, so match server fields
     * by value, not by name.
     */
    public static final String AMOUNT="money";
    public static final String AppID="AppID";
    public static final String TIME="time";
    public static final String AppName = "AppName";
    public static final String NOTIFY_URL="notify_url";
    public static final String PAY_TYPE = "pay_type";
    public static final String WEIXIN = "weixin";
    public static final String PLATFORM="platform";
    public static final String MSG="msg";
    public static final String SIGN="sign";
    public static final String WFTMINI="wftmini";
    public static final String EXTRA = "extra";
    public static final String COLOSE_WEB="pclose"; // 关闭webview
    public static final String COPY_WEB="copy"; // 复制到剪切板
    public static final String FLY_WEB = "fly"; // 关闭当前页面到登录页面
    /**
     * Equal to FILENAME_LOGIN, so a file name and a web action share this string.
     */
    public static final String LOGIN = "login"; // 登录
    public static final String CHGPWD_WEB = "chgpwd"; // 修改密码成功
    public static final String GO_WEB ="go"; // 跳转第三方
    /**
     * Shop results are 0, 1 and 2; the three values must stay distinct for a receiver to tell
     * login, close and error apart.
     */
    public static final int SHOP_LOGIN = 0;
    public static final int SHOP_COLOSE = 1;
    public static final int SHOP_ERROR = 2;

    //用户及设备信息
    public static final String ID_CARD = "id_card";
    public static final String TEL = "tel";
    /**
     * The wire keys differ from the names here: CHANNEL writes ld and DN writes model.
     */
    public static final String CHANNEL = "ld";
    public static final String DN = "model";
    public static final String OS = "os";
    public static final String OSV = "osv";
    public static final String SKDV = "sdkv";
    public static final String GV = "gv";
    public static final String USERAGENT = "ua";


    //Android权限相关
    public static final int INSTALL_REQUEST = 50;   // 安装cp包
    /**
     * Request codes in this group are 50, 417, 51, 52 and 53, all different; a new one should
     * avoid these values so results can be told apart by code.
     */
    public static final int INSTALL_CP_REQUEST = 417;   // 安装cp包
    public static final int INTENT_WX = 51; // 跳转微信授权登录相关
    public static final int INTENT_PHOTO = 52;
    public static final int INTENT_OUT = 53; // 打开外部浏览器


    // 支付页面
    public static final String DATE = "data";

    //http 链接
    public static String URL_HTTP_BASE = "https://api.example";
    public static String URL_LOG_HTTP_BASE = "https://log.example";
    /**
     * Each endpoint is concatenated from its base once at class initialization, so reassigning
     * URL_HTTP_BASE or URL_LOG_HTTP_BASE later leaves these already-built strings unchanged;
     * update the endpoint fields themselves instead.
     */
    public static String URL_INIT = URL_HTTP_BASE + "/v1/initial";  //初始化接口
    public static String URL_REAL_NAME = URL_HTTP_BASE + "/v1/user/real-name-verification"; //实名认证
    public static String URL_AD = URL_HTTP_BASE + "/v1/ads/obtain"; //广告请求
    public static String URL_AD_V2 = URL_HTTP_BASE + "/v1/ads/obtain-v2"; //广告请求
    public static String URL_SAVE_SERIALIZE = URL_HTTP_BASE + "/v1/date-persistence"; //存储自定义
    /**
     * Resolves to the same address as URL_SAVE_SERIALIZE.
     */
    public static String URL_GET_SERIALIZE = URL_HTTP_BASE + "/v1/date-persistence";//拉去自定义
    public static String URL_GET_SERVICETIME = URL_HTTP_BASE + "/v1/service-time";//拉去远程服务器时间
    public static String URL_SHARE = URL_HTTP_BASE + "/v1/share/info"; //分享配置
    public static String URL_PRODUCT_LIST = URL_HTTP_BASE + "/v1/get-currency"; //游戏貨幣/商品配置列表
    public static String URL_USER_RECORD = URL_HTTP_BASE + "/v1/renew/user-record";//用戶歷史運營數據
    public static String URL_ORDER = URL_HTTP_BASE + "/v1/unified-order"; //下订单
    public static String URL_SEND_PRODUCT = URL_HTTP_BASE + "/v1/notify-order"; //订单发货
    public static String URL_QUERY_ORDER = URL_HTTP_BASE + "/v1/push-olog-v2"; //订单查询
    /**
     * Log endpoints use URL_LOG_HTTP_BASE rather than URL_HTTP_BASE, so the two groups can point
     * at different hosts.
     */
    public static String URL_LOG_AD = URL_LOG_HTTP_BASE + "/v1/log/ad"; //广告日志上传
    public static String URL_LOG_COMMON = URL_LOG_HTTP_BASE + "/v1/log/common";

    /**
     * Non-final, so it can be reassigned at runtime. URL_HTTP_GOLD holds a full URL.
     */
    public static String URL_HTTP_DAILY_BASE = "https://stats.example"; //日志上传地址
    public static String URL_HTTP_GOLD = "https://pay.example/v1/act-user/gold";

    public static final String BNSYCVERSION="bnsycVERSION";

    /**
     * Held as a string rather than a class reference, so this file compiles without that class
     * present.
     */
    public static final String CHANNEL_CLASS_NAME = "com.jaltano.channel.ChannelSdkManager";

    public static final String INTERCEPT = "f23ed13e";
    public static final int CP_SUCCESS = 1;
    public static final int CP_CHILD = 2;
    /**
     * Error codes CP_ERROR, CODE_ERROR, VN_ERROR and AD_ERROR are all 0, success codes are 1, and
     * CP_CHILD and VN_CLOSE are both 2, so compare a result only against the constants of its own
     * family.
     */
    public static final int CP_ERROR = 0;
    public static final int CODE_ERROR = 0;
    public static final int VN_ERROR = 0;
    public static final int AD_ERROR = 0;
    public static final int VN_SUCCESS = 1;
    public static final int VN_CLOSE = 2;
    //穿山甲
    public static final int BN_AD_CHANNEL_CSJ = 1; //唐山甲ID
    public static final int BN_AD_CHANNEL_GDT = 2; //广点通ID
    public static final int BN_AD_CHANNEL_BN = 3;
    public static final int BN_AD_CHANNEL_FACEBOOK = 4; // FACEBOOK
    /**
     * Ad channel ids run from 1 to 5 without gaps; a new channel needs a value outside that range.
     */
    public static final int BN_AD_CHANNEL_GOOGLE = 5; // GOOGLE
    /**
     * Fields of a nested interface are implicitly public static final; NO_CHANNEL is -2, apart
     * from the 0 and 1 init results.
     */
    public interface Channel{
        int C_INIT_ERROR = 0;
        int C_INIT_SUCCESS = 1;
        int NO_CHANNEL = -2;
    }
    /**
     * Ad event codes run 1 to 6; they overlap numerically with the channel ids above, so the two
     * must not be mixed in one field.
     */
    public static final int AD_START = 1;   // 广告开始
    public static final int AD_FINISH = 2;  // 广告结束
    public static final int AD_CLICK = 3;   // 广告点击
    public static final int AD_ENCOURAGE = 4; // 广告激励
    public static final int AD_LOAD = 5;    // 广告加载
    public static final int AD_SKIP = 6;    // 广告SKIP

    //其他
    public static final String HTTP = "http";   // http
    public static final String HTTPS = "https"; //https
    public static final String OAID = "oaid";   // oaid
    public static final String DEVICE_ID = "device_id"; // device_id
    public static final String DB_ORDER_ID = "order_id";    //数据库存订单id
    public static final String DB_PRODUCT_ID = "product_id";    // 支付商品id
    public static final String DB_UID = "user_id";  // uid
    public static final String DB_TIME = "time";    // 创建时间
    public static final String DB_ORDER_STATE = "order_state";  // 订单状态
    public static final String N_PRODUCT_ID = "productId";  //验签用
    public static final String N_ORDER_ID = "orderId";  //验签用
    public static final String N_PACKAGE_NAME = "packageName";  //验签用
    public static final String N_TOKEN = "token";   //验签用
    public static final String ST = "st";
    public static final String REQ = "req";

    /**
     * Config paths are relative; the first two share the bnsdk/config folder, while the permission
     * file sits under yhsdk/config.
     */
    public static final String PATH_bn_config = "bnsdk/config/bn_config.json";
    public static final String PATH_app_log_config = "bnsdk/config/app_log_config.json";
    public static final String PATH_permission_config = "yhsdk/config/permission_config.json";
    /**
     * Upload error codes 11 and 12 lie outside the 0 to 2 status values above.
     */
    public static final int BNQD_UPLOAD_ERROR_LOGIC = 11; //半游戏上传日志丢给游戏组件处理
    public static final int BNQD_UPLOAD_ERROR_HTTP = 12; //半游戏上传日志丢错误，丢给游戏组件二次上报

    public static final String BN_BUNDLE = "bn_bundle"; //接收下发数据bundle
    public static final String BN_ORIENTATION = "orientation"; //屏幕方向
    public static final String BN_KEY_NAMD = "namd";    //sdk内的游戏上传数据的key值
    public static final String BN_KEY_VERIFY = "verify";    //sdk内游戏数据的验签key值
    public static final String BN_KEY_AMOUNT = "amount";    //sdk内游戏数据的验签内的金额key值
    public static final String BN_FILE_KEY_ISSIGNUP = "isSignUp";//sdk标识是否调用过登录
    /**
     * These are key names to look up, not the values themselves; the ids, switches and secret are
     * read under these keys.
     */
    public static final String MF_APPID = "LR_SMALL_APP_ID";  //appid写入mainfest的key值
    public static final String MF_JH_CHANNEL = "LR_CHANNEL";  //渠道id写入mainfest的key值
    public static final String BN_SWITCH_CSJ_SDK = "BN_SWITCH_CSJ_SDK";   // 穿山甲开关
    public static final String BN_SWITCH_FACEBOOK_SDK = "BN_SWITCH_FACEBOOK_SDK";   // Facebook开关
    public static final String BN_SWITCH_GDT_SDK = "BN_SWITCH_GDT_SDK";   //GDT开关
    public static final String BN_SMALL_UID = "small_uid";   //ibn的uid
    public static final String BN_SMALL_UID_KEYS = "LR_SMALL_UID_KEYS";   //ibn的uid的keys
    public static final String BN_SMALL_UID_SIGN = "LR_SMALL_UID_SIGN";   //ibn的uid的工会id
    public static final String BN_SMALL_BUGLY_ID = "LR_SMALL_BUGLY_ID";   //ibn的Bugly的id
    public static final String BN_SMALL_SECRET = "LR_SMALL_SECRET";   //ibn的加解密签名那秘钥
    public static final String BN_SWITCH_GOOGLE_SDK = "BN_SWITCH_GOOGLE_SDK";   //谷歌广告开关
    public static final String IS_TOU_TIAO_SDK = "BN_IS_TOU_TIAO_SDK";
    public static final String IS_XIAO_MI_SDK = "BN_IS_XIAO_MI_SDK";
    public static final String IS_GDT_SDK = "BN_IS_GDT_SDK";
    public static final String BN_SMALL_LOG_LEVEL = "LR_SMALL_LOG_LEVEL";   //bn_config 配置文件的日志等级

    /**
     * Strengths are ordered 1, 127 and 255, weak to strong, all within 1 to 255.
     */
    public static final int VIBRATE_WEAK = 1;   //震动的微弱
    public static final int VIBRATE_JUST = 127;   //震动的中等
    public static final int VIBRATE_STRONG = 255;   //震动的强烈

    public static final String SA_GR = "sa_gr";
    /**
     * Same value as UPLOAD_DUR.
     */
    public static final String DUR = "dur";
}
