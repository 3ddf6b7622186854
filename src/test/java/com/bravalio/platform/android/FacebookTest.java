/*
 * Tests the SDK's Facebook features (login, binding, the unbound-friend list, invite and share
 * dialogs, and the page window) by driving the example GameActivity against the test `server` from
 * SdkTestBase. Setup sets a LoginManager account, points Graph requests at the server, starts the
 * game and waits until the Facebook app id has been loaded. Results arrive through
 * `game.lastResponse`/`game.lastUser` or through the shared `result` field that each listener
 * lambda writes. Each response code is the method's mid shifted left 16 bits, with a low part that
 * is zero on success and 0x1000 or an HTTP-like status such as 409 on failure. Views are found by
 * walking every window root that WindowManagerGlobal knows.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.bravalio.example.GameActivity;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydUtils;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class FacebookTest extends SdkTestBase {

    /**
     * Written by listener lambdas; cleared to null before each call so `waitFor(() -> result !=
     * null)` waits for that call's own answer and not an earlier one.
     */
    private XinydResponse result;
    private GameActivity game;

    @Before
    public void signedInAsAnn() throws Exception {
        // The property holds the test server's `graph/` path and is set before the game starts.
        System.setProperty("xinyd.facebookGraphURL", server.url() + "graph/");
        // Ann, Facebook id 1001 with token fb-token-1001, is the account each test uses unless it
        // replaces it, as the refused-token test does.
        LoginManager.getInstance().setAccount("1001", "Ann", "fb-token-1001");
        game = startGame();
        // Tests that later blank `Constant.fbAppID` rely on it having been fetched once here.
        waitFor(() -> !Constant.fbAppID.isEmpty());
    }

    @Test
    public void facebookLoginFromWindowThenFromSavedList() throws Exception {
        click("FB Login");
        waitFor(() -> game.lastResponse != null);
        assertEquals(XinydMid.mid("tp_user_login") << 16, game.lastResponse.getCode());
        XinydUser user = game.lastUser;
        assertEquals(1, user.getUserType());
        assertEquals("1001", user.getFacebookUserId());
        assertEquals("example-fb-app-id", FacebookSdk.getApplicationId());
        // Ann is the only user saved so far, so index 0 is her.
        XinydUser saved = UserDBManager.getAllUser(game).get(0);
        assertEquals(user.getUserId(), saved.getUserId());
        assertEquals(1, saved.getUserType());
        assertEquals("Ann", new JSONObject(saved.getTpUser(1).getTpData()).getString("name"));
        waitFor(() -> server.callsOf("register_tracking").size() == 1);
        // The SDK window with the FB Login button has closed after success.
        assertNull(text("FB Login"));

        // no app id yet: it is fetched first; the same Facebook account logs in to the same uid
        Constant.fbAppID = "";
        FacebookSdk.setApplicationId("");
        reopenLogin();
        click("FB Login");
        waitFor(() -> game.lastResponse != null);
        assertEquals(XinydMid.mid("tp_user_login") << 16, game.lastResponse.getCode());
        assertEquals(user.getUserId(), game.lastUser.getUserId());
        // One package-info fetch at game start and a second caused by the blanked app id.
        assertEquals(2, server.callsOf("get_game_package_info").size());
        assertEquals("example-fb-app-id", FacebookSdk.getApplicationId());
        // A second login of an already known uid is reported as login_tracking, after the
        // register_tracking of the first.
        waitFor(() -> server.callsOf("login_tracking").size() == 1);

        // the saved Facebook user logs in from the list
        reopenLogin();
        // The plain Login button logs in the user currently selected in the saved list.
        click("Login");
        waitFor(() -> game.lastResponse != null);
        assertEquals(XinydMid.mid("tp_user_login") << 16, game.lastResponse.getCode());
        assertEquals(user.getUserId(), game.lastUser.getUserId());
        List<Map<String, String>> logins = server.callsOf("tp_user_login");
        assertEquals(3, logins.size());
        assertEquals("fb", logins.get(2).get("tp_code"));
        assertEquals("1001", logins.get(2).get("tp_user_id"));
        // The third tp_user_login (index 2) posts the tp_data that was saved in the DB, unchanged.
        assertEquals(saved.getTpUser(1).getTpData(), logins.get(2).get("tp_data"));
    }

    @Test
    public void facebookLoginFailsWithoutAnAppId() throws Exception {
        // The server's fbAppId for this package is emptied too, so the refetch also yields no id.
        server.data.setProperty("package." + Constant.packageName + ".fbAppId", "");
        Constant.fbAppID = "";
        click("FB Login");
        waitFor(() -> game.lastResponse != null);
        // Failure keeps the tp_user_login mid and adds 0x1000; the button stays on screen and
        // nothing is posted to the server.
        assertEquals(XinydMid.mid("tp_user_login") << 16 | 0x1000, game.lastResponse.getCode());
        assertEquals(XinydUtils.getWords("loginFailed"), game.lastResponse.getMsg());
        assertNotNull(text("FB Login"));
        assertTrue(server.callsOf("tp_user_login").isEmpty());
    }

    @Test
    public void bindThenIsBound() throws Exception {
        guestLogin();
        assertEquals(Boolean.FALSE, isBound().getExtra());
        assertEquals(XinydMid.mid("fb_is_bind") << 16, result.getCode());

        result = null;
        Xinyd.bind(game, r -> result = r);
        waitFor(() -> result != null);
        assertEquals(XinydMid.mid("fb_bind") << 16, result.getCode());
        // On success the extra carries the Facebook id that was bound.
        assertEquals("1001", result.getExtra());
        assertEquals(Boolean.TRUE, isBound().getExtra());
    }

    @Test
    public void bindRefusedWhenTheFacebookAccountHasAnotherUser() throws Exception {
        // Platform uid 20001 already owns Facebook id 1001 (Ann's), so binding the guest to it is
        // refused with 409.
        account("20001", "1001");
        guestLogin();
        Xinyd.bind(game, r -> result = r);
        waitFor(() -> result != null);
        assertEquals(XinydMid.mid("fb_bind") << 16 | 409, result.getCode());
        assertEquals(XinydUtils.getWords("bindFailed"), result.getMsg());
        assertEquals(Boolean.FALSE, isBound().getExtra());
    }

    @Test
    public void unbindFriendsLeaveOutTheBoundOnes() throws Exception {
        // Uid 20001 owns friend 1003, so only 1002 and 1004 come back, in the order Graph listed
        // them.
        account("20001", "1003");
        Xinyd.getUnbindFriend(game, r -> result = r);
        waitFor(() -> result != null);
        assertEquals(XinydMid.mid("fb_bound_friends") << 16, result.getCode());
        JSONArray friends = (JSONArray) result.getExtra();
        assertEquals(2, friends.length());
        assertEquals("1002", friends.getJSONObject(0).getString("id"));
        assertEquals("1004", friends.getJSONObject(1).getString("id"));
        // The server receives all friend ids joined by commas, bound or not.
        assertEquals("1002,1003,1004", server.callsOf("fb_bound_friends").get(0).get("fb_ids"));
    }

    @Test
    public void unbindFriendsFailWhenGraphRefusesTheToken() throws Exception {
        // The server's Graph refuses this token, so the friend list is never fetched and
        // fb_bound_friends is never posted.
        LoginManager.getInstance().setAccount("1009", "Eve", "unknown-token");
        Xinyd.getUnbindFriend(game, r -> result = r);
        waitFor(() -> result != null);
        assertEquals(XinydMid.mid("fb_bound_friends") << 16 | 0x1000, result.getCode());
        assertTrue(server.callsOf("fb_bound_friends").isEmpty());
    }

    @Test
    public void inviteAndShare() throws Exception {
        Xinyd.invite(game, r -> result = r, new String[] {"1002", "1003"}, "Join me");
        waitFor(() -> result != null);
        // Dialog results use code 0 with no mid part; the invite extra carries a non-empty request
        // id and the recipient ids as a JSON array.
        assertEquals(0, result.getCode());
        JSONObject request = (JSONObject) result.getExtra();
        assertFalse(request.getString("request").isEmpty());
        assertEquals("[\"1002\",\"1003\"]", request.getJSONArray("to").toString());

        result = null;
        Xinyd.fbShare(game, "des", "http://game.example/", "msg", "http://game.example/a.png", r -> result = r);
        waitFor(() -> result != null);
        assertEquals(0, result.getCode());
        assertFalse(((String) result.getExtra()).isEmpty());

        // a null listener is allowed for invite; empty ids or no image return at once
        result = null;
        Xinyd.invite(game, null, new String[] {"1002"}, "Join me");
        Xinyd.invite(game, r -> result = r, new String[0], "Join me");
        Xinyd.fbShare(game, "des", "http://game.example/", "msg", null, r -> result = r);
        idle();
        assertNull(result);

        // without an app id the dialogs fail
        Constant.fbAppID = "";
        Xinyd.fbShare(game, "des", "http://game.example/", "msg", "http://game.example/a.png", r -> result = r);
        waitFor(() -> result != null);
        // Failure here is a bare 0x1000 with no mid.
        assertEquals(0x1000, result.getCode());
    }

    @Test
    public void facebookWindowShowsThePageAndItsLikes() throws Exception {
        Xinyd.showFacebookPlatform("http://game.example/event", "bravalio");
        idle();
        // The like count loads asynchronously into this TextView, so the test polls until it reads
        // 1234.
        final TextView likes = (TextView) find(v -> v.getId() == Constant.ViewIdSetting.FACEBOOK_WINDOW_TV2);
        waitFor(() -> "1234".contentEquals(likes.getText()));
        assertNotNull(text("bravalio"));
        assertNotNull(text(XinydUtils.getWords("activitydescription")));
        // OK opens the event URL through an ACTION_VIEW intent; Cancel then closes the window.
        click(XinydUtils.getWords("ok"));
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://game.example/event", open.getDataString());
        click(XinydUtils.getWords("cancel"));
        idle();
        assertNull(text("bravalio"));

        Xinyd.getFacebookLikeAmount("bravalio", r -> result = r);
        waitFor(() -> result != null);
        // The extra is a boxed Integer, which assertEquals compares with the int 1234.
        assertEquals(1234, result.getExtra());

        // a page Graph has no count for; no window without a URL
        Xinyd.showFacebookPlatform("http://game.example/event", "nosuchpage");
        Xinyd.showFacebookPlatform("", "bravalio");
        idle();
        // The error text is polled for because the count request answers after the window opens.
        waitFor(() -> text(XinydUtils.getWords("fb_like_auth_error")) != null);
        assertNull(text("bravalio"));
    }

    /**
     * Clears `lastResponse` and runs the game's login again with the SDK's own listener, which
     * brings the login UI back up.
     */
    private void reopenLogin() throws Exception {
        game.lastResponse = null;
        Xinyd.login(Constant.mXydLoginListener, true);
        idle();
    }

    private void guestLogin() throws Exception {
        click("Guest Login");
        waitFor(() -> game.lastResponse != null);
        // Error code 0 means the guest login succeeded before any bind test goes on.
        assertEquals(0, game.lastResponse.getErrorCode());
    }

    /**
     * Asks whether the current uid is bound and blocks until the answer arrives; the extra is a
     * Boolean.
     */
    private XinydResponse isBound() throws Exception {
        result = null;
        Xinyd.isUidBindToFb(game, r -> result = r);
        waitFor(() -> result != null);
        return result;
    }

    /** A platform account that already has this Facebook id. */
    private void account(String uid, String fbId) {
        Map<String, String> a = new HashMap<String, String>();
        a.put("tp_code", "fb");
        a.put("fb_user_id", fbId);
        // The map is keyed by platform uid; `fb_user_id` is the field the bind and friend checks
        // match against.
        server.accounts.put(uid, a);
    }

    /**
     * The label is the assertion message, so a missing button names itself in the failure.
     */
    private static void click(String label) {
        View v = text(label);
        assertNotNull(label, v);
        v.performClick();
        idle();
    }

    /**
     * contentEquals is used because getText returns a CharSequence that need not be a String.
     */
    private static View text(String s) {
        return find(v -> v instanceof TextView && s.contentEquals(((TextView) v).getText()));
    }

    /** The first view in the app's windows that matches. */
    private static View find(Predicate<View> p) {
        // Roots are searched in the order WindowManagerGlobal lists them, and the first match
        // wins, so a dialog or popup root is searched like the activity.
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        for (String name : g.getViewRootNames()) {
            View v = search(g.getRootView(name), p);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * Depth-first pre-order search: a parent is tested before its children. For a non-ViewGroup
     * the loop condition fails at once and null is returned.
     */
    private static View search(View v, Predicate<View> p) {
        if (p.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = search(((ViewGroup) v).getChildAt(i), p);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
