/*
 * Hosts the SDK in a bare activity: onCreate calls Xinyd.init first, then startup and
 * xinydOnCreate, and posts login() to the decor view so that the login window opens only after the
 * activity's own window exists. The lifecycle callbacks, the back press and activity results are
 * each forwarded to the matching Xinyd call. Start, restart and resume forward after the
 * superclass call, while pause, stop, destroy and back forward before it. The SDK's checked
 * exceptions are caught and logged rather than thrown. The login listener keeps the last response
 * and user in public fields, which a host can read.
 */
package com.bravalio.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.model.XinydUser;

/**
 * A minimal game activity, wired to the SDK the way a game does it: init and startup in onCreate,
 * every lifecycle call forwarded, and the login window opened with a listener that logs what it
 * receives.
 */
public class GameActivity extends Activity {

    private static final String TAG = "ExampleGame";

    /** What the login listener received last (for the host that runs this example). */
    public XinydResponse lastResponse;
    /**
     * Stays null until onComplete runs, and onComplete may itself pass null, as its log line
     * allows for.
     */
    public XinydUser lastUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // a pre-Material theme, as games of the SDK's age use: the login window's icons and words show as written
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        // The theme is set before super.onCreate, so it is in place before any view is created.
        super.onCreate(savedInstanceState);
        // Init must come before every other Xinyd call; the calls after it throw
        // XinydCallMethodBeforeInitException when init has not run.
        Xinyd.init(this, 1, Xinyd.Language.LANG_EN, Xinyd.Platform.GAME168, "example-client", "example-secret", true);
        try {
            Xinyd.startup();
            Xinyd.xinydOnCreate(savedInstanceState);
        } catch (XinydCallMethodBeforeInitException e) {
            Log.e(TAG, "sdk call failed", e);
        }
        // the login window is opened once the activity has started, as a game's first screen does
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                login();
            }
        });
    }

    private void login() {
        try {
            Xinyd.login(new Xinyd.XydLoginListener() {
                @Override
                public void onFail(int errorCode, String msg) {
                    Log.i(TAG, "login failed: " + errorCode + " " + msg);
                }

                @Override
                public void onComplete(XinydResponse response, XinydUser userModel) {
                    lastResponse = response;
                    lastUser = userModel;
                    // The hex code holds the platform method id in its upper 16 bits and the
                    // platform's error code in its lower 16 bits. For example, a successful
                    // platform_user_login (mid 2) prints 0x20000.
                    Log.i(TAG, "login result " + response.getErrorCodeHex() + " " + response.getMsg()
                            + (userModel == null ? "" : ", uid " + userModel.getUserId()));
                }

                @Override
                public void onException(XinydLoginException exp) {
                    Log.i(TAG, "login exception: " + exp.getMessage());
                }
            }, true);
        } catch (XinydCallMethodBeforeInitException | XinydLoginException e) {
            Log.e(TAG, "sdk call failed", e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            Xinyd.xinydOnStart();
        } catch (XinydCallMethodBeforeInitException e) {
            Log.e(TAG, "sdk call failed", e);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            Xinyd.xinydOnRestart();
        } catch (XinydCallMethodBeforeInitException e) {
            Log.e(TAG, "sdk call failed", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Xinyd.xinydOnResume();
        } catch (XinydCallMethodBeforeInitException e) {
            Log.e(TAG, "sdk call failed", e);
        }
    }

    @Override
    protected void onPause() {
        // Teardown callbacks reach the SDK before the superclass runs, the reverse of the setup
        // callbacks above.
        try {
            Xinyd.xinydOnPause();
        } catch (XinydCallMethodBeforeInitException e) {
            Log.e(TAG, "sdk call failed", e);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        try {
            Xinyd.xinydOnStop();
        } catch (XinydCallMethodBeforeInitException e) {
            Log.e(TAG, "sdk call failed", e);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            Xinyd.xinydOnDestroy();
        } catch (XinydCallMethodBeforeInitException e) {
            Log.e(TAG, "sdk call failed", e);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            Xinyd.xinydOnBackPressed();
        } catch (XinydCallMethodBeforeInitException e) {
            Log.e(TAG, "sdk call failed", e);
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Every result the activity receives is passed on, whatever its request code, so the
            // SDK must pick out its own results.
            Xinyd.xinydOnActivityResult(requestCode, resultCode, data);
        } catch (XinydCallMethodBeforeInitException e) {
            Log.e(TAG, "sdk call failed", e);
        }
    }
}
