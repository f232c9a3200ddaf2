/*
 * Keeps pay results in a local SQLite table so they survive restarts, and lets callers check for,
 * list, insert and delete them by cno or order id. The helper owns the schema: onCreate builds the
 * version-2 table, and onUpgrade adds the two columns that version 2 introduced. Each data method
 * gets the database from the helper and, except exists, closes it before returning;
 * SQLiteOpenHelper reopens it on the next get call. R2PayResult converts rows to and from objects
 * using these column-name constants.
 */
package com.evrania.sdk.google.iab;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.evrania.sdk.google.iab.entity.R2PayResult;
import com.evrania.sdk.google.iab.utils.GoogleIabLogger;

import java.util.ArrayList;

public class PayResultDbHelper extends SQLiteOpenHelper {
    
    /**
     * These values are the stored column names, which R2PayResult's cursor and ContentValues
     * mapping rely on; changing one breaks lookups on existing databases.
     */
    public static final String IAB_ORDER_ID = "order_id";
    public static final String IAB_PRODUCT_ID = "product_id";
    public static final String IAB_USER_ID = "user_id";
    public static final String IAB_ORIGINAL_JSON = "original_json";
    public static final String IAB_SIGNATURE = "pruchase_signature";
    public static final String IAB_GAME_ID = "game_id";
    public static final String IAB_CNO = "cno_id";
    public static final String IAB_ADREF = "adref";
    public static final String IAB_MISSED = "missed";

    
    private static final String R2_IAB_RESULT_DB = "r2_iabs_result_db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, so any change needs
     * a matching upgrade step.
     */
    private static final int R2_IAB_RESULT_DB_VERSION = 2;
    private static final String R2_IAB_RESULT_TABLE_NAME = "r2_iabs_results";
    
    
    private Context ctx;

    public PayResultDbHelper(Context context) {
        super(context, R2_IAB_RESULT_DB, null, R2_IAB_RESULT_DB_VERSION);
        this.ctx = context;
    }

    /**
     * Runs only when the database file does not exist yet and creates the full current schema, so
     * fresh installs never go through onUpgrade. The columns carry no key or unique constraint, so
     * duplicate rows are possible.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        GoogleIabLogger.d("db onCreate() called");
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("create table if not exists").append(" ");
        sqlBuilder.append(R2_IAB_RESULT_TABLE_NAME).append("(");
        sqlBuilder.append(IAB_ORDER_ID).append(" varchar(512),");
        sqlBuilder.append(IAB_PRODUCT_ID).append(" varchar(512),");
        sqlBuilder.append(IAB_USER_ID).append(" varchar(512),");
        sqlBuilder.append(IAB_ORIGINAL_JSON).append(" varchar(1024),");
        sqlBuilder.append(IAB_SIGNATURE).append(" varchar(1024),");
        sqlBuilder.append(IAB_GAME_ID).append(" varchar(512),");
        sqlBuilder.append(IAB_CNO).append(" varchar(512),");
        sqlBuilder.append(IAB_ADREF).append(" varchar(512),");
        sqlBuilder.append(IAB_MISSED).append(" varchar(512)");
        sqlBuilder.append(");");

        db.execSQL(sqlBuilder.toString());
    }

    /**
     * Adds adref and missed to a version-1 table. Both statements run whatever oldVersion is, so a
     * later version must branch on oldVersion, since SQLite rejects adding a column that already
     * exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        GoogleIabLogger.d("db onUpgrade() called");
        String alterSql = "alter table " + R2_IAB_RESULT_TABLE_NAME + " add column " + IAB_ADREF + " varchar(512)";
        db.execSQL(alterSql);
        alterSql = "alter table " + R2_IAB_RESULT_TABLE_NAME + " add column " + IAB_MISSED + " varchar(512)";
        db.execSQL(alterSql);
    }
    
    
    /**
     * Matches on the cno column only; the first row found is enough, so duplicates still give
     * true, and no match gives false.
     */
    public boolean exists(String cno) {
        SQLiteDatabase db = this.getReadableDatabase();
        if (null == db) {
            return false;
        }

        Cursor cursor = db.query(R2_IAB_RESULT_TABLE_NAME, null,
                IAB_CNO + "=?", new String[] { cno }, null, null, null);

        if (null != cursor && cursor.moveToNext()) {
            // the pay is already in the db
            GoogleIabLogger.i("cno = " + cno + ", the pay is already in the db");
            return true;
        }

        GoogleIabLogger.i("cno = " + cno + ", the pay is not in the db");
        return false;
    }
    
    
    /**
     * Reads from the first row onward and lets R2PayResult build one object per row, dropping rows
     * it returns null for. The list is empty when the table is empty or no database is available.
     */
    public ArrayList<R2PayResult> getAllPayResults() {
        ArrayList<R2PayResult> payResults = new ArrayList<R2PayResult>();
        SQLiteDatabase db = this.getWritableDatabase();
        if (null == db) {
            return payResults;
        }
        Cursor cursor = db.query(R2_IAB_RESULT_TABLE_NAME, null, null, null, null, null, null);
        if (null != cursor && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                R2PayResult payResult = R2PayResult.buildPayResultFromCursor(this.ctx, cursor);
                if (null != payResult) {
                    payResults.add(payResult);
                }

                cursor.moveToNext();
            }
        }

        if (null != cursor) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return payResults;
    }
    
    
    /**
     * Returns the new row id, or -1 for a null payResult, for both cno and order id empty, or for
     * no database, matching the -1 that SQLiteDatabase.insert returns on failure. No duplicate
     * check is done here, so callers can use exists first.
     */
    public long insertNewPayResult(R2PayResult payResult) {
        if (null == payResult) {
            return -1;
        }

        String cno = payResult.getCno();
        String iabOrderId = payResult.getIabOrderId();

        if (TextUtils.isEmpty(cno) && TextUtils.isEmpty(iabOrderId)) {
            return -1;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        if (null == db) {
            return -1;
        }

        long ret = db.insert(R2_IAB_RESULT_TABLE_NAME, null, payResult.toContentValues());
        if (ret > 0) {
            GoogleIabLogger.i("a new pay result is inserted to db successfully");
        }

        try {
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
    
    
    /**
     * Deletes by cno when it is set, else by order id, and with both empty clears the table
     * through deleteAllPayResults. For example, cno "A" with order id "B" removes only rows whose
     * cno is "A". The deleted count is returned, but the clear-all branch leaves it at 0.
     */
    public long deletePayResult(R2PayResult payResult) {
        if (null == payResult) {
            return 0;
        }

        String cno = payResult.getCno();
        String iabOrderId = payResult.getIabOrderId();
        SQLiteDatabase db = this.getWritableDatabase();
        if (null == db) {
            return 0;
        }

        long ret = 0;
        try {
            if (!TextUtils.isEmpty(cno)) {
                ret = db.delete(R2_IAB_RESULT_TABLE_NAME, PayResultDbHelper.IAB_CNO + "=?", new String[] { cno });

                if (ret > 0) {
                    GoogleIabLogger.i("a pay result is deleted from db successfully");
                }
            } else if (!TextUtils.isEmpty(iabOrderId)) {
                ret = db.delete(R2_IAB_RESULT_TABLE_NAME, PayResultDbHelper.IAB_ORDER_ID + "=?", new String[] { iabOrderId });

                if (ret > 0) {
                    GoogleIabLogger.i("a pay result is deleted from db successfully");
                }
            } else {
                this.deleteAllPayResults();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
    
    
    /**
     * True only if at least one row was removed, so an empty table gives false.
     */
    public boolean deleteAllPayResults() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (null == db) {
            return false;
        }

        int ret = db.delete(R2_IAB_RESULT_TABLE_NAME, null, null);

        try {
            if (null != db) {
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret > 0;
    }
    
    
    
    /**
     * Gets the writable database only to close it; the next get call on the helper opens it again.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (null != db) {
            db.close();
        }
    }
    
}
