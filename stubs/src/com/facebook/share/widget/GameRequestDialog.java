// STAND-IN for the Facebook SDK (not the real one): only what the SDK's fb package calls.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The game-request dialog. Nothing is shown: the request is sent at once to the recipients it was
 * given, and its id and recipients come back as the dialog's activity result. Fails without an
 * application id.
 */
public class GameRequestDialog {

    static final int REQUEST_CODE = 64213;
    private static final AtomicLong nextId = new AtomicLong(1);

    private CallbackManager callbackManager;

    /** What the request says and to whom it goes. */
    public static class Content {
        final String title;
        final List<String> recipients;

        public Content(String title, List<String> recipients) {
            this.title = title;
            this.recipients = recipients;
        }
    }

    public static class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    /**
     * Ignores the activity; the real dialog opens on it.
     */
    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<Result> callback) {
        callbackManager = manager;
        manager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else {
                    callback.onSuccess(new Result(data.getStringExtra("request"), data.getStringArrayListExtra("to")));
                }
            }
        });
    }

    public void show(Content content) {
        Intent data = new Intent();
        if (FacebookSdk.getApplicationId().isEmpty()) {
            data.putExtra("error", "no application id");
        } else {
            // Ids count up from 1 in this stub; real request ids come from Facebook.
            data.putExtra("request", String.valueOf(nextId.getAndIncrement()));
            data.putStringArrayListExtra("to", new ArrayList<String>(content.recipients));
        }
        CallbackManager.postResult(callbackManager, REQUEST_CODE, data);
    }
}
