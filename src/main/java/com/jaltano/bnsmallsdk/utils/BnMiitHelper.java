/*
 * Fetches the device OAID through the MSA identifier library and reports completion once through a
 * callback. init loads the library entry. getData then calls InitSdk with this object as listener
 * and arms a 500 ms main-thread timeout. Whichever comes first reports: OnSupport sends 1 and the
 * timeout sends 0. The isResult flag suppresses the later one. The identifier is kept in oaid and
 * read afterwards with getOaid.
 */
package com.jaltano.bnsmallsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.jaltano.basecompose.utils.SmallLog;

/**
 * 获取oaid的类
 */

public class BnMiitHelper implements IIdentifierListener {

    private boolean isResult;//oaid获取，失败或者成功
    private int code;//oaid获取的code
    private OnMiitCallBack onMiitCallBack;
    private String oaid;

    private static volatile BnMiitHelper bnMiitHelper;

    public static BnMiitHelper getInstance() {
        if (bnMiitHelper == null) {
            synchronized (BnMiitHelper.class) {
                if (bnMiitHelper == null) {
                    bnMiitHelper = new BnMiitHelper();
                }
            }
        }
        return bnMiitHelper;
    }

    /**
     * 用于初始化oaid类的方法
     *
     * @param context 上下文
     */
    public void init(Context context) {
        SmallLog.show("BnMiitHelper", "init");
        try {
            JLibrary.InitEntry(context);
        } catch (Throwable e) {
            SmallLog.show("BnMiitHelper", "init BnMiitHelper error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 用于获取oaid的方法
     *
     * @param context           上下文
     * @param onMiitCallBack    获取oaid结果的回调监听器
     */
    public void getData(Context context, final OnMiitCallBack onMiitCallBack) {
        SmallLog.show("BnMiitHelper", "start getData");
        // Only the latest callback is kept; a second getData before the first finishes sends both
        // outcomes to the new caller.
        this.onMiitCallBack = onMiitCallBack;
        try {
            // Reset per request so this call can report again.
            isResult = false;
            // The code is only logged; the result is reported through OnSupport or the timeout,
            // or at once with 0 when InitSdk throws.
            code = MdidSdkHelper.InitSdk(context, false, this);
            SmallLog.show("BnMiitHelper", "get data result is " + code);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reports 0 if OnSupport has not arrived; should it arrive later, it can still
                    // fill oaid but its result call is skipped.
                    if (!isResult) {
                        SmallLog.show("BnMiitHelper", "get oaid overtime");
                        isResult = true;
                        onMiitCallBack.result(0);
                    }
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
            if (!isResult) {
                isResult = true;
                onMiitCallBack.result(0);
            }
        }
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        SmallLog.show("BnMiitHelper", "callback OnSupport");
        // oaid is stored only when the device supports it, so a reported 1 does not ensure getOaid
        // returns a value.
        if (supplier != null && isSupport) {
            try {
                oaid = supplier.getOAID();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!isResult) {
            SmallLog.show("BnMiitHelper", "get oaid success");
            isResult = true;
            onMiitCallBack.result(1);
        }
    }

    /**
     * 获取oaid的方法
     *
     * @return oaid数据
     */
    public String getOaid() {
        try {
            // Returns an empty string rather than null when no OAID was obtained.
            if (oaid != null && oaid.length() > 0) {
                return oaid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * oaid结果的回调监听器
     */
    public interface OnMiitCallBack {
        void result(int code);
    }
}
