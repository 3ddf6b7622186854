/*
 * Wraps one Xinyd.db connection in a process-wide singleton and turns each call into an SQL object
 * run under a lock on helper. Inserts, updates and deletes go to the ExecuteSQL task. select
 * queries on the caller's thread. selectAsync queues its query behind the writes and polls for it,
 * and await repeats select until a row appears or disappears. Callers own every cursor returned
 * and must close it.
 */
package com.bravalio.platform.android.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;

import com.bravalio.platform.android.exception.XinydDBException;
import com.bravalio.platform.android.model.SQL;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide access point for the tables built by XinydDBHelper. Writes run on one background
 * thread, in the order they are made, and return at once, with no result and no error reported back.
 */
public class XinydDBManager {
    private static final String TAG = "XinydDBManager";
    private static XinydDBManager instance = null;

    /**
     * Also the lock object: ExecuteSQL, both select methods and selectAsync's time-out check
     * synchronize on it, so only one statement uses db at a time.
     */
    private XinydDBHelper helper = null;
    /**
     * Shared by all threads and replaced by a fresh writable database whenever a locked section
     * finds it closed.
     */
    private SQLiteDatabase db = null;
    /** Runs the background statements one at a time, in the order they are made. */
    private final ExecutorService sqlExecutor = Executors.newSingleThreadExecutor();

    /**
     * getWritableDatabase runs here on the calling thread, so the first getInstance call opens the
     * file and, if it is new, runs onCreate.
     */
    private XinydDBManager(Context context) {
        if (null == helper) {
            helper = new XinydDBHelper(context);
        }
        db = helper.getWritableDatabase();
    }

    /**
     * Synchronized, so two threads calling this at once share one manager and helper. Only the
     * first call's context is used.
     */
    public static synchronized XinydDBManager getInstance(Context context) {
        if (null == instance) {
            instance = new XinydDBManager(context);
        }
        return instance;
    }

    public void insert(String tableName, ContentValues contentValues) throws XinydDBException {
        SQL sql = new SQL();
        // Failures of the statement itself happen later on the background thread and are only
        // logged, so returning without an exception does not mean the row exists; await can wait
        // for it.
        sql.prepareForInsert(tableName, contentValues);
        // Below HONEYCOMB the task goes to AsyncTask's default executor rather than sqlExecutor,
        // and only the helper lock keeps statements one at a time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new ExecuteSQL().execute(sql);
        } else {
            // All statements share one single-thread executor, so writes run in the order they are
            // made; the lock on helper keeps them apart from reads.
            new ExecuteSQL().executeOnExecutor(sqlExecutor, sql);
        }
    }

    /**
     * Returns before the update runs; how many rows changed is not reported, and matching no rows
     * is not an error.
     */
    public void update(String tableName, ContentValues contentValues, String whereClause, String[] whereArgs) throws XinydDBException {
        SQL sql = new SQL();
        sql.prepareForUpdate(tableName, contentValues, whereClause, whereArgs);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new ExecuteSQL().execute(sql);
        } else {
            new ExecuteSQL().executeOnExecutor(sqlExecutor, sql);
        }
    }

    public void delete(String tableName, String whereClause, String[] whereArgs) throws XinydDBException {
        SQL sql = new SQL();
        sql.prepareForDelete(tableName, whereClause, whereArgs);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new ExecuteSQL().execute(sql);
        } else {
            new ExecuteSQL().executeOnExecutor(sqlExecutor, sql);
        }
    }

    /**
     * Blocks while a background statement holds the helper lock; the cursor stays open after the
     * transaction ends and passes to the caller.
     */
    public Cursor select(String tableName, String[] columns, String selection, String[] selectionArgs) throws XinydDBException {
        SQL sql = new SQL();
        sql.prepareForSelect(tableName, columns, selection, selectionArgs);

        synchronized (helper) {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            if (!sql.isPrepared()) {
                XinydUtils.logE("SQL is not prepared");
            }
            // No rows change here, so the rollback that endTransaction does when
            // setTransactionSuccessful was skipped has nothing to undo.
            db.beginTransaction();
            Cursor cur = null;
            try {
                cur = db.query(
                        sql.getTableName(),
                        sql.getColumns(),
                        sql.getSelection(),
                        sql.getSelectionArgs(),
                        null,
                        null,
                        null
                );
                sql.getSqlResult().setSelectResult(cur);
                sql.getSqlResult().setDone(true);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // The cause is attached to the wrapper, and the finally block still ends the
                // transaction before the exception leaves the lock.
                XinydDBException xe = new XinydDBException("executeSQL error");
                xe.setException(e);
                throw xe;
            } finally {
                db.endTransaction();
            }
            return cur;
        }
    }

    /**
     * Same as the four-argument select but passes orderBy, e.g. "last_login DESC" on user; null
     * leaves row order to SQLite.
     */
    public Cursor select(String tableName, String[] columns, String selection, String[] selectionArgs, String orderBy) throws XinydDBException {
        SQL sql = new SQL();
        sql.prepareForSelect(tableName, columns, selection, selectionArgs);

        synchronized (helper) {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            if (!sql.isPrepared()) {
                XinydUtils.logE("SQL is not prepared");
            }
            db.beginTransaction();
            Cursor cur = null;
            try {
                cur = db.query(
                        sql.getTableName(),
                        sql.getColumns(),
                        sql.getSelection(),
                        sql.getSelectionArgs(),
                        null,
                        null,
                        orderBy
                );
                sql.getSqlResult().setSelectResult(cur);
                sql.getSqlResult().setDone(true);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                XinydDBException xe = new XinydDBException("executeSQL error");
                xe.setException(e);
                throw xe;
            }finally {
                db.endTransaction();
            }
            return cur;
        }
    }

    /**
     * Blocks like select but runs the query on the background thread, so it also waits behind
     * every write queued before it and can time out because of them.
     */
    public Cursor selectAsync(String tableName, String[] columns, String selection, String[] selectionArgs) throws XinydDBException {
        SQL sql = new SQL();
        sql.prepareForSelect(tableName, columns, selection, selectionArgs);
        ExecuteSQL task = new ExecuteSQL();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute(sql);
        } else {
            task.executeOnExecutor(sqlExecutor, sql);
        }

        // poll for the background result, giving up after about 3 seconds
        int i = 0;
        // The body runs at most 31 times, i going 1 to 31, each with a 100 ms sleep, so the wait
        // ends after about 3.1 seconds.
        while (!sql.getSqlResult().isDone() && i <= 30) {
            i++;
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                XinydUtils.logE(ie.getMessage());
            }
        }

        // Set-up failures in the background also end here, because an error there never sets done.
        // Under the lock the query is either done or not begun: one not begun is called off, so
        // no cursor is left open behind the time-out.
        synchronized (helper) {
            if (!sql.getSqlResult().isDone()) {
                task.cancel(false);
                throw new XinydDBException("select time out");
            }
        }
        // Reached only when done was set, which happens only after the background query returned.
        return sql.getSqlResult().getSelectResult();
    }

    /**
     * Waits until a row matches (present) or none does, checking every 10 ms at most tries times;
     * a caller that reads its own background write next waits for it here. True once it holds.
     */
    public boolean await(String tableName, String selection, String[] selectionArgs, boolean present, int tries)
            throws XinydDBException {
        // A tries value of zero or less returns false without querying. Each try goes through
        // select, so it never sees a background write halfway. With tries 5 and no match it
        // queries five times and sleeps 5 × 10 ms, the last sleep coming after the final check.
        for (int i = 0; i < tries; i++) {
            Cursor cur = select(tableName, new String[] {"_id"}, selection, selectionArgs);
            boolean found = cur.getCount() > 0;
            cur.close();
            if (found == present) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException ie) {
                // An interrupt ends the wait as unmet, and the interrupt flag, cleared by the
                // exception, is not restored.
                return false;
            }
        }
        return false;
    }

    /**
     * Logs each table name in sqlite_master, including sqlite_sequence, which SQLite adds for the
     * AUTOINCREMENT columns; exceptions are printed and never reach the caller.
     */
    public void showAllTable() {
        XinydDebug.log(TAG, "准备打印数据库中所有表", 1);
        try {
            Cursor mCursor = select("sqlite_master", new String[] {"name"}, "type=?", new String[] {"table"});
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    do {
                        XinydDebug.log(TAG, mCursor.getString(mCursor.getColumnIndex("name")), 1);
                    } while (mCursor.moveToNext());
                }
                mCursor.close();
            }
            else {
                XinydDebug.log(TAG, "show All table 执行失败", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one SQL under the helper lock and reports only through its SqlResult: done is set once
     * a statement returns, and a query's cursor is stored there for selectAsync.
     */
    private class ExecuteSQL extends AsyncTask<SQL, Void, Void> {
        @Override
        protected Void doInBackground(SQL... sqls) {
            synchronized (helper) {
                // Checked after taking the lock, so a cancel from selectAsync's time-out either
                // finds the query finished or stops it here before any cursor opens.
                if (isCancelled()) {
                    return null;
                }
                if (!db.isOpen()) {
                    db = helper.getWritableDatabase();
                }
                SQL sql = sqls[0];
                if (!sql.isPrepared()) {
                    XinydUtils.logE("SQL is not prepared");
                }
                db.beginTransaction();
                try {
                    switch (sql.getType()) {
                        case SQL.TYPE_INSERT:
                            // db.insert reports a constraint failure, such as a repeated user_id,
                            // by returning -1 rather than throwing, so done is set in that case
                            // too.
                            db.insert(sql.getTableName(), null, sql.getContentValues());
                            sql.getSqlResult().setDone(true);
                            break;
                        case SQL.TYPE_UPDATE:
                            db.update(sql.getTableName(), sql.getContentValues(), sql.getWhereClause(), sql.getWhereArgs());
                            sql.getSqlResult().setDone(true);
                            break;
                        case SQL.TYPE_DELETE:
                            db.delete(sql.getTableName(), sql.getWhereClause(), sql.getWhereArgs());
                            sql.getSqlResult().setDone(true);
                            break;
                        case SQL.TYPE_SELECT:
                            sql.getSqlResult().setSelectResult(
                                    db.query(
                                            sql.getTableName(),
                                            sql.getColumns(),
                                            sql.getSelection(),
                                            sql.getSelectionArgs(),
                                            null,
                                            null,
                                            null
                                    )
                            );
                            sql.getSqlResult().setDone(true);
                            break;
                        // An unknown type leaves done false, so selectAsync times out, yet the
                        // empty transaction is still marked successful.
                        default:
                            XinydUtils.logE("executeSQL type mismatch");
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // Nothing goes back to the caller: the skipped setTransactionSuccessful makes
                    // endTransaction roll back, and done stays false.
                    XinydUtils.logE("executeSQL error");
                } finally {
                    db.endTransaction();
                }
            }
            return null;
        }
    }
}
