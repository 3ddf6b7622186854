// STAND-IN for the Facebook SDK (not the real one): only what the SDK's fb package calls.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.UUID;

/**
 * Sign-in. No Facebook screen is shown: the stand-in signs in as the account it holds (set by
 * setAccount, else one it made up) and hands the result back as the sign-in activity would.
 * Without an application id the sign-in fails.
 */
public class LoginManager {

    static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    private String userId = String.valueOf(100000000000000L + (long) (Math.random() * 1e12));
    private String userName = "Facebook User";
    private String token = UUID.randomUUID().toString();
    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The Facebook account the stand-in signs in as. */
    public void setAccount(String userId, String userName, String token) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        callbackManager = manager;
        manager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                    return;
                }
                AccessToken t = new AccessToken(data.getStringExtra("token"), data.getStringExtra("user_id"));
                AccessToken.setCurrentAccessToken(t);
                callback.onSuccess(new LoginResult(t, data.getStringExtra("name")));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent data = new Intent();
        if (FacebookSdk.getApplicationId().isEmpty()) {
            data.putExtra("error", "no application id");
        } else {
            data.putExtra("user_id", userId).putExtra("name", userName).putExtra("token", token);
        }
        CallbackManager.postResult(callbackManager, REQUEST_CODE, data);
    }

    public void logOut() {
        // Clears only the token; the real SDK also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
