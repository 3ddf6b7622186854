package com.bravalio.platform.android.fb;

import android.content.Context;
import android.content.Intent;

import com.bravalio.platform.android.Navigate;

// SKELETON: compile-only bodies, to be replaced by the facebook helper
public class FacebookFunction {

    private static FacebookFunction instance = null;

    public static FacebookFunction getInstance() {
        return instance;
    }

    public static FacebookFunction getInstance(Context context) {
        if (instance == null) {
            instance = new FacebookFunction();
        }
        return instance;
    }

    public void login(FacebookInterface.FbLoginListener listener, int type) {
    }

    public void logout(Object listener) {
    }

    public void setWindowEventListener(Navigate.OnWindowEventListener listener) {
    }

    public void setBindListener(FacebookInterface.OnBindCompleteListener listener) {
    }

    public void setUnbindFriendListener(FacebookInterface.OnUnbindFriendListener listener) {
    }

    public void getUnbindFriends() {
    }

    public void inviteFriends(String[] ids, FacebookInterface.InviteCompleteListener listener, String title) {
    }

    public void isUidBindToFb(String uid, FacebookInterface.FbIsBindListener listener) {
    }

    public void share(String des, String link, String msg, String imgLink, FacebookInterface.OnFbPublishListener listener) {
    }

    public void getFacebookLikedAmount(String siteName, FacebookInterface.OnPublicCompleteListener listener) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
