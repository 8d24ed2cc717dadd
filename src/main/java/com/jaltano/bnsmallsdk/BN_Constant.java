/*
 * Holds shared key names and status codes: the String constants are short key names, and the int
 * constants are status codes grouped by feature (ads, app, download, payment, shop, init).
 * Interface fields are implicitly public static final, so any class that implements this interface
 * reads them without qualification.
 */
package com.jaltano.bnsmallsdk;

public interface BN_Constant {

    String TYPE = "type";
    String CODE = "code";
    String MESSAGE = "msg";
    String DATE = "data";
    String CONTENT = "content";
    String EVENT = "event";
    String TIME = "time";
    String SUB_INFO = "sub_info";
    String ISPAD = "is_pad";
    String EXTRA = "extra";

    //广告
    String AD_FC_FLOAT = "float";
    String AD_FUNCTION = "ad_function";
    String FLOAT = "float";
    String LOCATION = "location";
    String SHOWTIME = "showTime";
    String CLOSABLE = "closable";
    String LIMITTIME = "limitTime";
    String OFFSET_X = "offsetX";
    String OFFSET_Y = "offsetY";
    String WIDTH = "width";
    String HEIGHT = "height";
    String ADPOS_ID = "adpos_id";
    String AD_TYPE = "ad_type";
    /**
     * Ad codes run 0 to 7 with no gaps, but the same numbers recur in other groups (AD_ERROR,
     * CODE_ERROR and DL_ERROR are all 0), so a code only has meaning together with the source it
     * came from.
     */
    int AD_ERROR = 0;
    int AD_SHOW = 1;
    int AD_CLOSE = 2;
    int AD_CLICK = 3;
    int AD_ENCOURAGE = 4;
    int AD_LOAD = 5;
    int AD_ENCOURAGE_ERROR = 6;
    int AD_SKIP = 7;
    String INFOFLOW = "info_flow";
    String INTERVAL = "interval";
    String AD_ID = "ad_id";

    int CODE_ERROR = 0;
    int CODE_SUCCESS = 1;
    int GET_GAME_ERROR = 0;
    int GET_GAME_SUCCESS = 1;
    int SAVE_GAME_ERROR = 0;
    int SAVE_GAME_SUCCESS = 1;
    int QUERY_SUB_ERROR = 0;
    int QUERY_SUB_SUCCESS = 1;
    int EXIT_SUCCESS = 1;

    //app
    String RID = "rid";
    String RL = "rl";
    String APPID = "app_id";
    String EAPPID = "eapp_id";
    String GAME_UID = "game_uid";
    String RN = "rn";
    String VERSION = "version";
    String URL = "url";

    //下载
    String DL_MAX_SIZE = "max_size";
    String DL_PROGRESS = "progress";
    String DL_TYPE = "dl_type";
    int DL_ERROR = 0;
    int DL_START = 1;
    int DL_ING = 2;
    int DL_FINISH = 3;
    int IS_FINISH = 4;
    int IS_ERROR = 5;

    //支付
    String OFFLINE_TIME = "offline_time";
    String PAY_BN_OID = "pay_bn_oid";
    String PAY_PID = "pay_pid";
    String PAY_CP_OID = "pay_cp_oid";
    /**
     * Payment codes break the 0-error/1-success pattern of the block above: PAY_ERROR is 1, the
     * same value as CODE_SUCCESS. The values 1, 2, 4, 8 and 10 are distinct from one another.
     */
    int PAY_ERROR = 1;
    int PAY_SUCCESS = 2;
    int PAY_CANCEL = 4;
    int PAY_UNKNOW = 8;
    int PAY_FINISH = 10;
    String STATE = "state";
    String GAME_VERSION = "gameVersion";
    String STRENGTH = "strength";

    /**
     * A nested interface's fields are implicitly public static final too, and are reached as
     * PAY.AMOUNT.
     */
    interface PAY {
        String AMOUNT = "amount";
        String PRODUCT_NAME = "product_name";
    }

    /**
     * A class nested in an interface is implicitly public static, but its fields need the explicit
     * modifiers given here to be constants.
     */
    class PRODUCT {
        public static final String CP_PRODUCT_ID = "cp_pid";
        public static final String GOOGLE_PRODUCT_ID = "ga_pid";
        public static final String PRICE = "price";
    }

    int SHOP_LOGIN = 0;
    int SHOP_COLOSE = 1;
    int SHOP_ERROR = 2;
    String MONEY = "money";
    int ORDER_SUCCESS = 1;
    int ORDER_EMPTY = 2;
    int BUY_ERROR = 0;
    int BUY_SUCCESS = 1;
    int BUY_CANCEL = 2;
    int INIT_ERROR = 0;
    int INIT_SUCCESS = 1;
    String UID = "uid";
}
