/*
 * Static support code the SDK shares through Constant. init fills Constant with the game's
 * settings and device id, then starts a background read of the package info; a generation number
 * lets only the latest init's answer count. startup waits for that answer before starting the
 * Chartboost session. Platform calls go through makeRequest, a form POST that report and the
 * purchase helpers wrap. The rest are word and bank-text lookups, small views and conversions, and
 * purchase helpers that load products, re-enable buy buttons and start Google Play orders.
 */
package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.model.PaymentMethod;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** SDK-wide helpers: set-up, platform requests, words, small UI pieces, and the purchase helpers. */
public class XinydUtils {

    private static final String TAG = "XinydUtils";
    /**
     * Both timeouts apply to makeRequest and httpGet alike.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    // startup waits for the package info (ad id and signature) that the latest init loads
    private static volatile int packageInfoLoad = 0;
    /**
     * True once the load numbered packageInfoLoad has answered; it is set only in the posted
     * main-thread runnable, and init resets it.
     */
    private static boolean packageInfoDone = false;
    /**
     * Set when startup is called before that answer, so the answer's runnable runs startup then.
     */
    private static boolean startupPending = false;

    public interface OnLoadImageListener {
        public void onLoadImage(Drawable drawable, String path);
    }

    /**
     * Most other calls here read the Constant values this sets. It may run again, and each call
     * restarts the package info read.
     */
    public static void init(Activity activity, int gameID, String language, int platformID, String clientID,
                            String clientSecret, boolean debugMode, String displayMode, String packageName, String resPackageName) {
        Constant.activity = activity;
        Constant.gameID = gameID;
        // An unknown language keeps the previous Constant.language, so getWords never points at a
        // missing table.
        if (Constant.words.get(language) != null) {
            Constant.language = language;
        }
        Constant.platformID = platformID;
        Constant.clientID = clientID;
        Constant.clientSecret = clientSecret;
        Constant.isDebugMode = debugMode;
        XinydDebug.setDebugMode(debugMode ? 0 : 1);
        Constant.mode = displayMode;
        Constant.packageName = packageName;
        Constant.resPackageName = resPackageName;
        Constant.deviceID = getDeviceId(activity);
        String url = System.getProperty("xinyd.platformURL");
        Constant.platformURL = url != null ? url : Constant.platformURLs.get(platformID);
        Constant.isInitFinished = true;
        packageInfoDone = false;
        startupPending = false;
        // The increment makes a reply still on its way from an earlier init be ignored. For
        // example, after two inits the first load carries 1 while packageInfoLoad is 2, so that
        // reply neither sets Constant nor marks the load done.
        loadPackageInfo(++packageInfoLoad);
    }

    /** ANDROID_ID, or else a random id kept in the SDK's preferences. */
    private static String getDeviceId(Context context) {
        // When ANDROID_ID is null or empty, a UUID is saved once and reused on later calls.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("xinyd", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /** Reads the game's package info from the platform on a background thread. */
    private static void loadPackageInfo(final int load) {
        // The URL and params are captured now, so the thread uses this init's values.
        final String url = Constant.platformURL;
        final Map<String, String> params = new HashMap<String, String>();
        params.put("package_name", Constant.packageName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(makeRequest(url, params, XinydMid.mid("get_game_package_info")));
                    if (json.getInt("error_code") != 0) {
                        logE("get_game_package_info error_code " + json.getInt("error_code"));
                    } else if (load == packageInfoLoad) {
                        JSONObject info = json.getJSONObject("package_info");
                        ArrayList<PaymentMethod> methods = new ArrayList<PaymentMethod>();
                        JSONArray array = info.optJSONArray("payment_methods");
                        for (int i = 0; array != null && i < array.length(); i++) {
                            PaymentMethod method = new PaymentMethod(array.getJSONObject(i).toString());
                            // Methods that fail to parse are dropped, and the rest are sorted by
                            // PaymentMethod's own ordering.
                            if (method.isInitSuccess()) {
                                methods.add(method);
                            }
                        }
                        Collections.sort(methods);
                        Constant.fbAppID = info.optString("fbAppId");
                        Constant.Chartboost_ID = info.optString("chartboost_id");
                        Constant.Chartboost_Sign = info.optString("chartboost_sign");
                        Constant.tp_on = info.optInt("tp_on") == 1;
                        Constant.paymentMethodsList = methods;
                    }
                } catch (Exception e) {
                    logE("get_game_package_info failed: " + e);
                }
                // Posted whether the read succeeded, failed or was refused. A pending startup
                // therefore still runs, with whatever ad ids Constant holds.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, since another init may have run in the
                        // meantime.
                        if (load == packageInfoLoad) {
                            packageInfoDone = true;
                            if (startupPending) {
                                startup();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public static void checkInit() throws XinydCallMethodBeforeInitException {
        if (!Constant.isInitFinished) {
            throw new XinydCallMethodBeforeInitException("call Xinyd.init first");
        }
    }

    public static void selectServer(int serverID, String playerID) {
        // setTokenList later sends CURRENT_SERVER as server_id.
        Constant.CURRENT_SERVER = String.valueOf(serverID);
        Map<String, String> params = new HashMap<String, String>();
        params.put("server_id", String.valueOf(serverID));
        params.put("player_id", playerID);
        report("select_server", params);
    }

    public static void create_player(int serverID, String playerID, String playerName) {
        Constant.CURRENT_SERVER = String.valueOf(serverID);
        Map<String, String> params = new HashMap<String, String>();
        params.put("server_id", String.valueOf(serverID));
        params.put("player_id", playerID);
        params.put("player_name", playerName);
        report("create_player", params);
    }

    /**
     * Posts one platform method on a background thread with the current user's uid, the game id
     * and the device id added; failures are logged only.
     */
    public static void report(final String method, final Map<String, String> params) {
        // The caller's map is changed in place, and a uid it already has is kept. With no current
        // user, makeRequest leaves out the null uid.
        if (!params.containsKey("uid")) {
            params.put("uid", Constant.CURRENT_USER == null ? null : Constant.CURRENT_USER.getUserId());
        }
        params.put("game_id", String.valueOf(Constant.gameID));
        params.put("device_id", Constant.deviceID);
        // The URL is read now, so a later init does not redirect this report.
        final String url = Constant.platformURL;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int code = new JSONObject(makeRequest(url, params, XinydMid.mid(method))).getInt("error_code");
                    if (code != 0) {
                        logE(method + " error_code " + code);
                    }
                } catch (Exception e) {
                    logE(method + " failed: " + e);
                }
            }
        }).start();
    }

    /** Starts the ad session once the package info of the latest init has been read. */
    public static void startup() {
        // When called before the package info arrives, it only marks itself pending;
        // loadPackageInfo's main-thread runnable runs it again later.
        if (!packageInfoDone) {
            startupPending = true;
            return;
        }
        startupPending = false;
        Chartboost.startSession(Constant.activity, Constant.Chartboost_ID, Constant.Chartboost_Sign);
    }

    public static void logE(String msg) {
        XinydDebug.log(TAG, msg, Log.ERROR);
    }

    /** The word in the current language, else in en_EN, else the key itself. */
    public static String getWords(String key) {
        HashMap<String, String> table = Constant.words.get(Constant.language);
        String word = table == null ? null : table.get(key);
        // Assumes an en_EN table exists in Constant.words. For example, key "ok" missing from the
        // current table but present in en_EN returns the English word; missing from both, it
        // returns "ok".
        if (word == null) {
            word = Constant.words.get("en_EN").get(key);
        }
        return word == null ? key : word;
    }

    /** The bank text for the current platform; null where the platform or key has none. */
    public static String getBankTips(String key) {
        HashMap<String, String> tips = Constant.banktips.get(Constant.platformID);
        return tips == null ? null : tips.get(key);
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncation rounds to nearest for positive values: 15 dp at density 1.5
        // is 22.5 + 0.5 = 23 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Dialog createLoadingDialog(Context context, String msg) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dip2px(context, 16);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msg);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Touching outside does not close it, but the back key can still cancel it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * POSTs the params (null values left out) and mid as a UTF-8 form and returns the body.
     * Throws IOException when the request fails or the status is not 2xx.
     */
    public static String makeRequest(String url, Map<String, String> params, int mid) throws IOException {
        // mid comes first, and each non-null entry follows in HashMap order. For example, {name="a
        // b", uid=null} gives "mid=" plus the mid, then "&name=a+b".
        StringBuilder form = new StringBuilder("mid=").append(mid);
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null) {
                form.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        byte[] body = form.toString().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The length given is the byte count of the UTF-8 form, which differs from its
            // character count for non-ASCII values.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            return readBody(conn, url);
        } finally {
            // Runs on success and on any exception, including the non-2xx one from readBody.
            conn.disconnect();
        }
    }

    /** GETs the URL and returns the body; IOException when it fails or the status is not 2xx. */
    public static String httpGet(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            return readBody(conn, url);
        } finally {
            conn.disconnect();
        }
    }

    private static String readBody(HttpURLConnection conn, String url) throws IOException {
        // Checking the status first means an error body is never read; the IOException names the
        // status and the URL.
        int status = conn.getResponseCode();
        if (status < 200 || status > 299) {
            throw new IOException("HTTP " + status + " from " + url);
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies in 4 KB chunks until read reports the end of the stream. The whole body is then
        // decoded as UTF-8 at once, so multi-byte characters split across chunks stay intact.
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    public static String getPlatformLogoName() {
        return "logo_" + Constant.platformID;
    }

    /**
     * Text size (sp) and left padding (dp) for a button with an icon: long for the languages whose
     * labels run over two lines (th_TH, vn_VN), normal for the others.
     */
    public static void SetTextViewFromLanguage(Context context, TextView textView, int[] longWords, int[] normal) {
        // Each array holds the text size at index 0 and the left padding in dp at index 1, so both
        // need at least two entries.
        int[] size = "th_TH".equals(Constant.language) || "vn_VN".equals(Constant.language) ? longWords : normal;
        textView.setTextSize(size[0]);
        textView.setPadding(dip2px(context, size[1]), 0, 0, 0);
    }

    /** Hands the game's application icon to the listener, with the package name as its path. */
    public static void getGameIcon(OnLoadImageListener listener) {
        // Runs on the calling thread and needs init to have set Constant.activity.
        ApplicationInfo info = Constant.activity.getApplicationInfo();
        listener.onLoadImage(Constant.activity.getPackageManager().getApplicationIcon(info), info.packageName);
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when Google Play services are there; otherwise toasts that they are needed. */
    public static boolean checkGoogleService(Activity activity) {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
            return true;
        }
        XinydToastUtil.showMessage(activity, getWords("needgoogleplayservice"));
        return false;
    }

    /** A loggable where text: each ? replaced by the next arg, quoted. */
    public static String replaceQuestionMark(String clause, String[] args) {
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (char c : clause.toCharArray()) {
            // A ? with no arg left stays as it is: "a=? AND b=?" with ["1"] gives "a='1' AND b=?".
            // Args are not escaped.
            if (c == '?' && args != null && next < args.length) {
                sb.append('\'').append(args[next++]).append('\'');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // ---- purchase section ----

    /** Enables every buy button again, on the UI thread. */
    public static void unlockBuyButtons() {
        // Off the main thread, including threads with no Looper where myLooper is null, the call
        // re-posts itself, so Constant.buyButtonSet is only touched on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    unlockBuyButtons();
                }
            });
            return;
        }
        for (Button button : Constant.buyButtonSet) {
            button.setEnabled(true);
        }
    }

    /** The drawable named by the method's img_source, or null where there is none. */
    public static Drawable getDrawableWithPaymentMethod(PaymentMethod paymentMethod) {
        // getIdentifier returns 0 when resPackageName has no drawable of that name.
        int id = Constant.activity.getResources().getIdentifier(paymentMethod.getImg_source(), "drawable", Constant.resPackageName);
        return id == 0 ? null : Constant.activity.getResources().getDrawable(id);
    }

    /** Loads the token products from the platform into Constant.tokenList: those that parse, else none. */
    public static void setTokenList() {
        // A blocking network call that belongs off the UI thread. It needs a current user and
        // sends the server chosen by selectServer or create_player.
        ArrayList<Goods> tokens = new ArrayList<Goods>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("package_name", Constant.packageName);
        params.put("uid", Constant.CURRENT_USER.getUserId());
        params.put("os_type", "android");
        params.put("server_id", Constant.CURRENT_SERVER);
        try {
            JSONObject json = new JSONObject(makeRequest(Constant.platformURL, params, XinydMid.mid("get_product_list")));
            if (json.getInt("error_code") != 0) {
                logE("get_product_list error_code " + json.getInt("error_code"));
            } else {
                JSONArray products = json.getJSONArray("product_list");
                for (int i = 0; i < products.length(); i++) {
                    Goods good = new Goods(products.getJSONObject(i).toString());
                    if (good.isInitSuccess()) {
                        tokens.add(good);
                    }
                }
            }
        } catch (IOException e) {
            logE("get_product_list failed: " + e);
        } catch (JSONException e) {
            logE("get_product_list failed: " + e);
        }
        // Set in every case, so a failure leaves an empty list rather than the previous products.
        Constant.tokenList = tokens;
    }

    /** The charge ids in Constant.firstChargeId ("1,3") into Constant.firstChargeIdList. */
    public static void getFirstChargeIdList() {
        List<Integer> ids = new ArrayList<Integer>();
        // Bad entries are logged and skipped: " 1, x,3" gives [1, 3], and an empty string gives an
        // empty list after logging one bad entry.
        for (String id : Constant.firstChargeId.split(",")) {
            try {
                ids.add(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                logE("not a first charge id: " + id);
            }
        }
        Constant.firstChargeIdList = ids;
    }

    /** The tip shown on the goods whose first charge is doubled. */
    public static void GetResourceTip() {
        // Uses the language in force at call time; a later language change does not update it.
        Constant.firstChargeTip = getWords("first_charge_tips");
    }

    /**
     * Pays a platform order through Google Play: a new one for the good, or (good null) the
     * resumed order whose purchase is owned already.
     */
    public static void initGooglePlay(Activity activity, String tradeSeq, String orderSn, Goods good, String uid) {
        // The helper is added to the shared list before start runs, so it is already there while
        // the purchase flow it launches is running.
        GooglePlayPurchaseHelper helper = new GooglePlayPurchaseHelper(activity, tradeSeq, orderSn, good, uid);
        Constant.GooglePlayPurchaseHelpers.add(helper);
        helper.start();
    }
}
