// STAND-IN for the Facebook SDK (not the real one): only what the SDK's fb package calls.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/** Routes the activity results of the sign-in and the dialogs (by request code) to their callbacks. */
public class CallbackManager {

    /** Turns one activity result into a callback call. */
    public interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    private final SparseArray<ResultHandler> handlers = new SparseArray<ResultHandler>();

    public void register(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    /**
     * What the stand-in's Facebook screens do when they finish: hand their result (an "error" extra
     * when they failed) back on the UI thread, as an activity result.
     */
    public static void postResult(final CallbackManager manager, final int requestCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (manager != null) {
                    // Always RESULT_OK, even for an error, so this stub never reports a cancel as
                    // the real screens can.
                    manager.onActivityResult(requestCode, Activity.RESULT_OK, data);
                }
            }
        });
    }

    /** True when the result was one of Facebook's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler h = handlers.get(requestCode);
        if (h == null) {
            return false;
        }
        h.onResult(resultCode, data);
        return true;
    }
}
