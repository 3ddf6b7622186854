package com.bravalio.platform.android.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a short toast; callable from any thread, the toast is posted to the UI thread.
 */
public class XinydToastUtil {

    public static void showMessage(final Context context, final String msg) {
        // Nothing is shown for a null context or message.
        if (context == null || msg == null) {
            return;
        }
        // Posted even when already on the UI thread, so the toast shows after the current task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
