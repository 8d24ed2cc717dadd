/*
 * Shows short toasts through a context stored by init, tracking at most one toast so a new one
 * cancels the previous one before appearing. show(String) skips silently until init has run;
 * show(Toast) uses the list unguarded and needs init first.
 */
package com.jaltano.bnsmallsdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.jaltano.basecompose.utils.SmallLog;

import java.util.ArrayList;
import java.util.List;

public class ToastUtils {
    private static Context mContext;

    private static List<Toast> toastList;

    public static void init(Context context){
        SmallLog.show("init" , "init toast");
        mContext = context;
        if(toastList == null){
            toastList = new ArrayList<Toast>();
        }
    }

    public static void show(String text) {
        if (mContext == null) {
            return;
        }

        SmallLog.show("ToastUtils" , "toast show string->" + text);

        Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        toastList.add(toast);
        // With two entries, the older toast at index 0 is removed and cancelled, leaving only the
        // new one.
        if(toastList.size() > 1){
            Toast oldest = toastList.get(0);
            toastList.remove(0);
            oldest.cancel();
        }
        toast.show();

    }
    public static void show(Toast toast) {

        SmallLog.show("ToastUtils" , "toast show");

        toastList.add(toast);
        if(toastList.size() > 1){
            Toast oldest = toastList.get(0);
            toastList.remove(0);
            oldest.cancel();
        }
        toast.show();


    }

    /**
     * Bypasses the list, so the next show call does not cancel this toast.
     */
    public static void show(String text, final int duration) {
        Toast.makeText(mContext, text, duration).show();
    }

    /**
     * 显示拼接后的toast文字
     */
    public static void showMix(final String strMain, final String strContent) {
        // A null or empty strContent shows strMain alone; otherwise "Saved" and "3 items" become
        // "Saved,3 items".
        if (!TextUtils.isEmpty(strContent)) {
            show(strMain + "," + strContent);
        } else {
            show(strMain);
        }
    }
}
