package com.bravalio.platform.android;

import com.bravalio.platform.android.model.XinydUser;

// SKELETON: compile-only bodies, to be replaced by the core helper
public class XinydTracking {

    public static void registerTracking(XinydUser user) {
    }

    public static void loginTracking(XinydUser user) {
    }

    public static void playerLevelTenTracking(String accountID, String serverID, String playerID, String nameRole, String extras) {
    }
}
