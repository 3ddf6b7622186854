/*
 * Tests the SDK's login jobs end to end: guest, account, register, bind, Google and saved-user
 * logins, deleting saved users, offline handling and input checks. Each test seeds
 * `server.accounts` and/or the local user DB before `startGame`, then presses views found by text
 * or id and checks response codes, toasts, window tips, the saved DB and the calls the server
 * recorded. A login or register window is addressed by the id of its body layout, whose children
 * are the edit fields in order, then a tip TextView second-to-last and the submit button last;
 * `fill`, `field`, `tip` and `submit` all depend on that layout. `relogin` closes SDK windows and
 * reopens the login flow between steps.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravalio.example.GameActivity;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydUtils;
import com.google.android.gms.auth.GoogleAuthUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The login jobs, from Xinyd.login on the example game through the real windows, DB and server. */
public class LoginTest extends SdkTestBase {

    /**
     * Body layout ids of the login and register windows; the helpers below index into their
     * children.
     */
    private static final int LOGIN = Constant.ViewIdSetting.LOGIN_WINDOW_LL2;
    private static final int REGIST = Constant.ViewIdSetting.REGIST_WINDOW_LL2;

    private GameActivity game;

    @Before
    public void pointGoogleAtTheServer() {
        // Set before each test so Google user-info requests can be answered by the test server.
        System.setProperty("xinyd.googleUserinfoURL", server.url() + "google/userinfo");
    }

    @Test
    public void guestLoginIsSavedAndListedOnTheNextStart() throws Exception {
        game = startGame();
        click("Guest Login");
        waitFor(() -> game.lastUser != null);
        assertEquals(XinydMid.mid("anony_login") << 16, game.lastResponse.getCode());
        assertEquals("anonymous", server.accounts.get(game.lastUser.getUserId()).get("tp_code"));
        assertNull(find("Guest Login"));

        // The guest's generated name becomes the Navigate label on the next start, with a bind
        // button offered for it.
        String name = game.lastUser.getEmail();
        relogin();
        assertEquals(name, label());
        assertNotNull(find(XinydUtils.getWords("bind")));
    }

    @Test
    public void accountLoginWithWrongThenRightPassword() throws Exception {
        server.accounts.put("30001", account("carol01", "secret1"));
        game = startGame();
        click("Login");
        // Back closes the login window, so its body id can no longer be found.
        byId(Constant.ViewIdSetting.LOGIN_WINDOW_BACK).performClick();
        idle();
        assertNull(byId(LOGIN));
        click("Login");
        // Empty fields are caught in the window itself: only the tip text changes.
        fill(LOGIN, "", "secret1");
        assertEquals(XinydUtils.getWords("usernameEmpty"), tip(LOGIN));
        fill(LOGIN, "carol01", "");
        assertEquals(XinydUtils.getWords("passwordEmpty"), tip(LOGIN));

        int mid = XinydMid.mid("platform_user_login");
        // A wrong password gives mid|403 and a loginFailed toast; the window stays open for the
        // retry.
        assertEquals(mid << 16 | 403, submit(LOGIN, "carol01", "wrong1").getCode());
        assertEquals(XinydUtils.getWords("loginFailed"), ShadowToast.getTextOfLatestToast());
        assertEquals(mid << 16, submit(LOGIN, "carol01", "secret1").getCode());
        assertEquals("30001", game.lastUser.getUserId());
        waitFor(() -> byId(LOGIN) == null);
        XinydUser saved = UserDBManager.getAllUser(game).get(0);
        // The account login is saved as type 3 together with its password.
        assertEquals(3, saved.getUserType());
        assertEquals("secret1", saved.getPassword());
    }

    @Test
    public void bindTheSavedGuestThenRegister() throws Exception {
        server.accounts.put("30001", account("carol01", "secret1"));
        // A blank email/password map turned into an anonymous account stands for the saved guest
        // on the server.
        Map<String, String> guest = account("", "");
        guest.put("tp_code", "anonymous");
        server.accounts.put("20001", guest);
        // The guest is saved as type 0 before start, so Navigate shows it with a bind button.
        game = startGameWith(user("20001", 0, "Guest@1234567", 100, null, null));
        click(XinydUtils.getWords("bind"));
        assertNotNull(byId(REGIST));
        int bind = XinydMid.mid("anony_bind");
        // carol01 is already taken by uid 30001, so binding to it is refused with 409.
        assertEquals(bind << 16 | 409, submit(REGIST, "carol01", "secret1", "secret1").getCode());
        assertEquals(XinydUtils.getWords("bindFailed"), ShadowToast.getTextOfLatestToast());
        assertEquals(bind << 16, submit(REGIST, "erin01", "secret2", "secret2").getCode());
        assertEquals("20001", game.lastUser.getUserId());
        // Binding keeps the guest's uid 20001 and gives it the new login email; the one saved user
        // becomes type 3 instead of a second row being added.
        assertEquals("erin01", server.accounts.get("20001").get("login_email"));
        List<XinydUser> saved = UserDBManager.getAllUser(game);
        assertEquals(1, saved.size());
        assertEquals(3, saved.get(0).getUserType());

        relogin();
        click("Register");
        // An underscore in the name is refused in the window with usernameInvalid before anything
        // is posted.
        fill(REGIST, "dave_01", "secret3", "secret3");
        assertEquals(XinydUtils.getWords("usernameInvalid"), tip(REGIST));
        int reg = XinydMid.mid("platform_user_register");
        // Registering an existing name gives 409 and the registFailedDetail toast.
        assertEquals(reg << 16 | 409, submit(REGIST, "carol01", "secret3", "secret3").getCode());
        assertEquals(XinydUtils.getWords("registFailedDetail"), ShadowToast.getTextOfLatestToast());
        assertEquals(reg << 16, submit(REGIST, "dave01", "secret3", "secret3").getCode());
        assertEquals("dave01", server.accounts.get(game.lastUser.getUserId()).get("login_email"));
        assertEquals(2, UserDBManager.getAllUser(game).size());
    }

    @Test
    public void savedUsersAreListedAndLogInWithTheirTypesPayload() throws Exception {
        server.accounts.put("30001", account("carol01", "secret1"));
        // Last login times 100 to 400 set the list order; type 1 and 2 users carry a tp user with
        // JSON tp_data.
        game = startGameWith(user("g1", 0, "Guest@1234567", 100, null, null),
                user("f1", 1, "", 200, "fb-7", "{\"name\":\"Fay\"}"),
                user("o1", 2, "", 300, "g-9", "{\"tp_user_id\":\"g-9\",\"name\":\"Gus\",\"gender\":\"\"}"),
                user("30001", 3, "carol01", 400, null, null));
        // The label shows carol01, the user with the latest login time (400).
        assertEquals("carol01", label());
        ListView list = openList();
        // Rows run by last login time descending (400, 300, 200, 100); Facebook and Google rows
        // show the name taken from their tp_data.
        String[] names = {"carol01", "Gus", "Fay", "Guest@1234567"};
        String[] icons = {null, "google", "facebook", "anony"};
        for (int i = 0; i < names.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Row child id 2 is the name text and id 1 the icon; id 3, the delete button, is used
            // in `delete`.
            assertEquals(names[i], ((TextView) row.findViewById(2)).getText());
            int icon = shadowOf(((ImageView) row.findViewById(1)).getDrawable()).getCreatedFromResId();
            // For carol01 (no icon name) it asserts the icon is not the anony drawable; for the
            // others, for example Gus, expected false means the icon must equal the google
            // drawable.
            assertEquals(names[i], icons[i] == null, icon != drawable(icons[i] == null ? "anony" : icons[i]));
        }

        // Each row gives the shown name, the server method expected, then two key/value pairs the
        // posted call must hold; for example Gus posts tp_code=google and tp_user_id=g-9.
        String[][] expect = {
                {"Guest@1234567", "anony_login", "tp_code", "anonymous", "device_id", Constant.deviceID},
                {"Gus", "tp_user_login", "tp_code", "google", "tp_user_id", "g-9"},
                {"carol01", "platform_user_login", "login_email", "carol01", "password", "secret1"},
                {"Fay", "tp_user_login", "tp_code", "fb", "tp_user_id", "fb-7"}};
        for (String[] e : expect) {
            // `loginAs` reruns the login each time, so every user is picked and submitted from a
            // fresh list.
            Map<String, String> call = loginAs(e[0], e[1]);
            waitFor(() -> game.lastResponse != null);
            assertEquals(XinydMid.mid(e[1]) << 16, game.lastResponse.getCode());
            assertEquals(e[0], game.lastUser.getEmail());
            assertEquals(e[3], call.get(e[2]));
            assertEquals(e[5], call.get(e[4]));
        }
    }

    @Test
    public void deletingAnotherUserThenTheCurrentOnes() throws Exception {
        // Times 300, 200, 100 order the list as a1, b1, c1, with a1 current.
        game = startGameWith(user("a1", 0, "Guest@1111111", 300, null, null),
                user("b1", 0, "Guest@2222222", 200, null, null),
                user("c1", 0, "Guest@3333333", 100, null, null));
        // Position 1 is b1; deleting a user who is not current leaves the label on a1.
        delete(openList(), 1);
        assertEquals("[a1, c1]", uids());
        assertEquals("Guest@1111111", label());
        // Position 0 is now a1, the current user; the current user then falls to c1, the one
        // remaining.
        delete(find(ListView.class, null), 0);
        assertEquals("[c1]", uids());
        assertEquals("Guest@3333333", label());
        assertEquals("c1", Constant.CURRENT_USER.getUserId());
        // Deleting the last saved user empties the current uid and brings the Guest Login button
        // back.
        delete(find(ListView.class, null), 0);
        assertEquals("[]", uids());
        assertEquals("", Constant.CURRENT_USER.getUserId());
        assertNotNull(find("Guest Login"));
    }

    @Test
    public void googleLoginWithOneAccountAndThroughThePickerWithConsent() throws Exception {
        game = startGame();
        AccountManager am = AccountManager.get(game);
        // With a single Google account on the device the login goes through without a picker.
        shadowOf(am).addAccount(new Account("alice@gmail.com", "com.google"));
        click("Google Login");
        waitFor(() -> game.lastUser != null);
        int mid = XinydMid.mid("tp_user_login");
        assertEquals(mid << 16, game.lastResponse.getCode());
        XinydUser alice = game.lastUser;
        assertEquals(2, alice.getUserType());
        assertTrue(alice.getTpUser(2).getTpData().contains("\"name\":\"alice\""));

        // A second account makes the picker appear; bob needs consent, so a consent activity with
        // request code 4002 follows the pick.
        shadowOf(am).addAccount(new Account("bob@gmail.com", "com.google"));
        GoogleAuthUtil.setConsentNeeded("bob@gmail.com", true);
        relogin();
        IntentForResult picker = pick("bob@gmail.com");
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        IntentForResult consent = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(4002, consent.requestCode);
        // Consent is cleared before RESULT_OK is returned so the retried token request succeeds.
        GoogleAuthUtil.setConsentNeeded("bob@gmail.com", false);
        shadowOf(game).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> game.lastUser != null);
        assertEquals(mid << 16, game.lastResponse.getCode());
        assertTrue(game.lastUser.getTpUser(2).getTpData().contains("\"name\":\"bob\""));
        // Alice and bob are both saved.
        assertEquals(2, UserDBManager.getAllUser(game).size());

        // an account the device does not hold: the listener hears of the failure
        relogin();
        pick("nobody@gmail.com");
        waitFor(() -> game.lastResponse != null);
        // Picking an account the device lacks fails with mid|0x1000 and no user.
        assertEquals(mid << 16 | 0x1000, game.lastResponse.getCode());
        assertNull(game.lastUser);
    }

    @Test
    public void noNetworkShowsNetworkErrorOnEachLoginButton() throws Exception {
        game = startGame();
        ConnectivityManager cm = game.getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored halfway through the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        click("Login");
        // The network drops after the login window is open, so the submit path itself must check
        // connectivity.
        shadowOf(cm).setActiveNetworkInfo(null);
        fill(LOGIN, "carol01", "secret1");
        assertNetworkError();
        byId(Constant.ViewIdSetting.LOGIN_WINDOW_BACK).performClick();
        click("Register");
        fill(REGIST, "carol01", "secret1", "secret1");
        assertNetworkError();
        byId(Constant.ViewIdSetting.REGIST_WINDOW_BACK).performClick();
        for (String button : new String[]{"Guest Login", "Login", "Google Login"}) {
            click(button);
            assertNetworkError();
        }
        shadowOf(cm).setActiveNetworkInfo(online);
        // A saved guest makes the Navigate Login button log in a saved user, the last offline path
        // checked.
        UserDBManager.insertUser(game, user("g1", 0, "Guest@1234567", 100, null, null));
        relogin();
        shadowOf(cm).setActiveNetworkInfo(null);
        click("Login");
        assertNetworkError();
        // On failure the message shows every recorded call; none of the three login or register
        // posts may have been sent.
        assertTrue(server.calls.toString(), server.callsOf("anony_login").isEmpty()
                && server.callsOf("platform_user_login").isEmpty() && server.callsOf("platform_user_register").isEmpty());
    }

    @Test
    public void registerInputChecksAndRefusedSavedLogins() throws Exception {
        game = startGame();
        click("Register");
        // 51 'a' characters, one past the longest name length the cases accept.
        String long51 = new String(new char[51]).replace('\0', 'a');
        // Names of 5 and 51 characters and passwords of 5 and 16 are refused for length; "abcdef"
        // and "secret1" pass their own checks, so the later tips come from the next field.
        String[][] cases = {{"", "secret1", "secret1", "usernameEmpty"}, {"abcde", "secret1", "secret1", "usernameLength"},
                {long51, "secret1", "secret1", "usernameLength"}, {"abc_def", "secret1", "secret1", "usernameInvalid"},
                {"abcdef", "", "", "passwordEmpty"}, {"abcdef", "abcde", "abcde", "passwordLength"},
                {"abcdef", "abcdefghij123456", "abcdefghij123456", "passwordLength"},
                {"abcdef", "secret 1", "secret 1", "passwordInvalid"}, {"abcdef", "secret1", "secret2", "passwordInconsistent"}};
        for (String[] c : cases) {
            fill(REGIST, c[0], c[1], c[2]);
            // The name/password pair in the message identifies which case failed.
            assertEquals(c[0] + "/" + c[1], XinydUtils.getWords(c[3]), tip(REGIST));
        }
        assertTrue(server.callsOf("platform_user_register").isEmpty());

        // a saved account whose password no longer holds: Navigate reopens LoginWindow filled in,
        // also when that window was opened (from the list) and left before
        server.accounts.put("30001", account("carol01", "changed"));
        UserDBManager.insertUser(game, user("30001", 3, "carol01", 100, null, null));
        relogin();
        openList();
        click(XinydUtils.getWords("otherAccount"));
        byId(Constant.ViewIdSetting.LOGIN_WINDOW_BACK).performClick();
        idle();
        click("Login");
        waitFor(() -> byId(LOGIN) != null);
        assertEquals(XinydMid.mid("platform_user_login") << 16 | 403, game.lastResponse.getCode());
        assertEquals("carol01", field(LOGIN, 0).getText().toString());
        assertEquals(XinydUtils.getWords("loginFailed"), tip(LOGIN));

        // refused with another code (a Facebook user saved without its id): the game hears of it
        UserDBManager.insertUser(game, user("f2", 1, "", 200, "", "{\"name\":\"Zed\"}"));
        relogin();
        click("Login");
        waitFor(() -> game.lastResponse != null);
        assertEquals(XinydMid.mid("tp_user_login") << 16 | 2, game.lastResponse.getCode());
        // The latest dialog is closed, and only a toast reports the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(XinydUtils.getWords("loginFailed"), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private GameActivity startGameWith(XinydUser... users) {
        // Users go into the application's DB before the game starts, so Navigate lists them from
        // the start.
        for (XinydUser u : users) {
            UserDBManager.insertUser(RuntimeEnvironment.getApplication(), u);
        }
        return startGame();
    }

    /** The game opens the login window again (any SDK window still shown is closed first). */
    private void relogin() throws Exception {
        // Every window root except the game's own decor view is removed, then the last results are
        // cleared so waits in the caller see only the new login.
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root != game.getWindow().getDecorView()) {
                game.getWindowManager().removeView(root);
            }
        }
        game.lastResponse = null;
        game.lastUser = null;
        Xinyd.login(Constant.mXydLoginListener, true);
        idle();
    }

    private static XinydUser user(String uid, int type, String email, long last, String tpId, String tpData) {
        XinydUser u = new XinydUser();
        u.setUserId(uid);
        u.setUserType(type);
        u.setEmail(email);
        u.setLastLoginTime(last);
        // Type 3 users get "secret1", the password the tests give carol01's server account; other
        // types save an empty one.
        u.setPassword(type == 3 ? "secret1" : "");
        // A null tpId adds no tp user; an empty string still adds one, as the refused Facebook
        // case needs.
        if (tpId != null) {
            u.addTpUser(type, tpId, tpData);
        }
        return u;
    }

    private static Map<String, String> account(String email, String password) {
        Map<String, String> a = new HashMap<String, String>();
        a.put("tp_code", "email");
        a.put("login_email", email);
        a.put("password", password);
        return a;
    }

    /** Picks the saved user shown as name in Navigate's list and presses login; returns the call posted. */
    private Map<String, String> loginAs(String name, String method) throws Exception {
        relogin();
        ListView list = openList();
        // Every row whose email equals the name is clicked; with unique names that is at most one.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((XinydUser) list.getAdapter().getItem(i)).getEmail())) {
                list.performItemClick(null, i, 0);
            }
        }
        assertEquals(name, label());
        // The call count before pressing Login makes the new call the one at index `before`.
        int before = server.callsOf(method).size();
        click("Login");
        waitFor(() -> server.callsOf(method).size() > before);
        return server.callsOf(method).get(before);
    }

    /**
     * The picker is started with request code 4000 and answered with the chosen name under
     * KEY_ACCOUNT_NAME.
     */
    private IntentForResult pick(String account) {
        click("Google Login");
        IntentForResult picker = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(4000, picker.requestCode);
        shadowOf(game).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        return picker;
    }

    /**
     * Pressing the drop image opens the saved-user list; the first shown ListView in any window is
     * returned.
     */
    private ListView openList() {
        byId(Constant.ViewIdSetting.NAVIGATE_DROP_IMG).performClick();
        idle();
        return find(ListView.class, null);
    }

    private static void delete(ListView list, int position) {
        // Child id 3 of a row is its delete button; the confirm dialog's positive button performs
        // the delete.
        list.getAdapter().getView(position, null, list).findViewById(3).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String uids() {
        List<String> ids = new ArrayList<String>();
        for (XinydUser u : UserDBManager.getAllUser(game)) {
            ids.add(u.getUserId());
        }
        return ids.toString();
    }

    private int drawable(String name) {
        // Resolves a drawable id by name in the SDK's resource package for comparison with a row
        // icon.
        return game.getResources().getIdentifier(name, "drawable", Constant.resPackageName);
    }

    private void assertNetworkError() {
        idle();
        assertEquals(XinydUtils.getWords("networkError"), ShadowToast.getTextOfLatestToast());
        // Resetting keeps a later check from passing on this toast.
        ShadowToast.reset();
    }

    private static String label() {
        return ((TextView) byId(Constant.ViewIdSetting.NAVIGATE_TEXTVIEW)).getText().toString();
    }

    /** Fills the window's fields in order and presses its button. */
    private static void fill(int ll2, String... values) {
        for (int i = 0; i < values.length; i++) {
            field(ll2, i).setText(values[i]);
        }
        ViewGroup body = (ViewGroup) byId(ll2);
        body.getChildAt(body.getChildCount() - 1).performClick();
        idle();
    }

    /**
     * Clears `lastResponse` first so the wait ends only on the answer to this submit.
     */
    private XinydResponse submit(int ll2, String... values) throws Exception {
        game.lastResponse = null;
        fill(ll2, values);
        waitFor(() -> game.lastResponse != null);
        return game.lastResponse;
    }

    private static EditText field(int ll2, int index) {
        return (EditText) ((ViewGroup) byId(ll2)).getChildAt(index);
    }

    private static String tip(int ll2) {
        ViewGroup body = (ViewGroup) byId(ll2);
        // The tip TextView is the body's second-to-last child, just before the button.
        return ((TextView) body.getChildAt(body.getChildCount() - 2)).getText().toString();
    }

    private static void click(String text) {
        View v = find(text);
        assertNotNull(text, v);
        v.performClick();
        idle();
    }

    private static View find(String text) {
        return find(TextView.class, text);
    }

    /** The first view of that class (with that text, unless null) in the windows shown. */
    private static <T extends View> T find(Class<T> cls, String text) {
        List<View> views = new ArrayList<View>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            collect(wm.getRootView(name), views);
        }
        for (View v : views) {
            // Only shown views count, so hidden ones are skipped; the TextView cast holds because
            // callers pass TextView classes whenever `text` is not null.
            if (cls.isInstance(v) && v.isShown() && (text == null || text.equals(((TextView) v).getText().toString()))) {
                return cls.cast(v);
            }
        }
        return null;
    }

    private static View byId(int id) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            // Each root is searched with findViewById, and the first root holding the id wins.
            View v = wm.getRootView(name).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        // Children of a ListView are not collected, so text inside list rows is never matched;
        // rows are reached through the adapter instead.
        if (v instanceof ViewGroup && !(v instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
