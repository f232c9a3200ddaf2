package com.evrania.sdk.google.iab;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrania.sdk.google.iab.entity.R2AdjustData;
import com.evrania.sdk.google.iab.utils.GoogleIabLogger;

/**
 * SQLite store of the Adjust purchase data (event token and amount), one row per Google product id.
 * Every data method opens the database and closes it again before returning.
 */
public class AdjustDataDbHelper extends SQLiteOpenHelper {

    private static final String R2_ADJUST_DATA_DB = "r2_adjust_data_db";
    private static final int R2_ADJUST_DATA_DB_VERSION = 1;
    private static final String R2_ADJUST_DATA_TABLE_NAME = "r2_adjust_data";
    private static final String PRODUCT_ID = "google_product_id";

    public AdjustDataDbHelper(Context context) {
        super(context, R2_ADJUST_DATA_DB, null, R2_ADJUST_DATA_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        GoogleIabLogger.d("adjust db onCreate() called");
        db.execSQL("create table if not exists " + R2_ADJUST_DATA_TABLE_NAME + "(" + PRODUCT_ID
                + " varchar(512) primary key, token varchar(512), amount double);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The rows only feed Adjust events, so an older table is rebuilt rather than migrated.
        db.execSQL("drop table if exists " + R2_ADJUST_DATA_TABLE_NAME);
        onCreate(db);
    }

    /**
     * A later row for the same product id replaces the earlier one. Returns the row id, -1 on failure.
     */
    public long insertNewAdjustData(R2AdjustData adjustData) {
        if (null == adjustData || adjustData.isEmpty()) {
            return -1;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        long ret = db.replace(R2_ADJUST_DATA_TABLE_NAME, null, adjustData.toContentValues());
        db.close();
        return ret;
    }

    /**
     * Returns null when no row has this product id.
     */
    public R2AdjustData getAdjustDataByProductId(String productId) {
        if (null == productId) {
            return null;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(R2_ADJUST_DATA_TABLE_NAME, null, PRODUCT_ID + "=?",
                new String[] { productId }, null, null, null);
        R2AdjustData data = null;
        if (cursor.moveToFirst()) {
            data = R2AdjustData.buildR2AdjustDataFromCursor(cursor);
        }
        cursor.close();
        db.close();
        return data;
    }
}
