package com.bravalio.platform.android.utility;

import android.content.Context;

import com.bravalio.platform.android.model.XinydUser;

import java.util.ArrayList;

// SKELETON: compile-only bodies, to be replaced by the login helper
public class UserDBManager {

    public static void showTable(Context context, String tableName) {
    }

    public static ArrayList<XinydUser> getAllUser(Context context) {
        return new ArrayList<XinydUser>();
    }

    public static void insertUser(Context context, XinydUser user) {
    }

    public static void updateUser(Context context, XinydUser user) {
    }

    public static void deleteUser(Context context, String userId) {
    }
}
