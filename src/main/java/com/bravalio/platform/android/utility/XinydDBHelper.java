/*
 * Defines the database file Xinyd.db at version 1 and builds its four tables when SQLiteOpenHelper
 * first creates the file. The tables are user and tp_user keyed by a unique user_id, pay_order
 * keyed by a unique order_sn, and extra_order holding bare order numbers.
 */
package com.bravalio.platform.android.utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class XinydDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "XinydDBHelper";
    private static final String DATABASE_NAME = "Xinyd.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, whose body changes
     * nothing, so new tables would reach only freshly created files.
     */
    private static final int DATABASE_VERSION = 1;

    public XinydDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this once, when a file is first created, so a file created while
     * debug mode is 3 keeps none of these tables later.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // tables are not created in debug mode 3
        if (3 != XinydDebug.getDebugMode()) {
            XinydDebug.log(TAG, "创建用户表", 6);
            // AUTOINCREMENT keeps deleted _id values from being reused, and UNIQUE on user_id
            // makes a second row with the same user_id fail.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS " +
                            "user(" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "user_id TEXT UNIQUE," +
                            "session TEXT," +
                            "unique_flag TEXT," +
                            "current_user_type INTEGER," +
                            "is_visiable INTEGER," +
                            "last_login INTEGER" +
                            ")");
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS " +
                            "tp_user(" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "user_id TEXT UNIQUE," +
                            "user_type INTEGER," +
                            "tp_user_id TEXT," +
                            "tp_user_data TEXT," +
                            "reserve TEXT" +
                            ")");
            // Only order_sn is UNIQUE, so one user_id can hold many orders.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS " +
                            "pay_order(" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "user_id TEXT ," +
                            "order_sn TEXT UNIQUE," +
                            "order_status INTEGER," +
                            "product_id INTEGER," +
                            "purchase_data TEXT," +
                            "trade_seq TEXT," +
                            "extras TEXT" +
                            ")");
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS " +
                            "extra_order(" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "order_sn TEXT" +
                            ")");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
