package com.bravalio.platform.android.fb;

import com.bravalio.platform.android.XinydResponse;

/**
 * The listeners of FacebookFunction. Each gets one XinydResponse: its code is the platform method
 * id << 16 | error code (no method id for the Facebook-only jobs: invite, share, like count), 0x1000
 * for a network, parse or Facebook failure; its extra is the job's result.
 */
public interface FacebookInterface {

    /** Login (extra null); also the logout listener. */
    public interface FbLoginListener {
        /**
         * One listener type serves both login and logout; the method id in the high 16 bits of the
         * code tells which call this response answers.
         */
        public void onComplete(XinydResponse response);
    }

    /** Bind: extra is the bound Facebook user id. */
    public interface OnBindCompleteListener {
        public void onComplete(XinydResponse response);
    }

    /** Unbound friends: extra is a JSONArray of {"id", "name"}. */
    public interface OnUnbindFriendListener {
        public void onComplete(XinydResponse response);
    }

    /** Invite: extra is a JSONObject {"request": id, "to": [recipient ids]}. */
    public interface InviteCompleteListener {
        public void onComplete(XinydResponse response);
    }

    /** Is-bound: extra is a Boolean. */
    public interface FbIsBindListener {
        public void onComplete(XinydResponse response);
    }

    /** Share: extra is the post id. */
    public interface OnFbPublishListener {
        public void onComplete(XinydResponse response);
    }

    /** Page like count: extra is an Integer. */
    public interface OnPublicCompleteListener {
        /**
         * This job has no method id, so a code of 0 is plain success; FacebookWindow shows the
         * extra as the count only in that case.
         */
        public void onComplete(XinydResponse response);
    }
}
