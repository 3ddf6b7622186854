/*
 * Keeps the locally saved login accounts in two tables joined by user_id: user holds the session,
 * display name, account type and last login, and tp_user holds the credential for that type.
 * getAllUser joins the two back into XinydUser objects. insertUser and updateUser write through
 * save, which updates or inserts by user_id and then polls until a row matching every written
 * value is found. deleteUser removes both rows and awaits each table with the flag false. Failures
 * are printed, not thrown.
 */
package com.bravalio.platform.android.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bravalio.platform.android.model.XinydUser;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The saved accounts: a user row plus its one tp_user row. tp_user holds the third-party id and
 * data (types 1 and 2), the email and password (type 3) or the guest name (type 0). XinydDBManager
 * writes in the background, so each write here returns once its row reads back.
 */
public class UserDBManager {

    private static final String TAG = "UserDBManager";
    /** Waits up to 3 s for a write to read back. */
    private static final int WAIT_TRIES = 300;

    /**
     * Logs every row as column=value pairs at debug priority; XinydDebug prints only in debug mode
     * 0, so this is silent otherwise.
     */
    public static void showTable(Context context, String tableName) {
        try {
            Cursor c = XinydDBManager.getInstance(context).select(tableName, null, null, null);
            while (c.moveToNext()) {
                StringBuilder sb = new StringBuilder(tableName).append(':');
                for (int i = 0; i < c.getColumnCount(); i++) {
                    sb.append(' ').append(c.getColumnName(i)).append('=').append(c.getString(i));
                }
                XinydDebug.log(TAG, sb.toString(), 3);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The visible users, newest login first. */
    public static ArrayList<XinydUser> getAllUser(Context context) {
        ArrayList<XinydUser> users = new ArrayList<XinydUser>();
        try {
            XinydDBManager db = XinydDBManager.getInstance(context);
            // Rows with is_visiable other than 1 are skipped; insertUser always writes 1.
            Cursor c = db.select("user", null, "is_visiable=?", new String[]{"1"}, "last_login DESC");
            while (c.moveToNext()) {
                XinydUser user = new XinydUser();
                user.setUserId(c.getString(c.getColumnIndex("user_id")));
                user.getSession().setToken(c.getString(c.getColumnIndex("session")));
                user.setEmail(c.getString(c.getColumnIndex("unique_flag")));
                user.setUserType(c.getInt(c.getColumnIndex("current_user_type")));
                user.setLastLoginTime(c.getLong(c.getColumnIndex("last_login")));
                Cursor tp = db.select("tp_user", null, "user_id=?", new String[]{user.getUserId()});
                // Only the first tp_user row of a user is read; with none, the user keeps only
                // what the user row holds.
                if (tp.moveToFirst()) {
                    String tpId = tp.getString(tp.getColumnIndex("tp_user_id"));
                    String tpData = tp.getString(tp.getColumnIndex("tp_user_data"));
                    int type = user.getUserType();
                    // Types 1 and 2 become third-party entries, and a blank unique_flag is filled
                    // from the name in their data. Type 3 reads its password from tp_user_data,
                    // and any other type takes nothing from the row.
                    if (type == 1 || type == 2) {
                        user.addTpUser(type, tpId, tpData);
                        if ("".equals(user.getEmail())) {
                            user.setEmail(nameOf(tpData));
                        }
                    } else if (type == 3) {
                        user.setPassword(tpData);
                    }
                }
                tp.close();
                users.add(user);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return users;
    }

    /** A third-party user is listed under the name in its data. */
    private static String nameOf(String tpData) {
        try {
            // optString gives "" when there is no name; malformed data throws and also yields "".
            return new JSONObject(tpData).optString("name");
        } catch (Exception e) {
            return "";
        }
    }

    /** Saves the user; one already saved under its id is replaced. */
    public static void insertUser(Context context, XinydUser user) {
        ContentValues u = new ContentValues();
        u.put("user_id", user.getUserId());
        u.put("session", user.getSession() == null ? "" : user.getSession().getToken());
        u.put("unique_flag", user.getEmail());
        u.put("current_user_type", user.getUserType());
        u.put("is_visiable", 1);
        u.put("last_login", user.getLastLoginTime());
        ContentValues tp = new ContentValues();
        tp.put("user_id", user.getUserId());
        tp.put("user_type", user.getUserType());
        // The tp_user row holds the credential of the current type only: the matching third-party
        // entry when the user has one, otherwise the email as id and, for type 3 alone, the
        // password.
        XinydUser.XinydTpUser tpUser = user.getTpUser(user.getUserType());
        if (tpUser != null) {
            tp.put("tp_user_id", tpUser.getTpUserId());
            tp.put("tp_user_data", tpUser.getTpData());
        } else {
            tp.put("tp_user_id", user.getEmail());
            tp.put("tp_user_data", user.getUserType() == 3 ? user.getPassword() : "");
        }
        // user is written and awaited before tp_user, and each save waits on its own.
        save(context, "user", u);
        save(context, "tp_user", tp);
    }

    /** Records a new login of a saved user: now is its last login. */
    public static void updateUser(Context context, XinydUser user) {
        // Stored in seconds, and set on the passed user object as well as in the row.
        user.setLastLoginTime(System.currentTimeMillis() / 1000);
        ContentValues u = new ContentValues();
        u.put("user_id", user.getUserId());
        u.put("last_login", user.getLastLoginTime());
        // Only user_id and last_login are written, so an existing row keeps its other columns.
        save(context, "user", u);
    }

    public static void deleteUser(Context context, String userId) {
        try {
            XinydDBManager db = XinydDBManager.getInstance(context);
            String[] args = new String[]{userId};
            // Both deletes are issued before either wait.
            db.delete("user", "user_id=?", args);
            db.delete("tp_user", "user_id=?", args);
            db.await("user", "user_id=?", args, false, WAIT_TRIES);
            db.await("tp_user", "user_id=?", args, false, WAIT_TRIES);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Updates the row of values' user_id, or inserts it, and waits until it reads back. */
    private static void save(Context context, String table, ContentValues values) {
        try {
            XinydDBManager db = XinydDBManager.getInstance(context);
            // Rows are keyed by user_id in both tables, so values must carry it.
            String[] id = new String[]{values.getAsString("user_id")};
            Cursor saved = db.select(table, new String[]{"_id"}, "user_id=?", id);
            boolean exists = saved.getCount() > 0;
            saved.close();
            if (exists) {
                db.update(table, values, "user_id=?", id);
            } else {
                db.insert(table, values);
            }
            // The wait clause checks every written column, not just the id. For example,
            // {user_id=u1, last_login=1000} gives "user_id=? AND last_login=?" with ["u1",
            // "1000"]. Keys come in whatever order keySet yields, the same order for the clause
            // and the args.
            StringBuilder where = new StringBuilder();
            String[] args = new String[values.size()];
            int i = 0;
            for (String key : values.keySet()) {
                where.append(i == 0 ? "" : " AND ").append(key).append("=?");
                args[i++] = String.valueOf(values.get(key));
            }
            db.await(table, where.toString(), args, true, WAIT_TRIES);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
