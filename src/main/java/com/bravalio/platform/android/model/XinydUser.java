/*
 * Holds one platform user: id, email, password, a type code, a login time, a Session holding the
 * token and a map of bound third-party accounts keyed by type. All fields start non-null ("" or 0,
 * an empty Session and an empty map), so getters and show() can be used on a fresh user. Callers
 * set fields one by one. Third-party accounts are added through addTpUser and read back by type,
 * with getFacebookUserId reading type 1.
 */
package com.bravalio.platform.android.model;

import com.bravalio.platform.android.utility.XinydDebug;

import java.util.HashMap;

/**
 * A platform user. userType: 0 guest, 1 Facebook, 2 Google, 3 platform account. A Facebook or
 * Google user holds its third-party account as a XinydTpUser under its type.
 */
public class XinydUser {

    private String userId = "";
    private String email = "";
    private String password = "";
    private int userType = 0;
    /**
     * Each new user gets its own empty Session. setSession stores the given object by reference,
     * so a token set through one holder is seen by every user handed that same Session.
     */
    private Session session = new Session();
    private long lastLoginTime = 0;
    /**
     * Keyed by the same type code as userType, so a user holds at most one account per type. The
     * map is final: it is filled in place and never replaced.
     */
    private final HashMap<Integer, XinydTpUser> tpUsers = new HashMap<Integer, XinydTpUser>();

    /** The platform session of a user; shared by the users that are handed it. */
    public static class Session {
        private String token = "";

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * Resets the token to "" rather than null, so getToken returns null only after
         * setToken(null).
         */
        public void clearSession() {
            token = "";
        }
    }

    /** A third-party (Facebook, Google) account bound to a platform user. */
    public static class XinydTpUser {
        private final int type;
        private final String tpUserId;
        private final String tpData;

        public XinydTpUser(int type, String tpUserId, String tpData) {
            this.type = type;
            this.tpUserId = tpUserId;
            this.tpData = tpData;
        }

        public String getTpUserId() {
            return tpUserId;
        }

        public String getTpData() {
            return tpData;
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /**
     * put replaces an earlier account of the same type: adding type 2 twice keeps only the second
     * one.
     */
    public void addTpUser(int type, String tpUserId, String tpData) {
        tpUsers.put(type, new XinydTpUser(type, tpUserId, tpData));
    }

    /** The third-party account of that type, or null. */
    public XinydTpUser getTpUser(int type) {
        return tpUsers.get(type);
    }

    /**
     * Returns "" when no type 1 account is bound, so callers such as show() can concatenate the
     * result without a null check.
     */
    public String getFacebookUserId() {
        XinydTpUser tp = tpUsers.get(1);
        return tp == null ? "" : tp.getTpUserId();
    }

    /**
     * Logs through XinydDebug with level 4. The password is left out of the line.
     */
    public void show() {
        XinydDebug.log("XinydUser", "user_id:" + userId + ",email:" + email + ",user_type:" + userType
                + ",last_login:" + lastLoginTime + ",facebook_id:" + getFacebookUserId(), 4);
    }
}
