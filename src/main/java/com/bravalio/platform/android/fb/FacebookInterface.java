package com.bravalio.platform.android.fb;

import com.bravalio.platform.android.XinydResponse;

// SKELETON: compile-only, to be replaced by the facebook helper
public interface FacebookInterface {

    public interface FbLoginListener {
        public void onComplete(XinydResponse response);
    }

    public interface OnBindCompleteListener {
    }

    public interface OnUnbindFriendListener {
    }

    public interface InviteCompleteListener {
    }

    public interface FbIsBindListener {
    }

    public interface OnFbPublishListener {
    }

    public interface OnPublicCompleteListener {
    }
}
