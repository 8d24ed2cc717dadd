/*
 * Opens the shop dialog and adds coins for the current app, keeping the shop login token in memory
 * and in a per-app JSON file. addMoney looks for a token first in memory, then in the file, and
 * opens a login dialog when neither has one; otherwise the token goes to ShoppingModel with send
 * count 1. A server result of 3 on that first send also opens the login dialog. A successful login
 * there stores the new token, closes the dialog and sends once more with count 2, where any result
 * other than 1 is a final failure, so one call opens at most one login dialog. Every login seen by
 * either dialog is written to both mToken and the file.
 */
package com.jaltano.bnsmallsdk.shopping;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.BnFileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * description：商城逻辑管理
 */

public class BnShoppingManager {

    private static BnShoppingManager bnShoppingManager = null;
    /**
     * Token used for coin requests. It is filled lazily from the file cache, overwritten by each
     * login, and shared by all callers of the single instance.
     */
    private String mToken;

    /**
     * Double-checked creation under the class lock, so concurrent first calls end up with one
     * instance.
     */
    public static BnShoppingManager getInstance() {
        if (bnShoppingManager == null) {
            synchronized (BnShoppingManager.class) {
                if (bnShoppingManager == null) {
                    bnShoppingManager = new BnShoppingManager();
                }
            }
        }
        return bnShoppingManager;
    }

    private void showLog(String msg) {
        SmallLog.show("BnShoppingManager", msg);
    }

    /**
     * 打开商城
     */
    public void openShopping(final Activity activity, final String url, final OnOpenShopListener onOpenShopListener) {
        showLog("will open shop");
        try {
            BnShoppingDialog bnShoppingDialog = BnShoppingDialog.newInstance();
            bnShoppingDialog.setData(url);
            // Wraps the caller's listener so a login from the shop page is cached before the
            // caller hears about it. The caller's listener may be null.
            bnShoppingDialog.setOnOpenShopListener(new OnOpenShopListener() {
                @Override
                public void onLogin(String token) {
                    showLog("shop login");
                    //如果是登录,先将token缓存起来
                    mToken = token;
                    saveTokenToNative();
                    if (onOpenShopListener != null) {
                        onOpenShopListener.onLogin(token);
                    }
                }

                @Override
                public void onClose() {
                    showLog("shop close");
                    if (onOpenShopListener != null) {
                        onOpenShopListener.onClose();
                    }
                }

                @Override
                public void onError(String msg) {
                    showLog("shop error");
                    if (onOpenShopListener != null) {
                        onOpenShopListener.onError(msg);
                    }
                }
            });
            // Any exception while building or showing the dialog, for example from a null
            // activity, is reported once through onError with a fixed message instead of being
            // thrown.
            bnShoppingDialog.show(activity.getFragmentManager(), "shopping_web_dialog");
        } catch (Exception e) {
            e.printStackTrace();
            showLog("open shop error " + e.getMessage());
            if (onOpenShopListener != null) {
                onOpenShopListener.onError("商城打开错误");
            }
        }
    }

    /**
     * 加金币接口
     */
    public void addMoney(final Activity activity, final String money, final OnAddMoneyCallBack onAddMoneyCallBack) {
        showLog("will add money");
        //内存中的token为空
        if (TextUtils.isEmpty(mToken)) {
            // Comes back empty when the app id is empty or no entry matches. A matching entry
            // whose token is null also counts as empty here and leads to the login dialog.
            String cacheToken = getTokenFromCache();
            if (TextUtils.isEmpty(cacheToken)) {
                //缓存中也为空，打开登录界面
                openLoginView(activity, money, onAddMoneyCallBack);
                return;
            } else {
                //缓存中不为空，赋值token
                mToken = cacheToken;
            }
        }
        //请求加金币接口
        requestAddMoney(activity, money, onAddMoneyCallBack);
    }

    /**
     * 重新发起加金币请求
     */
    private void addMoneyFromLogin(String token, final String money, final OnAddMoneyCallBack onAddMoneyCallBack) {
        // An empty token from the login page is reported as the same failure as closing it. The
        // token itself is not passed on, because requestAddMoneyAgin reads mToken, which the
        // caller has already set.
        if (TextUtils.isEmpty(token)) {
            onAddMoneyCallBack.onResult(0, "加金币失败，请重新登录");
            return;
        }
        requestAddMoneyAgin(money, onAddMoneyCallBack);
    }

    /**
     * First send (count 1). Code 1 succeeds, 3 means the token has expired and opens the login
     * dialog, and any other code fails with the server's message.
     */
    private void requestAddMoney(final Activity activity, final String money, final OnAddMoneyCallBack
            onAddMoneyCallBack) {
        showLog("request add money http");
        ShoppingModel shoppingModel = new ShoppingModel();
        shoppingModel.addMoney(money, mToken, 1, new ShoppingModel.AddMoneyCallBack() {
            @Override
            public void result(int result, String msg, int sendTimes) {
                if (result == 1) {
                    showLog("add money success");
                    onAddMoneyCallBack.onResult(1, "加金币成功");
                } else if (result == 3) {
                    showLog("add money fail, token overtime");
                    //密钥过期，打开登录界面
                    openLoginView(activity, money, onAddMoneyCallBack);
                } else {
                    showLog("add money fail");
                    onAddMoneyCallBack.onResult(0, msg);
                }
            }
        });
    }

    /**
     * Second send (count 2), made after a login. Unlike the first send, a code of 3 ends here as a
     * plain failure, which keeps login and resend from looping. A null callback skips the request
     * entirely.
     */
    private void requestAddMoneyAgin(String money, final OnAddMoneyCallBack onAddMoneyCallBack) {
        if (onAddMoneyCallBack == null) {
            return;
        }
        showLog("request add money http second");
        ShoppingModel shoppingModel = new ShoppingModel();
        shoppingModel.addMoney(money, mToken, 2, new ShoppingModel.AddMoneyCallBack() {
            @Override
            public void result(int result, String msg, int sendTimes) {
                if (result == 1) {
                    showLog("add money success");
                    onAddMoneyCallBack.onResult(1, "加金币成功");
                } else {
                    showLog("add money fail");
                    onAddMoneyCallBack.onResult(0, msg);
                }
            }
        });
    }

    /**
     * 打开加金币登录界面
     */
    private void openLoginView(final Activity activity, final String money, final OnAddMoneyCallBack onAddMoneyCallBack) {
        showLog("open login page");
        // A fresh dialog pointed at the shop's login page. It is declared final so the listener
        // below can close this same instance.
        final BnShoppingDialog bnShoppingDialog = BnShoppingDialog.newInstance();
        bnShoppingDialog.setData("https://shop.example/static/mail/index.html#/login");
        bnShoppingDialog.setOnOpenShopListener(new OnOpenShopListener() {
            @Override
            public void onLogin(String token) {
                showLog("login page login");
                //打开登录页面 -> 登录成功 -> 缓存密钥 -> 关闭登录页面 -> 再次调用加金币接口 ->回调结果
                mToken = token;
                saveTokenToNative();
                //登录后关闭页面不再回调失败
                bnShoppingDialog.setOnOpenShopListener(null);
                bnShoppingDialog.onClose();
                // The caller's result now comes from this resend rather than from the closed
                // dialog.
                addMoneyFromLogin(token, money, onAddMoneyCallBack);
            }

            @Override
            public void onClose() {
                showLog("login page close");
                // Reached on any dismissal while this listener is still set, that is, before a
                // login succeeds; the request ends as failed.
                onAddMoneyCallBack.onResult(0, "加金币失败，请重新登录");
            }

            @Override
            public void onError(String msg) {
                showLog("login page error");
                onAddMoneyCallBack.onResult(0, msg);
            }
        });
        bnShoppingDialog.show(activity.getFragmentManager(), "shopping_login_web_dialog");
    }

    /**
     * 获取缓存中的token
     *
     * @return token
     */
    private String getTokenFromCache() {
        String appId = BnSmallManager.getInstance().getAppId();
        if (TextUtils.isEmpty(appId)) {
            //appId为空，直接返回空
            return "";
        }
        // Stops at the first entry for this app id; entries for other apps are ignored.
        List<BnLoginCacheEntity> dataList = getCacheList();
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                BnLoginCacheEntity data = dataList.get(i);
                if (data != null && appId.equals(data.appId)) {
                    return data.token;
                }
            }
        }
        return "";
    }

    /**
     * 将内存中的登录密钥缓存起来
     */
    private void saveTokenToNative() {
        // Read-modify-write of the whole file: load the list, update or append this app's entry,
        // then rewrite everything.
        String appId = BnSmallManager.getInstance().getAppId();
        List<BnLoginCacheEntity> dataList = getCacheList();
        boolean haveData = false;
        if (dataList != null) {
            // Every entry with this app id gets the new token, not only the first, so duplicates
            // stay in step.
            for (int i = 0; i < dataList.size(); i++) {
                BnLoginCacheEntity data = dataList.get(i);
                if (data != null && appId.equals(data.appId)) {
                    //说明本地有缓存，但是密钥更新了
                    data.token = mToken;
                    haveData = true;
                }
            }
        } else {
            // Only reached if the stored text parses to JSON null, since the no-argument
            // getCacheList otherwise returns a list.
            dataList = new ArrayList<>();
        }
        if (!haveData) {
            //说明是第一次登陆，没有缓存
            BnLoginCacheEntity cacheEntity = new BnLoginCacheEntity();
            cacheEntity.appId = appId;
            cacheEntity.token = mToken;
            dataList.add(cacheEntity);
        }
        // serializeNulls writes a null appId or token as an explicit null instead of dropping the
        // field.
        Gson gson = new GsonBuilder().serializeNulls().create();
        String json = gson.toJson(dataList);
        BnFileUtils.saveJsonToFile(getCachePath(), "login", json);
    }

    /**
     * 获取缓存list
     *
     * @return list
     */
    private List<BnLoginCacheEntity> getCacheList() {
        try {
            // A missing or empty file, or any read or parse error, yields an empty list. A corrupt
            // cache therefore behaves like no cache and is replaced on the next save.
            String cacheData = BnFileUtils.getJsonFormFile(getCachePath(), "login");
            if (!TextUtils.isEmpty(cacheData)) {
                return getCacheList(cacheData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    private List<BnLoginCacheEntity> getCacheList(String cache) throws Exception {
        Gson gson = new Gson();
        return gson.fromJson(cache, new TypeToken<List<BnLoginCacheEntity>>() {
        }.getType());
    }

    /**
     * 获取缓存文件路径（应用私有目录，其他应用无法读取）
     */
    private String getCachePath() {
        Context context = BnSmallManager.getInstance().getContext();
        // Without a context the path is an empty string, which is passed to BnFileUtils as it is.
        return context == null ? "" : context.getFilesDir().getPath() + "/richeer/user";
    }
}
