/*
 * Builds parameter maps for registration, login and level-ten player events and passes each map,
 * under its platform method name, to XinydUtils.report. The registration and login events send the
 * uid and user_type of the user they are given.
 */
package com.bravalio.platform.android;

import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports registrations, logins and level-ten players to the platform, off the UI thread, with the
 * game id and device id; failures are logged only.
 */
public class XinydTracking {

    /**
     * Called right after the account has been saved, from the worker threads of the login,
     * register and Facebook flows.
     */
    public static void registerTracking(XinydUser user) {
        XinydUtils.report("register_tracking", userParams(user));
    }

    public static void loginTracking(XinydUser user) {
        XinydUtils.report("login_tracking", userParams(user));
    }

    /**
     * The player's name goes out as player_name and the account id as uid.
     */
    public static void playerLevelTenTracking(String accountID, String serverID, String playerID, String nameRole, String extras) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", accountID);
        params.put("server_id", serverID);
        params.put("player_id", playerID);
        params.put("player_name", nameRole);
        params.put("extras", extras);
        XinydUtils.report("player_level_ten_tracking", params);
    }

    private static Map<String, String> userParams(XinydUser user) {
        Map<String, String> params = new HashMap<String, String>();
        // Needs a non-null user. user_type is sent as a decimal string, for example "3" for the
        // accounts saved by saveAccountUser and "1" for Facebook logins.
        params.put("uid", user.getUserId());
        params.put("user_type", String.valueOf(user.getUserType()));
        return params;
    }
}
