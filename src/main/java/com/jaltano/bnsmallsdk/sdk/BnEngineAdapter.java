/*
 * Bridges a game engine, which passes parameters as JSON strings, to the BnQdSDK singleton, and
 * reports results back through the BnEngineCallBack registered in initEngine. Each public sdk*
 * entry point parses its JSON and hands typed values to a private helper that makes the BnQdSDK
 * call. That helper's ICallBack adds the integer result code to the returned JSONObject under
 * "code" and forwards its string form to the matching callback method. Bad input, a missing
 * Activity where one is checked, or an exception while building the reply is usually reported by
 * passing null to that same method. initEngine must run first, because the stored Activity and
 * callback are shared state used by the later calls. The permission request, ad loading and
 * payment are posted to the main looper before reaching BnQdSDK.
 */
package com.jaltano.bnsmallsdk.sdk;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.small.OnRepairOrderListener;
import com.jaltano.bnsmallsdk.small.entity.BnRepairOrderEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton: one instance holds the single Activity and callback, so a second
 * initEngine replaces both for all later calls.
 */
public class BnEngineAdapter {

  /**
   * Created lazily by getInstance and null until its first call.
   */
  private static BnEngineAdapter bnEngineAdapter = null;
  /**
   * Set by initEngine and passed to the BnQdSDK calls that take an Activity; most helpers check it
   * for null before calling.
   */
  private Activity mActivity;
  /**
   * Receiver of every result. Each reply path checks it for null, so results that arrive while it
   * is unset are dropped.
   */
  private BnEngineCallBack bnEngineCallBack;

  /**
   * Double-checked lock: the outer test skips locking once the instance exists, and the inner test
   * stops two threads that both saw null from each creating one.
   */
  public static BnEngineAdapter getInstance() {
    if (bnEngineAdapter == null) {
      synchronized (BnEngineAdapter.class) {
        if (bnEngineAdapter == null) {
          bnEngineAdapter = new BnEngineAdapter();
        }
      }
    }
    return bnEngineAdapter;
  }

  /**
   * Tags every adapter log line with the class name so they can be filtered together.
   */
  private void showLog(String msg) {
    SmallLog.show("BnEngineAdapter", msg);
  }

  /**
   * Must run before the sdk* calls. It stores both references as given, and a later call
   * overwrites them.
   */
  public void initEngine(Activity activity, BnEngineCallBack bnEngineCallBack) {
    mActivity = activity;
    this.bnEngineCallBack = bnEngineCallBack;
  }

  /**
   * Expects JSON such as {"gameVersion":"1.0"}. A numeric gameVersion such as 1.0 fails the String
   * cast, and a missing key makes get throw JSONException; both end in the catch below.
   */
  public void sdkInit(String params) {
    try {
      showLog("game call sdkInit");
      JSONObject jsonObject = new JSONObject(params);
      String gameVersion = (String) jsonObject.get("gameVersion");
      // Runtime permissions exist only from API 23 (M), so the permission step runs before init
      // only there; older devices go straight to init.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        getPermission(gameVersion);
      } else {
        init(gameVersion);
      }
    } catch (Exception e) {
      e.printStackTrace();
      showLog("game call sdkInit error");
      if (bnEngineCallBack!=null) {
        bnEngineCallBack.sdkInitCallBack(null);
      }
    }
  }

  /**
   * 申请权限
   */
  private void getPermission(final String gameVersion) {
    // The permission request is posted to the main thread, so it runs asynchronously and sdkInit
    // returns before it starts.
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      @Override
      public void run() {
        // An empty list is passed, so which permissions are requested is left to BnQdSDK.
        List<String> permissions = new ArrayList<>();
        BnQdSDK.getInstance()
            .onRequestRunPermission(mActivity, permissions, new ICallBack() {
              @Override
              public void result(int code, JSONObject jsonObject) {
                // Only the success code continues to init. The error code is only logged and
                // produces no init callback, and any other code does nothing.
                if (code == BN_Constant.CODE_SUCCESS) {
                  Log.v("MainActivity", "动态申请权限成功");
                  init(gameVersion);
                } else if (code == BN_Constant.CODE_ERROR) {
                  Log.v("MainActivity", "申请权限失败");
                }
              }
            });
      }
    });
  }

  /**
   * Wraps the version in a map and starts BnQdSDK.init. The reply JSON gains a "code" entry, so
   * code 0 with {"uid":"a"} is forwarded as {"uid":"a","code":0}.
   */
  private void init(String gameVersion) {
    if (mActivity!=null) {
      showLog("start sdk init");
      HashMap<String, Object> params = new HashMap<>();
      params.put("gameVersion", gameVersion);
      BnQdSDK.getInstance().init(mActivity, params, new ICallBack() {
        @Override
        public void result(int code, JSONObject jsonObject) {
          try {
            // A JSONException from put is only printed, so the reply is still forwarded, just
            // without the code.
            jsonObject.put("code", code);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          if (bnEngineCallBack!=null) {
            bnEngineCallBack.sdkInitCallBack(jsonObject.toString());
          }
        }
      });
    } else {
      // With no Activity nothing is initialised, so the engine gets an immediate null instead of
      // waiting for a reply.
      if (bnEngineCallBack!=null) {
        bnEngineCallBack.sdkInitCallBack(null);
      }
    }
  }

  /**
   * "extra" is optional; when it is absent, null is passed on to share. A non-string extra fails
   * the cast and is reported as null.
   */
  public void sdkShare(String params) {
    try {
      showLog("game call sdkShare");
      JSONObject jsonObject = new JSONObject(params);
      String extra = null;
      if (jsonObject.has("extra")) {
        extra = (String) jsonObject.get("extra");
      }
      share(extra);
    } catch (Exception e) {
      e.printStackTrace();
      showLog("game call sdkShare error");
      if (bnEngineCallBack!=null) {
        bnEngineCallBack.sdkShareCallBack(null);
      }
    }
  }

  private void share(String extra) {
    if (mActivity!=null) {
      showLog("start sdk share");
      BnQdSDK.getInstance().share(mActivity, extra, new ICallBack() {
        @Override
        public void result(int code, JSONObject jsonObject) {
          try {
            jsonObject.put("code", code);
            if (bnEngineCallBack!=null) {
              bnEngineCallBack.sdkShareCallBack(jsonObject.toString());
            }
          } catch (Exception e) {
            e.printStackTrace();
            if (bnEngineCallBack!=null) {
              bnEngineCallBack.sdkShareCallBack(null);
            }
          }
        }
      });
    } else {
      if (bnEngineCallBack!=null) {
        bnEngineCallBack.sdkShareCallBack(null);
      }
    }
  }

  /**
   * Sends nothing back on either success or failure, so the engine learns of errors only through
   * the log.
   */
  public void sdkCustomAction(String params) {
    try {
      showLog("game call sdkCustomAction");
      JSONObject jsonObject = new JSONObject(params);
      uploadGame(jsonObject);
    } catch (Exception e) {
      showLog("game call sdkCustomAction error");
      e.printStackTrace();
    }
  }

  /**
   * Builds the event map. "event" is required and must be non-empty; "rid", "rn" and "rl" are
   * copied only when present and not JSON null; "extra" must be a nested object.
   */
  private void uploadGame(JSONObject jsonObject) {
    try {
      showLog("start sdk uploadGame");
      HashMap<String, Object> params = new HashMap<>();
      String event = (String) jsonObject.get("event");
      // An empty event ends the call without contacting BnQdSDK. A missing one throws in get above
      // and is swallowed by the outer catch.
      if (TextUtils.isEmpty(event)) {
        return;
      } else {
        params.put("event", event);
      }
      if (jsonObject.has("rid") && !jsonObject.isNull("rid")) {
        params.put("rid", jsonObject.get("rid"));
      }
      if (jsonObject.has("rn") && !jsonObject.isNull("rn")) {
        params.put("rn", jsonObject.get("rn"));
      }
      if (jsonObject.has("rl") && !jsonObject.isNull("rl")) {
        params.put("rl", jsonObject.get("rl"));
      }
      // A bad extra, such as a string instead of an object, is dropped by the inner catch, and the
      // event is still uploaded without it.
      if (jsonObject.has("extra")) {
        try {
          HashMap<String, String> extra = new HashMap<>();
          JSONObject extraObj = (JSONObject) jsonObject.get("extra");
          Iterator<String> it = extraObj.keys();
          while (it.hasNext()) {
            String key = it.next();
            // getString turns each value into text, so {"lv":5} is sent as lv="5".
            String value = extraObj.getString(key);
            extra.put(key, value);
          }
          params.put("extra", extra);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      BnQdSDK.getInstance().uploadGame(params);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Both time and strength must be JSON strings, e.g. {"time":"200",...}. A numeric time such as
   * 200 fails the cast, and nothing is shaken.
   */
  public void sdkShake(String params) {
    try {
      showLog("game call sdkShake");
      JSONObject jsonObject = new JSONObject(params);
      String time = (String)jsonObject.get("time");
      String strength = (String)jsonObject.get("strength");
      shake(time,strength);
    } catch (Exception e) {
      showLog("game call sdkShake error");
      e.printStackTrace();
    }
  }

  private void shake(String time,String strength){
    try {
      showLog("start sdk shake");
      // Parsed to an int here: "200" becomes 200, while "0.5" throws NumberFormatException, which
      // is swallowed.
      int duration = Integer.parseInt(time);
      BnQdSDK.getInstance().shake(duration,strength);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void sdkSetSelectHomeListener() {
    showLog("game call sdkSetSelectHomeListener");
    setSelectHomeListener();
  }

  /**
   * Registers a listener rather than making a one-off request. Each time it fires, the reply goes
   * to sdkSetSelectHomeListener, so the engine may receive that callback more than once.
   */
  private void setSelectHomeListener() {
    BnQdSDK.getInstance().setOnSelectHomeListener(new ICallBack() {
      @Override
      public void result(int code, JSONObject jsonObject) {
        try {
          jsonObject.put("code", code);
          if (bnEngineCallBack!=null) {
            bnEngineCallBack.sdkSetSelectHomeListener(jsonObject.toString());
          }
        } catch (Exception e) {
          e.printStackTrace();
          if (bnEngineCallBack!=null) {
            bnEngineCallBack.sdkSetSelectHomeListener(null);
          }
        }
      }
    });
  }

  /**
   * The input is parsed and serialised again before saving. Only valid JSON reaches saveGameData,
   * and the original whitespace and formatting are not kept.
   */
  public void sdkSaveData(String params) {
    try {
      showLog("game call sdkSaveData");
      JSONObject jsonObject = new JSONObject(params);
      saveGameData(jsonObject.toString());
    } catch (Exception e) {
      e.printStackTrace();
      showLog("game call sdkSaveData error");
      if (bnEngineCallBack!=null) {
        bnEngineCallBack.sdkSaveDataCallBack(null);
      }
    }
  }

  private void saveGameData(String data) {
    BnQdSDK.getInstance().saveGameData(data, new ICallBack() {
      @Override
      public void result(int code, JSONObject jsonObject) {
        try {
          showLog("start sdk saveGameData");
          jsonObject.put("code", code);
          if (bnEngineCallBack!=null) {
            bnEngineCallBack.sdkSaveDataCallBack(jsonObject.toString());
          }
        } catch (Exception e) {
          e.printStackTrace();
          if (bnEngineCallBack!=null) {
            bnEngineCallBack.sdkSaveDataCallBack(null);
          }
        }
      }
    });
  }

  public void sdkGetData() {
    showLog("game call sdkGetData");
    getGameData();
  }

  private void getGameData() {
    showLog("start sdk getGameData");
    BnQdSDK.getInstance().getGameData(new ICallBack() {
      @Override
      public void result(int code, JSONObject jsonObject) {
        try {
          jsonObject.put("code", code);
          if (bnEngineCallBack!=null) {
            bnEngineCallBack.sdkGetDataCallBack(jsonObject.toString());
          }
        } catch (Exception e) {
          e.printStackTrace();
          showLog("getGameData error ");
          if (bnEngineCallBack!=null) {
            bnEngineCallBack.sdkGetDataCallBack(null);
          }
        }
      }
    });
  }

  /**
   * Requires a non-empty "content" value. "uid" and "eapp_id" default to empty strings when
   * missing, so only empty input, malformed JSON or missing content gives a null reply before
   * BnQdSDK is contacted.
   */
  public void sdkForceUpData(String params) {
    try {
      showLog("game call sdkForceUpData");
      if (!TextUtils.isEmpty(params)) {
        JSONObject jsonObject = new JSONObject(params);
        String uid = jsonObject.optString("uid", "");
        String content = jsonObject.optString("content", "");
        String eAppId = jsonObject.optString("eapp_id", "");
        // For example, {"uid":"u1"} with no content stops here with a null reply.
        if (TextUtils.isEmpty(content)) {
          sdkForceUpDataError();
          return;
        }
        forceUpGameData(eAppId, uid, content);
      } else {
        sdkForceUpDataError();
      }
    } catch (Exception e) {
      e.printStackTrace();
      showLog("game call sdkForceUpData error");
      sdkForceUpDataError();
    }
  }

  /**
   * Shared null reply for the three rejection paths of sdkForceUpData.
   */
  private void sdkForceUpDataError() {
    if (bnEngineCallBack!=null) {
      bnEngineCallBack.sdkForceUpDataCallBack(null);
    }
  }

  private void forceUpGameData(String eAppId, String uid, String data) {
    showLog("start sdk forceUpGameData");
    BnQdSDK.getInstance().forceUpGameData(eAppId, uid, data, new ICallBack() {
      @Override
      public void result(int code, JSONObject jsonObject) {
        try {
          jsonObject.put("code", code);
          if (bnEngineCallBack!=null) {
            bnEngineCallBack.sdkForceUpDataCallBack(jsonObject.toString());
          }
        } catch (Exception e) {
          e.printStackTrace();
          showLog("forceUpGameData error ");
          if (bnEngineCallBack!=null) {
            bnEngineCallBack.sdkForceUpDataCallBack(null);
          }
        }
      }
    });
  }

  /**
   * 获取云端存档
   */
  public void sdkGetSerivceGameData(String params) {
    try {
      showLog("game call sdkGetSerivceGameData");
      // With empty params both ids stay null and reach BnQdSDK as nulls. With params present,
      // missing keys become empty strings instead.
      String uid = null;
      String eAppId = null;
      if (!TextUtils.isEmpty(params)) {
        JSONObject jsonObject = new JSONObject(params);
        uid = jsonObject.optString("uid", "");
        eAppId = jsonObject.optString("eapp_id", "");
      }
      getSerivceGameData(eAppId, uid);
    } catch (Exception e) {
      e.printStackTrace();
      showLog("game call sdkForceUpData error");
      if (bnEngineCallBack!=null) {
        bnEngineCallBack.sdkGetSerivceGameDataCallBack(null);
      }
    }
  }

  private void getSerivceGameData(String eAppId, String uid) {
    showLog("start sdk getSerivceGameData");
    BnQdSDK.getInstance().getSerivceGameData(eAppId, uid, new ICallBack() {
      @Override
      public void result(int code, JSONObject jsonObject) {
        try {
          jsonObject.put("code", code);
          if (bnEngineCallBack!=null) {
            bnEngineCallBack.sdkGetSerivceGameDataCallBack(jsonObject.toString());
          }
        } catch (Exception e) {
          e.printStackTrace();
          showLog("getGameData error ");
          if (bnEngineCallBack!=null) {
            bnEngineCallBack.sdkGetSerivceGameDataCallBack(null);
          }
        }
      }
    });
  }

  /**
   * The URL is passed through unchanged, and no result is reported back to the engine.
   */
  public void sdkOpenOutsideApp(String url) {
    try {
      showLog("game call sdkOpenOutsideApp");
      openOutsideApp(url);
    } catch (Exception e) {
      e.printStackTrace();
      showLog("game call sdkOpenOutsideApp error");
    }
  }

  private void openOutsideApp(String url) {
    showLog("start sdk openOutsideApp");
    BnQdSDK.getInstance().openOutsideApp(mActivity, url);
  }

  public void sdkNetworkState() {
    showLog("game call sdkNetworkState");
    getNetworkState();
  }

  private void getNetworkState() {
    if (mActivity!=null) {
      showLog("start sdk getNetworkState");
      BnQdSDK.getInstance().sdkNetworkState(mActivity, new ICallBack() {
        @Override
        public void result(int code, JSONObject jsonObject) {
          try {
            jsonObject.put("code", code);
            if (bnEngineCallBack!=null) {
              bnEngineCallBack.sdkNetworkStateCallBack(jsonObject.toString());
            }
          } catch (Exception e) {
            e.printStackTrace();
            if (bnEngineCallBack!=null) {
              bnEngineCallBack.sdkNetworkStateCallBack(null);
            }
          }
        }
      });
    } else {
      if (bnEngineCallBack!=null) {
        bnEngineCallBack.sdkNetworkStateCallBack(null);
      }
    }
  }

  public void sdkGetServiceTime() {
    showLog("game call sdkGetServiceTime");
    getServiceTime();
  }

  private void getServiceTime() {
    showLog("start sdk getServiceTime");
    BnQdSDK.getInstance().sdkGetServiceTime(new ICallBack() {
      @Override
      public void result(int code, JSONObject jsonObject) {
        try {
          jsonObject.put("code", code);
          if (bnEngineCallBack!=null) {
            bnEngineCallBack.sdkGetServiceTimeCallBack(jsonObject.toString());
          }
        } catch (Exception e) {
          e.printStackTrace();
          if (bnEngineCallBack!=null) {
            bnEngineCallBack.sdkGetServiceTimeCallBack(null);
          }
        }
      }
    });
  }

  public void sdkOnOfflineListener() {
    showLog("game call sdkGetServiceTime");
    setOnOfflineListener();
  }

  /**
   * Registers a listener, so replies may reach sdkOnOfflineListenerCallBack repeatedly rather than
   * once.
   */
  private void setOnOfflineListener() {
    showLog("start sdk setOnOfflineListener");
    BnQdSDK.getInstance().setOnOfflineListener(new ICallBack() {
      @Override
      public void result(int code, JSONObject jsonObject) {
        try {
          jsonObject.put("code", code);
          if (bnEngineCallBack!=null) {
            bnEngineCallBack.sdkOnOfflineListenerCallBack(jsonObject.toString());
          }
        } catch (Exception e) {
          e.printStackTrace();
          if (bnEngineCallBack!=null) {
            bnEngineCallBack.sdkOnOfflineListenerCallBack(null);
          }
        }
      }
    });
  }

  /**
   * "ad_id" must be a JSON string. Every top-level key, ad_id included, is also copied into params
   * unchanged, and nested objects stay as JSONObject values.
   */
  public void sdkLoadingAd(String data) {
    try {
      showLog("game call sdkLoadingAd");
      JSONObject jsonObject = new JSONObject(data);
      final String adId = (String) jsonObject.get("ad_id");
      final HashMap<String, Object> params = new HashMap<>();
      Iterator<String> iterator = jsonObject.keys();
      while (iterator.hasNext()) {
        String key = iterator.next();
        Object value = jsonObject.get(key);
        params.put(key, value);
      }
      // Loading is deferred to the main thread, so the id and map are final for the Runnable, and
      // sdkLoadingAd returns before loading begins.
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new Runnable() {
        @Override
        public void run() {
          loadingAd(adId, params);
        }
      });
    } catch (Exception e) {
      showLog("game call sdkLoadingAd error");
      e.printStackTrace();
      if (bnEngineCallBack!=null) {
        bnEngineCallBack.sdkLoadingAdCallBack(null);
      }
    }
  }

  private void loadingAd(String adId, HashMap<String, Object> params) {
    if (mActivity!=null) {
      showLog("start sdk loadingAd");
      // The id is also copied under "adpos_id", so {"ad_id":"p1"} reaches BnQdSDK as {ad_id=p1,
      // adpos_id=p1}.
      params.put("adpos_id", adId);
      BnQdSDK.getInstance().loadingAd(mActivity, params, new ICallBack() {
        @Override
        public void result(int code, JSONObject jsonObject) {
          try {
            jsonObject.put("code", code);
            if (bnEngineCallBack!=null) {
              bnEngineCallBack.sdkLoadingAdCallBack(jsonObject.toString());
            }
          } catch (Exception e) {
            e.printStackTrace();
            if (bnEngineCallBack!=null) {
              bnEngineCallBack.sdkLoadingAdCallBack(null);
            }
          }
        }
      });
    } else {
      if (bnEngineCallBack!=null) {
        bnEngineCallBack.sdkLoadingAdCallBack(null);
      }
    }
  }

  /**
   * Parses the same way as sdkLoadingAd, but showAd runs on the calling thread with no main-looper
   * post.
   */
  public void sdkAd(String data) {
    try {
      showLog("game call sdkAd");
      JSONObject jsonObject = new JSONObject(data);
      String adId = (String) jsonObject.get("ad_id");
      HashMap<String, Object> params = new HashMap<>();
      Iterator<String> iterator = jsonObject.keys();
      while (iterator.hasNext()) {
        String key = iterator.next();
        Object value = jsonObject.get(key);
        params.put(key, value);
      }
      showAd(adId, params);
    } catch (Exception e) {
      e.printStackTrace();
      showLog("game call sdkAd error");
      if (bnEngineCallBack!=null) {
        bnEngineCallBack.sdkAdCallBack(null);
      }
    }
  }

  private void showAd(String adId, HashMap<String, Object> params) {
    if (mActivity!=null) {
      showLog("start sdk showAd");
      params.put("adpos_id", adId);
      BnQdSDK.getInstance().showAd(mActivity, params, new ICallBack() {
        @Override
        public void result(int code, JSONObject jsonObject) {
          try {
            jsonObject.put("code", code);
            if (bnEngineCallBack!=null) {
              bnEngineCallBack.sdkAdCallBack(jsonObject.toString());
            }
          } catch (Exception e) {
            e.printStackTrace();
            if (bnEngineCallBack!=null) {
              bnEngineCallBack.sdkAdCallBack(null);
            }
          }
        }
      });
    } else {
      if (bnEngineCallBack!=null) {
        bnEngineCallBack.sdkAdCallBack(null);
      }
    }
  }

  public void setOnRepairListener() {
    showLog("game call setOnRepairListener");
    repairListener();
  }

  /**
   * Registers an order-repair listener. Each time it fires, the code, message and order list are
   * packed into a BnOrdersResult and sent as one JSON string.
   */
  private void repairListener() {
    showLog("start sdk repairListener");
    BnQdSDK.getInstance().setOnRepairListener(new OnRepairOrderListener() {
      @Override
      public void onRepair(int code, String msg, List<BnRepairOrderEntity> datas) {
          try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code",code);
            jsonObject.put(",msg",msg);
            // Gson serialises this object's fields, so code, msg and datas travel together in one
            // string rather than as separate values.
            BnOrdersResult bnOrdersResult = new BnOrdersResult();
            bnOrdersResult.code = code;
            bnOrdersResult.msg = msg;
            bnOrdersResult.datas = datas;
            // If Gson fails, content stays empty and the empty string is still sent, unlike the
            // other replies, which send null on failure.
            String content = "";
            try {
              Gson gson = new Gson();
              content = gson.toJson(bnOrdersResult);
            }  catch (Exception e) {
              e.printStackTrace();
            }
            showLog("start call back repairListener");
            if (bnEngineCallBack!=null) {
              bnEngineCallBack.setOnRepairListenerCallBack(content);
            }
          } catch (Exception e) {
            e.printStackTrace();
            if (bnEngineCallBack!=null) {
              bnEngineCallBack.setOnRepairListenerCallBack(null);
            }
          }
      }
    });
  }

  /**
   * Passes the order id straight through. Nothing is returned to the engine, and the call is
   * dropped when there is no Activity.
   */
  public void sdkSendProduct(String bnOid) {
    showLog("game call sdkSendProduct " + bnOid);
    sendProduct(bnOid);
  }

  private void sendProduct(String bnOid) {
    if (mActivity == null) return;
    showLog("start sdk sendProduct");
    BnQdSDK.getInstance().sendProduct(mActivity, bnOid);
  }

  /**
   * Copies every top-level key into a map. The map becomes a PayOrderInfo only later, inside the
   * main-thread Runnable.
   */
  public void sdkPay(String data) {
    try {
      showLog("game call sdkPay");
      JSONObject jsonObject = new JSONObject(data);
      final HashMap<String, Object> params = new HashMap<>();
      Iterator<String> iterator = jsonObject.keys();
      while (iterator.hasNext()) {
        String key = iterator.next();
        Object value = jsonObject.get(key);
        params.put(key, value);
      }
      pay(params);
    } catch (Exception e) {
      showLog("game call sdkPay error");
      e.printStackTrace();
      if (bnEngineCallBack!=null) {
        bnEngineCallBack.sdkPayCallBack(null);
      }
    }
  }

  private void pay(final HashMap<String, Object> params) {
    if (mActivity!=null) {
      // buy is posted to the main thread, and getPayInfo runs inside the Runnable after sdkPay has
      // already returned.
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new Runnable() {
        @Override
        public void run() {
          showLog("start sdk pay");
          BnQdSDK.getInstance().buy(mActivity,getPayInfo(params), new ICallBack() {
            @Override
            public void result(int code, JSONObject jsonObject) {
              try {
                jsonObject.put("code", code);
                if (bnEngineCallBack!=null) {
                  bnEngineCallBack.sdkPayCallBack(jsonObject.toString());
                }
              } catch (Exception e) {
                e.printStackTrace();
                if (bnEngineCallBack!=null) {
                  bnEngineCallBack.sdkPayCallBack(null);
                }
              }
            }
          });
        }
      });
    } else {
      if (bnEngineCallBack!=null) {
        bnEngineCallBack.sdkPayCallBack(null);
      }
    }
  }

  /**
   * 获取支付信息
   */
  private PayOrderInfo getPayInfo(HashMap<String, Object> params) {
    // Each field stays null when its key is absent. Present values go through String.valueOf, so
    // the number 6 becomes "6" and a JSON null becomes "null".
    String cpOrderID = null;
    String roleID = null;
    String roleName = null;
    String serverID = null;
    String serverName = null;
    String amount = null;
    String productCount = null;
    String productName = null;
    String productType = null;
    String productID = null;
    String desc = null;
    String rate = null;
    // -1 marks a level that was not supplied.
    int roleLevel = -1;
    int vipLevel = -1;

    if (params.containsKey("cp_order_id")) {
      cpOrderID = String.valueOf(params.get("cp_order_id"));
    }
    if (params.containsKey("role_id")) {
      roleID = String.valueOf(params.get("role_id"));
    }
    if (params.containsKey("role_name")) {
      roleName = String.valueOf(params.get("role_name"));
    }
    if (params.containsKey("server_id")) {
      serverID = String.valueOf(params.get("server_id"));
    }
    if (params.containsKey("server_name")) {
      serverName = String.valueOf(params.get("server_name"));
    }
    if (params.containsKey("amount")) {
      amount = String.valueOf(params.get("amount"));
    }
    if (params.containsKey("product_count")) {
      productCount = String.valueOf(params.get("product_count"));
    }
    if (params.containsKey("product_name")) {
      productName = String.valueOf(params.get("product_name"));
    }
    if (params.containsKey("product_type")) {
      productType = String.valueOf(params.get("product_type"));
    }
    if (params.containsKey("product_id")) {
      productID = String.valueOf(params.get("product_id"));
    }
    if (params.containsKey("desc")) {
      desc = String.valueOf(params.get("desc"));
    }

    if (params.containsKey("rate")) {
      rate = String.valueOf(params.get("rate"));
    }

    // The level may arrive as a number or a string: 12 and "12" both give 12, but 12.5 becomes
    // "12.5" and makes parseInt throw.
    if (params.containsKey("role_level")) {
      String roleLevelText = String.valueOf(params.get("role_level"));
      roleLevel = Integer.parseInt(roleLevelText);
    }

    if (params.containsKey("vip_level")) {
      String vipLevelText = String.valueOf(params.get("vip_level"));
      vipLevel = Integer.parseInt(vipLevelText);
    }

    PayOrderInfo orderInfo = new PayOrderInfo();
    orderInfo.setCpOrderID(cpOrderID);
    orderInfo.setRoleID(roleID);
    orderInfo.setRoleName(roleName);
    orderInfo.setRoleLevel(roleLevel);
    orderInfo.setVipLevel(vipLevel);
    orderInfo.setServerID(serverID);
    orderInfo.setServerName(serverName);
    orderInfo.setAmount(amount);
    orderInfo.setProductCount(productCount);
    orderInfo.setProductName(productName);
    orderInfo.setProductType(productType);
    orderInfo.setProductID(productID);
    orderInfo.setDesc(desc);
    orderInfo.setRate(rate);
    return orderInfo;
  }

  /**
   * Copies keys the same way as sdkPay, but logs nothing on entry and makes no main-thread post;
   * the map goes to easyDownload unchanged.
   */
  public void sdkDownload(String data) {
    try {
      JSONObject jsonObject = new JSONObject(data);
      final HashMap<String, Object> params = new HashMap<>();
      Iterator<String> iterator = jsonObject.keys();
      while (iterator.hasNext()) {
        String key = iterator.next();
        Object value = jsonObject.get(key);
        params.put(key, value);
      }
      download(params);
    } catch (Exception e) {
      showLog("game call sdkDownload error");
      e.printStackTrace();
      if (bnEngineCallBack!=null) {
        bnEngineCallBack.sdkDownloadCallBack(null);
      }
    }
  }

  private void download(HashMap<String, Object> params) {
    if (mActivity!=null) {
      showLog("start sdk download");
      BnQdSDK.getInstance().easyDownload(mActivity, params, new ICallBack() {
        @Override
        public void result(int code, JSONObject jsonObject) {
          try {
            jsonObject.put("code", code);
            if (bnEngineCallBack!=null) {
              bnEngineCallBack.sdkDownloadCallBack(jsonObject.toString());
            }
          } catch (Exception e) {
            e.printStackTrace();
            if (bnEngineCallBack!=null) {
              bnEngineCallBack.sdkDownloadCallBack(null);
            }
          }
        }
      });
    } else {
      if (bnEngineCallBack!=null) {
        bnEngineCallBack.sdkDownloadCallBack(null);
      }
    }
  }
}
