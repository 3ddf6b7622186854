package com.bravalio.platform.android.model;

import android.database.Cursor;

/**
 * The outcome of one SQL statement: whether it ran, and for a select its open cursor.
 */
public class SQLResult {

    /**
     * Volatile so a flag or cursor set on one thread is seen by another thread that reads it.
     */
    private volatile boolean done = false;
    private volatile Cursor selectResult = null;

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public Cursor getSelectResult() {
        return selectResult;
    }

    public void setSelectResult(Cursor selectResult) {
        this.selectResult = selectResult;
    }
}
