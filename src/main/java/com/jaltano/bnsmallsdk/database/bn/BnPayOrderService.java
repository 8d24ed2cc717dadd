/*
 * Records order ids in the order_info table, reads them back in reversed row order and deletes
 * them, each static method opening its own BnPayDBOpenHelper and closing it before returning. All
 * three methods are synchronized on the class, so within one process they never interleave. Only
 * the insert requires a non-empty uid from BnSmallManager.
 */
package com.jaltano.bnsmallsdk.database.bn;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.small.BnSmallManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BnPayOrderService {

    private static void showLog(String msg) {
        SmallLog.show("BnPayOrderService", msg);
    }

    /**
     * 插入订单
     * @param context
     * @param orderId
     * @return true: 插入成功, false: 插入失败
     */
    public static synchronized boolean insertAll(Context context, String orderId) {
        // Inserts one row per call even for an id already present; the uid only gates the insert
        // and is not stored, while time gets the current epoch milliseconds.
        try {
            String uid = BnSmallManager.getInstance().getUid();
            if (TextUtils.isEmpty(uid)) {
                return false;
            }

            BnPayDBOpenHelper bnPayDBOpenHelper = new BnPayDBOpenHelper(context);
            SQLiteDatabase db = bnPayDBOpenHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("order_id", orderId);
            values.put("time", System.currentTimeMillis());
            showLog("insert order data " + orderId);
            db.insert("order_info", null, values);
            bnPayDBOpenHelper.close();
            return true;
        } catch (Exception e) {
            showLog("insert order error: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Collects order_id from every row in cursor order, then reverses the list, so rows read as A
     * then B come back as [B, A]. On an exception it returns what was gathered so far, unreversed,
     * and never null.
     */
    public static synchronized List<String> getOrderList(Context context) {
        List<String> datas = new ArrayList<>();
        BnPayDBOpenHelper bnPayDBOpenHelper = null;
        Cursor cursor = null;
        try {
            String sql = "select * from order_info";
            bnPayDBOpenHelper = new BnPayDBOpenHelper(context);
            cursor = bnPayDBOpenHelper.getWritableDatabase().rawQuery(sql, null);
            String orderId;
            while (cursor.moveToNext()) {
                orderId = cursor.getString(cursor.getColumnIndex("order_id"));
                showLog("bnPayOrderDBEntity order data:" + orderId);
                datas.add(orderId);
            }
            Collections.reverse(datas);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (bnPayDBOpenHelper != null) {
                bnPayDBOpenHelper.close();
            }
        }
        return datas;
    }

    /**
     * 删除本地订单
     * @param context
     * @param orders
     */
    public static synchronized void deleteOrder(Context context, List<String> orders) {
        // A null or empty list returns before any database is opened.
        if (orders == null || orders.size() < 1){
            return;
        }
        BnPayDBOpenHelper dbOpenHelper = new BnPayDBOpenHelper(context);
        try {
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            // Each id deletes every matching row, so duplicates go together; an exception stops
            // the loop, but ids already handled stay deleted.
            for (int i = 0; i < orders.size(); i++) {
                String orderId = orders.get(i);
                db.delete("order_info", "order_id=?", new String[]{orderId});
            }
        } catch (Exception e) {
            showLog("delete order error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            dbOpenHelper.close();
        }
    }
}
