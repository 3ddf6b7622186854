/*
 * Exercises Xinyd's static API around login and payment. Every listed call throws before init, and
 * startGame then loads package info, starts the ad session and sorts the payment methods. The
 * setters ignore unknown values. The tests also cover the server and player the platform records
 * for the logged-in user, the tracking reports it receives, and lifecycle calls forwarded to
 * Chartboost and the login window. Chartboost calls and the state of the server and SDK are
 * checked after each step, and waitFor is used wherever a request goes to the server.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.bravalio.example.GameActivity;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.model.PaymentMethod;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydUtils;
import com.chartboost.sdk.Chartboost;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Set-up, servers and players, tracking and lifecycle forwarding, through Xinyd. */
public class XinydCoreTest extends SdkTestBase {

    @Before
    public void clearAds() {
        // The recorded calls are a static list on Chartboost, so they are cleared before each
        // test.
        Chartboost.calls.clear();
    }

    @Test
    public void setUpChecksInitThenLoadsPackageInfoAndStartsAds() throws Exception {
        // Each of these calls must throw XinydCallMethodBeforeInitException, because resetSdk
        // leaves isInitFinished false.
        ThrowingRunnable[] needInit = {
                () -> Xinyd.setLanguage("zh_TW"), () -> Xinyd.setMode("normal"), () -> Xinyd.setDebugMode(true),
                () -> Xinyd.setActivity(null), () -> Xinyd.startup(), () -> Xinyd.selectServer(1, "p"),
                () -> Xinyd.login(null, true), () -> Xinyd.xinydOnCreate(null), () -> Xinyd.xinydOnStart(),
                () -> Xinyd.xinydOnResume(), () -> Xinyd.xinydOnPause(), () -> Xinyd.xinydOnStop(),
                () -> Xinyd.xinydOnDestroy(), () -> Xinyd.xinydOnRestart(), () -> Xinyd.xinydOnBackPressed(),
                () -> Xinyd.xinydOnActivityResult(401, Activity.RESULT_OK, null),
                () -> Xinyd.doPurchase(null, "1", "1", true, true, new int[0], new int[0]),
                () -> Xinyd.showFacebookPlatform("http://x", "x"), () -> Xinyd.getFacebookLikeAmount("x", null)};
        for (ThrowingRunnable call : needInit) {
            assertThrows(XinydCallMethodBeforeInitException.class, call);
        }
        // getSDKVersion and showCurrentUserEntity work before init.
        assertEquals(4, Xinyd.getSDKVersion());
        Xinyd.showCurrentUserEntity();

        // two methods out of order and one that does not parse
        server.data.setProperty("payment_methods", "[" + method(7, 2) + "," + method(8, 1) + ",{\"payment_id\":9}]");
        GameActivity game = startGame();
        waitFor(() -> Chartboost.calls.contains("startSession"));
        assertEquals("example-chartboost-app-id", Chartboost.appId);
        assertEquals("example-chartboost-app-signature", Chartboost.appSignature);
        assertEquals("example-fb-app-id", Constant.fbAppID);
        assertTrue(Constant.tp_on);
        List<Integer> ids = new ArrayList<Integer>();
        for (PaymentMethod m : Constant.paymentMethodsList) {
            ids.add(m.getPayment_id());
        }
        // The list comes out as [8, 7]: it is sorted by method_order, and the incomplete entry is
        // dropped.
        assertEquals(Arrays.asList(8, 7), ids);
        assertEquals(server.url(), Constant.platformURL);
        assertEquals(1, Constant.gameID);
        assertFalse(Constant.deviceID.isEmpty());
        // Init leaves debug mode at 0; setDebugMode(false) below gives 1.
        assertEquals(0, XinydDebug.getDebugMode());

        Xinyd.setLanguage("zh_TW");
        // An unknown language is ignored, so zh_TW stays.
        Xinyd.setLanguage("xx_XX");
        assertEquals("zh_TW", Constant.language);
        // An unknown mode is ignored, so normal stays.
        Xinyd.setMode("other");
        assertEquals("normal", Constant.mode);
        Xinyd.setDebugMode(false);
        assertEquals(1, XinydDebug.getDebugMode());
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        Xinyd.setActivity(other);
        assertSame(other, Constant.activity);
        Xinyd.showCurrentUserEntity();
    }

    @Test
    public void initWithUnknownPackageAndLanguageKeepsDefaults() throws Exception {
        // Init is called directly on a plain activity with a package the server does not know.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Xinyd.init(game, 5, "xx_XX", Xinyd.Platform.IDGAMELAND, "c", "s", false, "normal", "com.unknown.game",
                game.getPackageName());
        Xinyd.startup();
        // the failed load is only logged; the ad session still starts, with no id
        waitFor(() -> Chartboost.calls.contains("startSession"));
        assertEquals("com.unknown.game", server.callsOf("get_game_package_info").get(0).get("package_name"));
        // With no package info, the ad session starts with an empty app id, and no Facebook id or
        // payment methods are set.
        assertEquals("", Chartboost.appId);
        assertEquals("", Constant.fbAppID);
        assertNull(Constant.paymentMethodsList);
        // The unknown "xx_XX" passed to init also leaves the default language.
        assertEquals("en_EN", Constant.language);
        // The IDGAMELAND platform sets platformID to 38.
        assertEquals(38, Constant.platformID);
    }

    @Test
    public void serverChoiceAndPlayerAreKeptForTheLoggedInUser() throws Exception {
        startGame();
        String uid = guestLogin();
        // The server keyed by uid records server 7 with player p7.
        Xinyd.selectServer(7, "p7");
        waitFor(() -> server.servers.containsKey(uid));
        assertEquals("{server_id=7, player_id=p7}", server.servers.get(uid).toString());
        Xinyd.selectServer(8);
        // Selecting server 8 without a player replaces the whole record, so player_id is gone.
        waitFor(() -> "8".equals(server.servers.get(uid).get("server_id")));
        assertEquals("{server_id=8}", server.servers.get(uid).toString());
        // createPlayer adds a player entry for the uid and makes "8" the current server.
        Xinyd.createPlayer(8, "p8", "Hero");
        waitFor(() -> server.players.containsKey(uid));
        assertEquals("[{server_id=8, player_id=p8, player_name=Hero}]", server.players.get(uid).toString());
        assertEquals("8", Constant.CURRENT_SERVER);
    }

    @Test
    public void trackingReportsReachThePlatform() throws Exception {
        startGame();
        String uid = guestLogin();
        // A new guest is registered with user_type 0, game_id 1 and this device's id.
        waitFor(() -> server.callsOf("register_tracking").size() == 1);
        Map<String, String> reg = server.callsOf("register_tracking").get(0);
        assertEquals(Arrays.asList(uid, "0", "1", Constant.deviceID),
                Arrays.asList(reg.get("uid"), reg.get("user_type"), reg.get("game_id"), reg.get("device_id")));

        // the saved guest logs in again from a new login window
        Xinyd.login(null, true);
        idle();
        click(XinydUtils.getWords("login"));
        waitFor(() -> server.callsOf("login_tracking").size() == 1);
        assertEquals(uid, server.callsOf("login_tracking").get(0).get("uid"));

        // Every argument is sent under its own field, and game_id 1 is added.
        Xinyd.playLevelTenTracking(uid, "8", "p8", "Hero", "vip");
        waitFor(() -> server.callsOf("player_level_ten_tracking").size() == 1);
        Map<String, String> ten = server.callsOf("player_level_ten_tracking").get(0);
        assertEquals(Arrays.asList(uid, "8", "p8", "Hero", "vip", "1"), Arrays.asList(ten.get("uid"),
                ten.get("server_id"), ten.get("player_id"), ten.get("player_name"), ten.get("extras"), ten.get("game_id")));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void lifecycleReachesAdsAndTheLoginWindow() throws Exception {
        GameActivity game = startGame();
        // Counts the open windows, the login window among them.
        int open = roots().size();
        Chartboost.calls.clear();
        Xinyd.xinydOnStop();
        idle();
        // xinydOnStop removes one window and xinydOnStart brings it back.
        assertEquals(open - 1, roots().size());
        Xinyd.xinydOnStart();
        idle();
        assertEquals(open, roots().size());
        Xinyd.xinydOnRestart();
        Xinyd.xinydOnResume();
        Xinyd.xinydOnPause();
        Xinyd.xinydOnDestroy();
        Xinyd.xinydOnBackPressed();
        Xinyd.xinydOnCreate(null);
        Xinyd.onCreate(game);
        Xinyd.onRestart(game);
        Xinyd.onStop(game);
        Xinyd.onStart(game);
        Xinyd.onResume(game);
        Xinyd.onPause(game);
        Xinyd.onDestroy(game);
        assertFalse(Xinyd.onBackPressed(game));
        idle();
        assertEquals(open, roots().size());
        // Both the xinydOn* and the on*(game) forms forward to Chartboost; the restart calls add
        // no entry, so only 14 calls are recorded.
        assertEquals(Arrays.asList("onStop", "onStart", "onResume", "onPause", "onDestroy", "onBackPressed", "onCreate",
                "onCreate", "onStop", "onStart", "onResume", "onPause", "onDestroy", "onBackPressed"), Chartboost.calls);

        // Request code 401 with RESULT_OK shows the localized offerSuccess toast.
        Xinyd.xinydOnActivityResult(401, Activity.RESULT_OK, null);
        idle();
        assertEquals(XinydUtils.getWords("offerSuccess"), ShadowToast.getTextOfLatestToast());
    }

    /** Logs in as a new guest through the login window's fast login button; returns the uid. */
    private String guestLogin() throws Exception {
        click(XinydUtils.getWords("fastLogin"));
        // Waits until the current user's id is no longer empty.
        waitFor(() -> !Constant.CURRENT_USER.getUserId().isEmpty());
        return Constant.CURRENT_USER.getUserId();
    }

    private static String method(int id, int order) {
        // Builds one method of payment_type 1 in USD with the given id and method_order.
        return "{\"payment_id\":" + id + ",\"payment_type\":1,\"currency_name\":\"USD\",\"method_name\":\"m" + id
                + "\",\"img_source\":\"google\",\"tips\":\"\",\"method_order\":" + order + ",\"extra\":\"\"}";
    }

    private static List<View> roots() {
        List<View> roots = new ArrayList<View>();
        // Collects the root view of every open window, dialogs and the login window included.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            roots.add(WindowManagerGlobal.getInstance().getRootView(name));
        }
        return roots;
    }

    private static void click(String text) {
        // Clicks the first matching view across all windows and fails the test if none matches.
        for (View root : roots()) {
            View v = find(root, text);
            if (v != null) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no view " + text);
    }

    private static View find(View v, String text) {
        // Only shown views match, so hidden copies of the same text are skipped; the search is
        // depth-first and returns the first match.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
