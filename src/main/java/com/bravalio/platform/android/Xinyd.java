/*
 * Static entry point that a game uses to drive the SDK. Setup is passed to XinydUtils.init, and
 * many later calls run XinydUtils.checkInit first, directly or through an overload. They then read
 * or write shared static fields on Constant, such as the activity, language, mode, current user
 * and purchase parameters. Login builds a Navigate window on the UI thread and keeps it in a
 * static field, so the host activity's lifecycle and onActivityResult calls can be forwarded to
 * it. Purchases store their settings on Constant and start PurchaseActivity. Facebook features
 * delegate to the FacebookFunction singleton, and the xinydOn lifecycle methods also forward to
 * Chartboost with Constant.activity.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.fb.FacebookFunction;
import com.bravalio.platform.android.fb.FacebookInterface;
import com.bravalio.platform.android.fb.FacebookWindow;
import com.bravalio.platform.android.google.IabHelper;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class Xinyd {

    private static final String TAG = "Xinyd";

    /**
     * Window made by the latest login in normal mode, replaced by each later login; null until
     * then, and the start, stop and activity-result forwarders skip it while it is null.
     */
    private static Navigate mNavigate;

    /**
     * The argument is ignored and nothing in this class creates an instance, so every member is
     * used statically.
     */
    private Xinyd(String channelID) {
    }

    /**
     * xydsdk初始化
     * 
     * @param activity
     *            游戏的activity
     * @param gameID
     *            游戏ID
     * @param language
     *            语言
     * @param platformID
     *            渠道ID
     * @param debugMode true(open log),false(close log)
     * @param displayMode 运行模式
     */
    public static void init(final Activity activity, final int gameID, final String language, final int platformID, final String clientID,
                            final String clientSecret, boolean debugMode, final String displayMode, final String packageName, final String resPackageName) {

        // Every argument is passed through unchanged; the checkInit calls elsewhere in this class
        // depend on this call having been made.
        XinydUtils.init(activity, gameID, language, platformID, clientID, clientSecret, debugMode, displayMode,
                packageName, resPackageName);
    }
    public static void init(final Activity activity, final int gameID, final String language, final int platformID, final String clientID,
                            final String clientSecret, boolean debugMode) {
        // Fills displayMode with Mode.MODE_NORMAL and uses the activity's own package name for
        // both packageName and resPackageName, so activity must not be null.
        Xinyd.init(activity, gameID, language, platformID, clientID, clientSecret, debugMode, Mode.MODE_NORMAL, activity.getPackageName(),
                activity.getPackageName());
    }

    public static void selectServer(final int serverID) throws XinydCallMethodBeforeInitException {
        // Unlike the two-argument overload, this one skips checkInit and passes a null playerID.
        XinydUtils.selectServer(serverID, null);
    }

    @Deprecated
    public static void select_server(final int serverID) throws XinydCallMethodBeforeInitException {
        selectServer(serverID);
    }

    /**
     * xydsdk选服方法,需要在xydsdk.init(initSdk)方法之后调用;
     * 
     * @param serverID
     *            服id
     * @param playerID
     *            创角id if playerID is null it is ok
     * @throws XinydCallMethodBeforeInitException
     */
    public static void selectServer(final int serverID, final String playerID) throws XinydCallMethodBeforeInitException {
        // Throws XinydCallMethodBeforeInitException before any server is selected if init has not
        // run.
        XinydUtils.checkInit();
        XinydUtils.selectServer(serverID, playerID);
    }

    @Deprecated
    public static void select_server(final int serverID, final String playerID) throws XinydCallMethodBeforeInitException {
        selectServer(serverID, playerID);
    }

    /**
     * xydsdk xydsdk设置语言接口
     *
     * @param language
     *            需要设置的语言（用法如:xydsdk.Language.LANG_DEFAULT）
     */
    public static void setLanguage(final String language) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        // A language is accepted only when Constant.words has an entry for it; an unknown code
        // leaves Constant.language as it was and reports no error.
        if (Constant.words.get(language) != null) {
            Constant.language = language;
        }
    }

    /**
     * 创建角色
     *
     * @param serverID 服id
     * @param playerID 角色id
     * @param playerName 角色昵称
     */
    public static void createPlayer(final int serverID, final String playerID, final String playerName) {
        // No init check here; the call goes straight to XinydUtils.create_player.
        XinydUtils.create_player(serverID, playerID, playerName);
    }

    @Deprecated
    public static void create_player(final int serverID, final String playerID, final String playerName) {
        createPlayer(serverID, playerID, playerName);
    }

    /**
     * 游戏内部充值接口
     *
     * @param context
     *            游戏内的context对象
     * @param channelID
     *            渠道ID
     * @param serverID
     *            服id
     * @param confirm_order
     *            is_on
     * @param packageIDList
     *            充值项id
     */
    @Deprecated
    public static void doPurchase(final Context context, final int channelID, final int serverID, final boolean confirm_order,
                                  final PurchaseListener purchaseListener, final boolean normalMode, final int[] packageIDList) {
        try {
            // The ints become strings, e.g. channel 3 and server 12 become "3" and "12";
            // isNeedToken is always true with an empty token array, and purchaseListener and
            // normalMode are not passed on. An init failure is only printed, not rethrown.
            doPurchase(context, String.valueOf(channelID), String.valueOf(serverID), confirm_order, true, new int[] {}, packageIDList);
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }


    /** 充值 */
    public static void doPurchase(final Context context, final String channelID, final String serverID, final boolean isOn, boolean isNeedToken, int[] token, int[] packageID) throws XinydCallMethodBeforeInitException {

        // Must come before the Constant writes, so nothing is stored when init has not run.
        XinydUtils.checkInit();
        // Channel, server and isOn are handed over through Constant rather than through the
        // intent.
        Constant.channelID = channelID;
        Constant.CURRENT_SERVER = serverID;
        Constant.is_on = isOn;

        // The extra keys "isNeedToken", "token" and "package_id" below must match the names the
        // receiving activity reads.
        Intent intent = new Intent(context, PurchaseActivity.class);
        intent.putExtra("isNeedToken", isNeedToken);
        intent.putExtra("token", token);
        intent.putExtra("package_id", packageID);
        // Null strings are logged as "null" and null arrays as size 0, so this log line never
        // fails on missing arguments.
        XinydUtils.logE("channel_id:" + (channelID != null ? channelID : "null") + ",server_id:" + (serverID != null ? serverID : "null")
                + ",is_on:" + isOn + ",isNeedToken:" + isNeedToken + ",token size:" + (token != null ? token.length : 0)
                + ",packages size:" + (packageID != null ? packageID.length : 0));
        // context must be able to start an activity; the purchase flow itself runs in
        // PurchaseActivity after this returns.
        context.startActivity(intent);
    }

    /** 充值, extra: 额外数据 */
    public static void doPurchase(final Context context, final String channelID, final String serverID, final boolean isOn, boolean isNeedToken, int[] token, int[] packageID, String extra) throws XinydCallMethodBeforeInitException{
        // Stored before delegating and not cleared by the shorter overloads, so a later purchase
        // through them still sees the last extra set here.
        Constant.purchaseExtra = extra;
        doPurchase(context, channelID, serverID, isOn, isNeedToken, token, packageID);
    }

    /** 充值, firstChargeId: 首充id */
    public static void doPurchase(final Context context, final String channelID, final String serverID, final boolean isOn, boolean isNeedToken, int[] token, int[] packageID, String extra, String firstChargeId) throws XinydCallMethodBeforeInitException{
        // firstChargeId is stored, then the chain continues through the extra overload to the main
        // launch.
        Constant.firstChargeId = firstChargeId;
        doPurchase(context, channelID, serverID, isOn, isNeedToken, token, packageID, extra);
    }

    /**
     * 游戏内充值接口
     *
     * @param context
     *            游戏内的context对象
     * @param channelID
     *            渠道ID
     * @param serverID
     *            服id
     * @param confirm_order
     *            is_on
     */
    @Deprecated
    public static void doPurchase(final Context context, final int channelID, final int serverID, final boolean confirm_order,
                                  final PurchaseListener purchaseListener) {
        // Delegates with an empty package list, which the older overload passes on as package_id.
        doPurchase(context, channelID, serverID, confirm_order, purchaseListener, true, new int[] {});
    }



    /**
     * xydsdk用户登陆接口
     * @param mXydLoginListener
     *            注册监听事件（用来监听登陆情况）
     * @param isLandscape
     *            是否横屏
     * @throws XinydLoginException
     * @throws XinydCallMethodBeforeInitException
     */
    public static void login(final XydLoginListener mXydLoginListener, final boolean isLandscape) throws XinydLoginException,
            XinydCallMethodBeforeInitException {
        // Must precede the listener write, so a failed check leaves the previous listener in
        // place.
        XinydUtils.checkInit();
        // The listener is kept on Constant even when no window is shown, replacing any earlier
        // listener.
        Constant.mXydLoginListener = mXydLoginListener;
        // Only normal mode opens the login window; in any other mode this call only records the
        // listener.
        if (Constant.mode.equals(Mode.MODE_NORMAL)) {
            // Navigate is built and shown on the UI thread because Android requires view work
            // there; Constant.activity must therefore be set.
            Constant.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The new window replaces mNavigate, so lifecycle and result forwarding go to
                    // the most recent login window.
                    mNavigate = new Navigate(Constant.activity);
                    mNavigate.showWindow(isLandscape);
                }
            });
        }
    }

    /**
     * Login outcome callbacks: a failure with code and message, a success with the response and
     * user, or an exception.
     */
    public interface XydLoginListener {

        /** login fail */
        public void onFail(int errorCode, String msg);

        /** login complete */
        public void onComplete(XinydResponse response, XinydUser userModel);

        /** login exception */
        public void onException(XinydLoginException exp);
    }

    public interface XinydGooglePlayPurchaseListener{

        /**
         * google play complete method.
         * @param errorCode 0 complete success ,1 complete fail
         * @param errorMsg purchase result msg
         */
        public void onGooglePlayPurchaseComplete(int errorCode ,String errorMsg);

    }

    /**
     * 作为内部工具类来使用,请不要在SDK接入时使用该方法;
     */
    public static void setActivity(final Activity activity) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        // Replaces the activity that UI-thread posting, Chartboost forwarding and Facebook calls
        // in this class use.
        Constant.activity = activity;
    }

    /**
     * XinydSDK设置游戏运行模式接口
     *
     * @param mode
     *           normal
     */
    public static void setMode(final String mode) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        // A null mode throws NullPointerException in the string switch; only "normal" changes
        // Constant.mode, and any other value is silently ignored.
        switch (mode) {
            case Mode.MODE_NORMAL:
                Constant.mode = Mode.MODE_NORMAL;
                break;
            default:
                break;
        }
    }

    /**
     * cp obtained the xydsdk version.
     *
     * @return int mean the version of sdk.
     */
    public static int getSDKVersion() {
        return Constant.VERSION_INT;
    }

    /**
     * cp略过这个接口.
     */
    public static void setDebugMode(final boolean isDebugMode) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        Constant.isDebugMode = isDebugMode;
        // true maps to XinydDebug level 0 and false to level 1.
        if (isDebugMode) {
            XinydDebug.setDebugMode(0);
        } else {
            XinydDebug.setDebugMode(1);
        }
    }

    public static void startup() throws XinydCallMethodBeforeInitException {
        // Logged before checkInit, so the init flag is printed even when the check then throws.
        Log.e("xydSDK", "startup" + Constant.isInitFinished);
        XinydUtils.checkInit();
        XinydUtils.startup();
    }

    public static void showCurrentUserEntity() {
        // Logs a message when no user is stored instead of throwing.
        XinydUser user = Constant.CURRENT_USER;
        if (user == null) {
            XinydDebug.log(TAG, "current user is null", 1);
        } else {
            user.show();
        }
    }


    public static void xinydOnCreate(Bundle savedInstanceState) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        // savedInstanceState is not used; Chartboost is given Constant.activity rather than any
        // caller-supplied activity.
        Chartboost.onCreate(Constant.activity);
    }

    @Deprecated
    public static void onCreate(Activity activity) {
        // The activity argument is ignored and a failed init check is only printed.
        try {
            xinydOnCreate(null);
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void onRestart(Activity activity) {
        try {
            xinydOnRestart();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void onStart(Activity activity) {
        try {
            xinydOnStart();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void onResume(Activity activity) {
        try {
            xinydOnResume();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void onPause(Activity activity) {
        try {
            xinydOnPause();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void onStop(Activity activity) {
        try {
            xinydOnStop();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void onDestroy(Activity activity) {
        try {
            xinydOnDestroy();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static boolean onBackPressed(Activity activity) {
        // The result of the back handling is not used.
        try {
            xinydOnBackPressed();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
        // Always false, so the caller's own back handling is never suppressed by this method.
        return false;
    }

    public static void xinydOnStart() throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        // Chartboost is told about the start whether or not a login window exists.
        Chartboost.onStart(Constant.activity);
        // The window is only notified after a login has created it.
        if (mNavigate != null) {
            mNavigate.onActivitystart();
            XinydUtils.logE("xinydOnStart:" + mNavigate.toString());
        }
    }

    public static void xinydOnResume() throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        Chartboost.onResume(Constant.activity);
    }

    public static void xinydOnPause() throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        Chartboost.onPause(Constant.activity);
    }

    public static void xinydOnStop() throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        // Chartboost stops first, then the login window, if any, is told about the stop.
        Chartboost.onStop(Constant.activity);
        if (mNavigate != null) {
            mNavigate.onActivityStop();
            XinydUtils.logE("xinydOnStop:" + mNavigate.toString());
        }
    }

    public static void xinydOnDestroy() throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        Chartboost.onDestroy(Constant.activity);
    }


    public static void xinydOnRestart() throws XinydCallMethodBeforeInitException {
        // Only the init check runs; a restart needs no further work here.
        XinydUtils.checkInit();
    }

    public static void xinydOnBackPressed() throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        // Unlike the other forwarders, Chartboost receives no activity here.
        Chartboost.onBackPressed();
    }

    /**
     * Language codes for setLanguage and init; LANG_DEFAULT has the same value as LANG_EN, and
     * setLanguage accepts a code only if Constant.words contains it.
     */
    public class Language {
        public static final String LANG_DEFAULT = "en_EN";
        public static final String LANG_EN = "en_EN";// English
        public static final String LANG_ZH_CN = "zh_CN";// Simplified
        // Chinese
        public static final String LANG_ZH_TW = "zh_TW";// Traditional Chinese
        public static final String LANG_INDO = "id_ID";
        public static final String LANG_US = "en_US";
        public static final String LANG_VN = "vn_VN";
        public static final String LANG_TH = "th_TH";// Thailand
    }

    /**
     * Channel identifiers a game can pass as platformID to init.
     */
    public class Platform {// 渠道

        public static final int GAME168 = 1;
        public static final int VNWEBGAME = 2;
        public static final int THWEBGAME = 3;
        public static final int IDGAMELAND = 38;
        public static final int CAROLGAMES = 29;
        public static final int SHENGXIAO_190 = 1044880;
        public static final int MANGALOANDAU = 53;
        public static final int POCKETSUMMONERS = 55;
    }

    /**
     * The only mode value that setMode accepts and the one login checks before showing its window.
     */
    public class Mode {
        public static final String MODE_NORMAL = "normal";
    }


    /**
     * 充值回调
     */
    @Deprecated
    public interface PurchaseListener {

        public void onComplete(int statusCode, String msg);
    }

    /**
     * login callback
     *
     */
    @Deprecated
    public interface LoginListener {

        public void onComplete(int statusCode, String msg, XinydUser user);
    }

    /**
     * 提交玩家十级统计数据的接口
     *
     * @param accountID
     *            uid
     * @param serverID
     *            服id
     * @param playerID
     *            创角id
     * @param nameRole
     *            角色昵称
     * @param extras
     *            额外数据
     */
    public static void playLevelTenTracking(String accountID, String serverID, String playerID, String nameRole, String extras) {
        // Forwarded without an init check.
        XinydTracking.playerLevelTenTracking(accountID, serverID, playerID, nameRole, extras);
    }

    public static void xinydOnActivityResult(final int requestCode, final int resultCode, Intent data) throws XinydCallMethodBeforeInitException {
        // Logged before checkInit so the request and result codes appear even when the check
        // throws.
        XinydUtils.logE("onActivityResult : requestCode " + requestCode + ",resultCode " + resultCode );
        XinydUtils.checkInit();
        XinydUtils.logE("navigate is " + (mNavigate == null ? "null" : "exist"));
        // The login window and the Facebook helper each receive every result regardless of request
        // code.
        if (mNavigate != null) {
            mNavigate.onActivityResult(requestCode, resultCode, data);
        }

        // The no-argument getInstance is checked for null before use, so results are passed to
        // Facebook only when that call returns an instance.
        if(FacebookFunction.getInstance() != null){
            FacebookFunction.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        if(requestCode == 401){
            // For request code 401 with RESULT_OK, a toast shows the localized "offerSuccess"
            // text; RESULT_CANCELED does nothing.
            if(resultCode == Activity.RESULT_OK){
                XinydToastUtil.showMessage(Constant.activity, XinydUtils.getWords("offerSuccess"));
            }else if(resultCode == Activity.RESULT_CANCELED){

            }else if(requestCode == PurchaseActivity.RC_REQUEST){//if pay error we will do this block.
                IabHelper mHelper = null;
                String orderId = "";
                try {
                    JSONObject jObject = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
                    orderId = jObject.optString("orderId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(!TextUtils.isEmpty(orderId)){
                    for (int i = 0; i < Constant.GooglePlayPurchaseHelpers.size(); i++){
                        if(orderId == Constant.GooglePlayPurchaseHelpers.get(i).getOrderId()){
                            mHelper = Constant.GooglePlayPurchaseHelpers.get(i).getmHelper();
                        }
                    }
                    if (mHelper != null) {
                        mHelper.handleActivityResult(requestCode, resultCode, data);
                    }
                }
            }

        }
    }


    /** shows the window of facebook. */
    public static void showFacebookPlatform(final String siteUrl, final String siteName) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        // A null or empty siteUrl returns silently; siteName is not checked.
        if(siteUrl == null || "".equals(siteUrl)){
            return;
        }
        // The window is created on the UI thread, which requires Constant.activity to be set.
        Constant.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Any exception from building the window is printed and swallowed so the game
                    // keeps running.
                    new FacebookWindow(Constant.activity, siteUrl, siteName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** gets the like amount of a facebook page. */
    public static void getFacebookLikeAmount(String siteName,
                                             FacebookInterface.OnPublicCompleteListener listener) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        // Uses the activity-taking getInstance, unlike the result forwarding, which only checks
        // the no-argument form for null.
        FacebookFunction.getInstance(Constant.activity).getFacebookLikedAmount(siteName, listener);
    }


    /**
     * 绑定fb
     * @param context
     * @param listener
     */
    public static void bind(Context context, FacebookInterface.OnBindCompleteListener listener){
        // A null context or listener returns without any callback.
        if(context == null || listener == null){
            return;
        }
        FacebookFunction fb_func = FacebookFunction.getInstance(context);
        // The listener is set before login starts so the bind result can be delivered to it; login
        // receives null and 1 as given.
        fb_func.setBindListener(listener);
        fb_func.login(null,1);
    }

    /**
     * 获取没有绑定游戏的fb好友
     * @param context
     */
    public static void getUnbindFriend(Context context, FacebookInterface.OnUnbindFriendListener listener){
        // A null context or listener returns without any callback.
        if(context == null || listener == null){
            return;
        }
        FacebookFunction fb_func = FacebookFunction.getInstance(context);
        fb_func.setUnbindFriendListener(listener);
        // Results reach the caller only through the listener set just before.
        fb_func.getUnbindFriends();
    }

    /**
     * 邀请fb好友
     * @param context
     * @param listener
     * @param ids
     * @param title
     */
    public static void invite(Context context, FacebookInterface.InviteCompleteListener listener, String[] ids, String title){
        // Returns silently for a null context or null or empty ids; listener and title are not
        // checked and may be null.
        if(context == null || ids == null || ids.length == 0){
            return;
        }
        FacebookFunction fb_func = FacebookFunction.getInstance(context);
        fb_func.inviteFriends(ids, listener,title);
    }

    /**
     * uid是否绑定fb
     * @param context
     * @param fbIsBindListener
     */
    public static void isUidBindToFb(Context context,FacebookInterface.FbIsBindListener fbIsBindListener){
        // Needs a logged-in user in Constant.CURRENT_USER; otherwise nothing happens and the
        // listener is never called.
        if(Constant.CURRENT_USER == null || context == null || fbIsBindListener == null){
            return;
        }
        // The stored user's id is what gets checked against Facebook.
        FacebookFunction.getInstance(context).isUidBindToFb(Constant.CURRENT_USER.getUserId(), fbIsBindListener);
    }

    /**
     * fb发贴
     * @param context
     * @param des
     * @param link
     * @param msg
     * @param img_link
     * @param onFbPublishListener
     */
    public static void fbShare(Context context, String des, String link, String msg, String img_link, FacebookInterface.OnFbPublishListener onFbPublishListener) {
        // Only context, img_link and the listener are checked; des, link and msg may be null.
        if(context == null || img_link == null || onFbPublishListener == null){
            return;
        }
        FacebookFunction.getInstance(context).share(des, link, msg, img_link,onFbPublishListener);

    }
}
