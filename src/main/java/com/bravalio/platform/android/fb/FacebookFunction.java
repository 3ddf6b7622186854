/*
 * Keeps one lazily made instance, which holds a CallbackManager and a single LoginManager callback
 * registered in the constructor. Each sign-in stores its continuation in afterSignIn before
 * Facebook login starts; the registered callback takes the continuation and clears it, so only the
 * sign-in started last receives the result. The activity must forward onActivityResult here, or
 * neither sign-in nor dialog results arrive. Platform requests and Graph reads run on new threads
 * and post results through mainHandler, with codes built as mid << 16 | error code, or FAILED when
 * an exception is thrown.
 */
package com.bravalio.platform.android.fb;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Navigate;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.XinydTracking;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's Facebook jobs: sign-in and platform login or bind, friends, invites, shares and page
 * likes. One instance; every listener is called on the UI thread.
 */
public class FacebookFunction {

    private static final String TAG = "FacebookFunction";
    /**
     * Matches the 0x1000 that the login and register windows use for a network or parse failure.
     */
    private static final int FAILED = 0x1000;

    /**
     * The first Context wins; later calls to getInstance(Context) ignore their argument.
     */
    private static FacebookFunction instance = null;

    private final Context mContext;
    /**
     * Bound to the main looper, so Runnables posted from worker threads run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by sign-in and by the invite and share dialogs; all of them depend on
     * onActivityResult reaching it.
     */
    private final CallbackManager callbackManager = new CallbackManager();
    private Navigate.OnWindowEventListener windowEventListener;
    private FacebookInterface.OnBindCompleteListener bindListener;
    private FacebookInterface.OnUnbindFriendListener unbindFriendListener;
    /** What the running sign-in was started for. */
    private FacebookCallback<LoginResult> afterSignIn;

    private FacebookFunction(Context context) {
        mContext = context;
        // Registered once, so every sign-in result passes through this one callback.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // Cleared before the call, so a continuation runs at most once; a result that
                // arrives with nothing pending is dropped.
                FacebookCallback<LoginResult> next = afterSignIn;
                afterSignIn = null;
                if (next != null) {
                    next.onSuccess(result);
                }
            }

            @Override
            public void onError(FacebookException error) {
                XinydDebug.log(TAG, "facebook sign-in failed: " + error.getMessage(), 5);
                FacebookCallback<LoginResult> next = afterSignIn;
                afterSignIn = null;
                if (next != null) {
                    next.onError(error);
                }
            }
        });
    }

    /** The instance, or null before getInstance(Context) made it. */
    public static FacebookFunction getInstance() {
        return instance;
    }

    public static FacebookFunction getInstance(Context context) {
        if (instance == null) {
            instance = new FacebookFunction(context);
        }
        return instance;
    }

    public void setWindowEventListener(Navigate.OnWindowEventListener listener) {
        windowEventListener = listener;
    }

    public void setBindListener(FacebookInterface.OnBindCompleteListener listener) {
        bindListener = listener;
    }

    public void setUnbindFriendListener(FacebookInterface.OnUnbindFriendListener listener) {
        unbindFriendListener = listener;
    }

    /** Signs out of Facebook; the listener (may be null) is told when done. */
    public void logout(FacebookInterface.FbLoginListener listener) {
        // Runs synchronously, and the listener then gets code 0.
        LoginManager.getInstance().logOut();
        if (listener != null) {
            listener.onComplete(new XinydResponse(0, XinydUtils.getWords("success"), null));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void signIn(final FacebookCallback<LoginResult> next) {
        FacebookSdk.setApplicationId(Constant.fbAppID);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Set on the main thread just before login starts, so a second sign-in replaces a
                // continuation that is still pending.
                afterSignIn = next;
                LoginManager.getInstance().logInWithReadPermissions(Constant.activity, Arrays.asList("public_profile", "user_friends"));
            }
        });
    }

    /**
     * type 0: Facebook sign-in, then the platform login (the listener gets the result and the window
     * listener closes the login window); type 1: sign-in, then binding the logged-in platform user
     * to that Facebook account (result to the bind listener).
     */
    public void login(final FacebookInterface.FbLoginListener listener, final int type) {
        signIn(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult result) {
                // The platform requests block, so they run off the thread that delivers the
                // sign-in result.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Any type other than 1 is treated as a platform login.
                        if (type == 1) {
                            bindToPlatform(result);
                        } else {
                            platformLogin(result, listener);
                        }
                    }
                }).start();
            }

            @Override
            public void onError(FacebookException error) {
                if (type == 1) {
                    // For fb_bind (mid 48) this gives 48 << 16 | 0x1000 = 0x301000.
                    XinydResponse r = new XinydResponse(XinydMid.mid("fb_bind") << 16 | FAILED, XinydUtils.getWords("bindFailed"), null);
                    if (bindListener != null) {
                        bindListener.onComplete(r);
                    }
                } else if (listener != null) {
                    // For tp_user_login (mid 3) this gives 0x31000; with a null listener, nothing
                    // is reported.
                    listener.onComplete(new XinydResponse(XinydMid.mid("tp_user_login") << 16 | FAILED,
                            XinydUtils.getWords("loginFailed"), null));
                }
            }
        });
    }

    /** The tp_data of a Facebook user, as saved and sent at each login. */
    private static String tpData(LoginResult result) throws Exception {
        JSONObject data = new JSONObject();
        // A JSON object holding the Facebook user id and name; the same string is sent to the
        // platform and stored with addTpUser.
        data.put("tp_user_id", result.getAccessToken().getUserId());
        data.put("name", result.getName());
        return data.toString();
    }

    private void platformLogin(LoginResult result, final FacebookInterface.FbLoginListener listener) {
        int mid = XinydMid.mid("tp_user_login");
        XinydResponse response;
        try {
            String fbId = result.getAccessToken().getUserId();
            String data = tpData(result);
            Map<String, String> params = new HashMap<String, String>();
            params.put("tp_code", "fb");
            params.put("tp_data", data);
            params.put("tp_user_id", fbId);
            params.put("device_id", Constant.deviceID);
            params.put("game_id", String.valueOf(Constant.gameID));
            JSONObject res = new JSONObject(XinydUtils.makeRequest(Constant.platformURL, params, mid));
            int errorCode = res.getInt("error_code");
            if (errorCode == 0) {
                String uid = res.getString("uid");
                // Removes any stored row for this uid before insertUser writes a fresh one.
                UserDBManager.deleteUser(mContext, uid);
                XinydUser user = new XinydUser();
                user.setUserId(uid);
                if (Constant.CURRENT_USER != null) {
                    // The session is carried over only when a current user exists.
                    user.setSession(Constant.CURRENT_USER.getSession());
                }
                user.setUserType(1);
                user.addTpUser(1, fbId, data);
                user.setLastLoginTime(System.currentTimeMillis() / 1000);
                Constant.CURRENT_USER = user;
                UserDBManager.insertUser(mContext, user);
                // is_reg 1 marks a newly created account; a missing field reads as -1 and counts
                // as a login.
                if (res.optInt("is_reg", -1) == 1) {
                    XinydTracking.registerTracking(user);
                } else {
                    XinydTracking.loginTracking(user);
                }
                response = new XinydResponse(mid << 16, XinydUtils.getWords("success"), null);
            } else {
                XinydDebug.log(TAG, "facebook login refused: error_code " + errorCode, 5);
                response = new XinydResponse(mid << 16 | errorCode, XinydUtils.getWords("loginFailed"), null);
            }
        } catch (Exception e) {
            XinydDebug.log(TAG, "facebook login failed: " + e, 5);
            response = new XinydResponse(mid << 16 | FAILED, XinydUtils.getWords("loginFailed"), null);
        }
        final XinydResponse r = response;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(r);
                }
                // The window closes only after a success, and only after the game's listener has
                // been told.
                if (r.getErrorCode() == 0 && windowEventListener != null) {
                    windowEventListener.onWindowClose(Navigate.WindowEventCode.WINDOW_CLOSE, "", "");
                }
            }
        });
    }

    private void bindToPlatform(LoginResult result) {
        int mid = XinydMid.mid("fb_bind");
        XinydResponse response;
        try {
            String fbId = result.getAccessToken().getUserId();
            Map<String, String> params = new HashMap<String, String>();
            // With no current user, an empty uid is sent and the request still goes out.
            params.put("uid", Constant.CURRENT_USER == null ? "" : Constant.CURRENT_USER.getUserId());
            params.put("tp_user_id", fbId);
            params.put("tp_data", tpData(result));
            params.put("game_id", String.valueOf(Constant.gameID));
            int errorCode = new JSONObject(XinydUtils.makeRequest(Constant.platformURL, params, mid)).getInt("error_code");
            // On success, the extra carries the Facebook user id.
            response = errorCode == 0 ? new XinydResponse(mid << 16, XinydUtils.getWords("success"), fbId)
                    : new XinydResponse(mid << 16 | errorCode, XinydUtils.getWords("bindFailed"), null);
        } catch (Exception e) {
            response = new XinydResponse(mid << 16 | FAILED, XinydUtils.getWords("bindFailed"), null);
        }
        final XinydResponse r = response;
        // The bind listener is read when the result is ready; if none is set by then, the result
        // is dropped.
        final FacebookInterface.OnBindCompleteListener l = bindListener;
        if (l != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onComplete(r);
                }
            });
        }
    }

    /** Asks the platform whether the user has a Facebook account bound. */
    public void isUidBindToFb(final String uid, final FacebookInterface.FbIsBindListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int mid = XinydMid.mid("fb_is_bind");
                XinydResponse response;
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", uid);
                    params.put("game_id", String.valueOf(Constant.gameID));
                    JSONObject res = new JSONObject(XinydUtils.makeRequest(Constant.platformURL, params, mid));
                    int errorCode = res.getInt("error_code");
                    // The extra is a Boolean that is true only when is_bind is 1; a missing field
                    // reads as 0, which gives false.
                    response = errorCode == 0 ? new XinydResponse(mid << 16, XinydUtils.getWords("success"), res.optInt("is_bind") == 1)
                            : new XinydResponse(mid << 16 | errorCode, XinydUtils.getWords("networkError"), null);
                } catch (Exception e) {
                    response = new XinydResponse(mid << 16 | FAILED, XinydUtils.getWords("networkError"), null);
                }
                final XinydResponse r = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(r);
                    }
                });
            }
        }).start();
    }

    /** The user's Facebook friends (signing in first if needed) less those bound to this game. */
    public void getUnbindFriends() {
        // Captured now, so a later setUnbindFriendListener does not redirect this request.
        final FacebookInterface.OnUnbindFriendListener listener = unbindFriendListener;
        // An existing access token is used directly, and a sign-in is started only when there is
        // none.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            readUnbindFriends(token, listener);
            return;
        }
        signIn(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                readUnbindFriends(result.getAccessToken(), listener);
            }

            @Override
            public void onError(FacebookException error) {
                listener.onComplete(new XinydResponse(XinydMid.mid("fb_bound_friends") << 16 | FAILED,
                        XinydUtils.getWords("networkError"), null));
            }
        });
    }

    private void readUnbindFriends(final AccessToken token, final FacebookInterface.OnUnbindFriendListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int mid = XinydMid.mid("fb_bound_friends");
                XinydResponse response;
                try {
                    JSONArray friends = new JSONObject(graphGet("me/friends?access_token="
                            + URLEncoder.encode(token.getToken(), "UTF-8"))).getJSONArray("data");
                    StringBuilder ids = new StringBuilder();
                    for (int i = 0; i < friends.length(); i++) {
                        // Builds a comma-joined id list such as "11,22,33", or an empty string
                        // when there are no friends.
                        ids.append(i == 0 ? "" : ",").append(friends.getJSONObject(i).getString("id"));
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("fb_ids", ids.toString());
                    params.put("game_id", String.valueOf(Constant.gameID));
                    JSONObject res = new JSONObject(XinydUtils.makeRequest(Constant.platformURL, params, mid));
                    int errorCode = res.getInt("error_code");
                    if (errorCode == 0) {
                        // Bound ids go into a set for lookup; the result keeps the full friend
                        // objects, in Graph order.
                        Set<String> bound = new HashSet<String>();
                        JSONArray b = res.getJSONArray("bound");
                        for (int i = 0; i < b.length(); i++) {
                            bound.add(b.getString(i));
                        }
                        JSONArray unbound = new JSONArray();
                        for (int i = 0; i < friends.length(); i++) {
                            if (!bound.contains(friends.getJSONObject(i).getString("id"))) {
                                unbound.put(friends.getJSONObject(i));
                            }
                        }
                        response = new XinydResponse(mid << 16, XinydUtils.getWords("success"), unbound);
                    } else {
                        response = new XinydResponse(mid << 16 | errorCode, XinydUtils.getWords("networkError"), null);
                    }
                } catch (Exception e) {
                    XinydDebug.log(TAG, "friends not read: " + e, 5);
                    response = new XinydResponse(mid << 16 | FAILED, XinydUtils.getWords("networkError"), null);
                }
                final XinydResponse r = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(r);
                    }
                });
            }
        }).start();
    }

    /** Facebook's game-request dialog to the given ids; the listener may be null. */
    public void inviteFriends(String[] ids, final FacebookInterface.InviteCompleteListener listener, String title) {
        FacebookSdk.setApplicationId(Constant.fbAppID);
        GameRequestDialog dialog = new GameRequestDialog(Constant.activity);
        dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                if (listener != null) {
                    JSONObject extra = new JSONObject();
                    try {
                        // If a put fails, the partly filled extra is still sent with success.
                        extra.put("request", result.getRequestId());
                        extra.put("to", new JSONArray(result.getRequestRecipients()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The code here is 0 with no method id in its upper bits, unlike the platform
                    // calls.
                    listener.onComplete(new XinydResponse(0, XinydUtils.getWords("success"), extra));
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (listener != null) {
                    listener.onComplete(new XinydResponse(FAILED, error.getMessage(), null));
                }
            }
        });
        dialog.show(new GameRequestDialog.Content(title, Arrays.asList(ids)));
    }

    /** Facebook's share dialog for the link; the listener gets the post id. */
    public void share(String des, String link, String msg, String img_link, final FacebookInterface.OnFbPublishListener listener) {
        FacebookSdk.setApplicationId(Constant.fbAppID);
        ShareDialog dialog = new ShareDialog(Constant.activity);
        dialog.registerCallback(callbackManager, new FacebookCallback<ShareDialog.Result>() {
            @Override
            public void onSuccess(ShareDialog.Result result) {
                // The listener must not be null here, unlike in inviteFriends.
                listener.onComplete(new XinydResponse(0, XinydUtils.getWords("success"), result.getPostId()));
            }

            @Override
            public void onError(FacebookException error) {
                listener.onComplete(new XinydResponse(FAILED, error.getMessage(), null));
            }
        });
        dialog.show(new ShareDialog.Content(link, des, msg, img_link));
    }

    /** The like count of a Facebook page, read from the Graph API. */
    public void getFacebookLikedAmount(final String siteName, final FacebookInterface.OnPublicCompleteListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                XinydResponse response;
                try {
                    // The page name is URL-encoded and used as the Graph path. A reply without
                    // likes throws and is reported as FAILED with fb_like_auth_error.
                    JSONObject page = new JSONObject(graphGet(URLEncoder.encode(siteName, "UTF-8") + "?fields=likes"));
                    response = new XinydResponse(0, XinydUtils.getWords("success"), page.getInt("likes"));
                } catch (Exception e) {
                    XinydDebug.log(TAG, "likes not read: " + e, 5);
                    response = new XinydResponse(FAILED, XinydUtils.getWords("fb_like_auth_error"), null);
                }
                final XinydResponse r = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(r);
                    }
                });
            }
        }).start();
    }

    /** A GET of the Graph API (system property xinyd.facebookGraphURL, else Facebook's). */
    private static String graphGet(String path) throws Exception {
        // The base is read on every call and joined to the path as it is, so an override must end
        // with a slash.
        return XinydUtils.httpGet(System.getProperty("xinyd.facebookGraphURL", "https://graph.facebook.com/") + path);
    }
}
