/*
 * Opens the local SQLite file bn_pay.db at schema version 1, whose single table order_info keeps
 * an order id and a time per row.
 */
package com.jaltano.bnsmallsdk.database.bn;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BnPayDBOpenHelper extends SQLiteOpenHelper {

    private static int DFVERSION = 1;
    private static  String DBNAME = "bn_pay.db";

    public BnPayDBOpenHelper(Context context) {
        super(context, DBNAME, null, DFVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file is first created; with no key on the table, duplicate order ids
        // are allowed.
        db.execSQL("CREATE TABLE order_info( order_id varchar(100) , time VARCHAR(100) )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
