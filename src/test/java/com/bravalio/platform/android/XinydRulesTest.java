package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravalio.platform.android.exception.XinydDBException;
import com.bravalio.platform.android.model.SQL;
import com.bravalio.platform.android.utility.XinydDBManager;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

/** The rules the jobs rest on: words and bank texts, SQL and the database, makeRequest. */
public class XinydRulesTest extends SdkTestBase {

    @Test
    public void wordsFallBackToEnglishThenToTheKey() {
        Constant.language = "zh_CN";
        assertEquals("储值成功", XinydUtils.getWords("offerSuccess"));
        assertEquals("ensure network", XinydUtils.getWords("ensure_network"));
        assertEquals("newmessage", XinydUtils.getWords("newmessage"));
        Constant.language = "xx_XX";
        assertEquals("Purchase successful", XinydUtils.getWords("offerSuccess"));

        Constant.platformID = 38;
        assertEquals("Bayar", XinydUtils.getBankTips("buy"));
        assertNull(XinydUtils.getBankTips("vbankinfopart1"));
        Constant.platformID = 2;
        assertNull(XinydUtils.getBankTips("buy"));
    }

    @Test
    public void sqlChecksItsStatementAndWritesLoggableText() throws Exception {
        SQL sql = new SQL();
        assertThrows(XinydDBException.class, () -> sql.prepareForInsert("user", new ContentValues()));
        assertThrows(XinydDBException.class, () -> sql.prepareForDelete("", "user_id=?", new String[] {"1"}));
        assertFalse(sql.isPrepared());
        ContentValues v = new ContentValues();
        v.put("session", "s1");
        sql.prepareForUpdate("user", v, "user_id=? AND is_visiable=?", new String[] {"u1", "1"});
        assertEquals("UPDATE user SET session = 's1' WHERE user_id='u1' AND is_visiable='1';", sql.toString());
        sql.prepareForDelete("user", "user_id=?", null);
        assertEquals("DELETE FROM user", sql.toString());
        sql.prepareForSelect("tp_user", null, "user_id=?", new String[] {"u1"});
        assertEquals("SELECT * FROM tp_user WHERE user_id='u1';", sql.toString());
    }

    @Test
    public void dbManagerRunsStatementsOnTheSchema() throws Exception {
        final XinydDBManager db = XinydDBManager.getInstance(RuntimeEnvironment.getApplication());
        for (String id : new String[] {"u1", "u2"}) {
            ContentValues v = new ContentValues();
            v.put("user_id", id);
            v.put("last_login", id.equals("u1") ? 5 : 9);
            db.insert("user", v);
        }
        waitFor(() -> count(db.select("user", null, null, null)) == 2);
        Cursor newest = db.select("user", new String[] {"user_id"}, null, null, "last_login DESC");
        newest.moveToFirst();
        assertEquals("u2", newest.getString(0));
        newest.close();
        ContentValues session = new ContentValues();
        session.put("session", "token");
        db.update("user", session, "user_id=?", new String[] {"u1"});
        waitFor(() -> count(db.select("user", null, "session=?", new String[] {"token"})) == 1);
        db.delete("user", "user_id=?", new String[] {"u2"});
        waitFor(() -> count(db.selectAsync("user", null, null, null)) == 1);
        assertThrows(XinydDBException.class, () -> db.select("no_such_table", null, null, null));
        // writes run in the order they are made: each row inserted then deleted at once is gone
        // once the marker written after them is there
        for (int i = 0; i < 30; i++) {
            ContentValues v = new ContentValues();
            v.put("user_id", "w" + i);
            db.insert("user", v);
            db.delete("user", "user_id=?", new String[] {"w" + i});
        }
        ContentValues marker = new ContentValues();
        marker.put("user_id", "marker");
        db.insert("user", marker);
        waitFor(() -> count(db.select("user", null, "user_id=?", new String[] {"marker"})) == 1);
        assertEquals(0, count(db.select("user", null, "user_id LIKE ?", new String[] {"w%"})));
    }

    @Test
    public void debugModeThreeCreatesNoTables() throws Exception {
        XinydDebug.setDebugMode(3);
        try {
            XinydDBManager db = XinydDBManager.getInstance(RuntimeEnvironment.getApplication());
            assertThrows(XinydDBException.class, () -> db.select("user", null, null, null));
        } finally {
            XinydDebug.setDebugMode(1);
        }
    }

    @Test
    public void makeRequestPostsTheFormAndFailsOnErrors() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("package_name", "é & =");
        params.put("left_out", null);
        String body = XinydUtils.makeRequest(server.url(), params, XinydMid.mid("get_game_package_info"));
        assertEquals(1, new JSONObject(body).getInt("error_code"));
        Map<String, String> sent = server.calls.get(0);
        assertEquals("é & =", sent.get("package_name"));
        assertFalse(sent.containsKey("left_out"));
        // an unknown method is answered 404
        assertThrows(IOException.class, () -> XinydUtils.makeRequest(server.url(), params, 999));
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        assertThrows(IOException.class, () -> XinydUtils.makeRequest("http://127.0.0.1:" + closed.getLocalPort() + "/", params, 16));
        assertThrows(IOException.class, () -> XinydUtils.makeRequest("", params, 16));
    }

    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }
}
