// STAND-IN for the Facebook SDK (not the real one): only what the SDK's fb package calls.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The share dialog. Nothing is shown: the link is posted at once and the new post's id comes back
 * as the dialog's activity result. Fails without an application id.
 */
public class ShareDialog {

    static final int REQUEST_CODE = 64207;
    private static final AtomicLong nextId = new AtomicLong(1);

    private CallbackManager callbackManager;

    /** The shared link with its description, message and picture. */
    public static class Content {
        final String link;
        final String description;
        final String message;
        final String imageUrl;

        public Content(String link, String description, String message, String imageUrl) {
            this.link = link;
            this.description = description;
            this.message = message;
            this.imageUrl = imageUrl;
        }
    }

    public static class Result {
        private final String postId;

        Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }

    /**
     * The activity is ignored here, unlike the SDK, which keeps it to open the dialog from.
     */
    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<Result> callback) {
        callbackManager = manager;
        manager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else {
                    callback.onSuccess(new Result(data.getStringExtra("post_id")));
                }
            }
        });
    }

    public void show(Content content) {
        Intent data = new Intent();
        if (FacebookSdk.getApplicationId().isEmpty()) {
            data.putExtra("error", "no application id");
        } else {
            data.putExtra("post_id", String.valueOf(nextId.getAndIncrement()));
        }
        CallbackManager.postResult(callbackManager, REQUEST_CODE, data);
    }
}
