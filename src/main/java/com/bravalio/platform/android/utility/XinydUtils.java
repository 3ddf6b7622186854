package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.model.PaymentMethod;

import java.io.IOException;
import java.util.Map;

// SKELETON: compile-only bodies, to be replaced (core section: core helper; purchase section: purchase helper)
public class XinydUtils {

    public interface OnLoadImageListener {
        public void onLoadImage(Drawable drawable, String path);
    }

    public static void init(Activity activity, int gameID, String language, int platformID, String clientID,
                            String clientSecret, boolean debugMode, String displayMode, String packageName, String resPackageName) {
    }

    public static void checkInit() throws XinydCallMethodBeforeInitException {
    }

    public static void selectServer(int serverID, String playerID) {
    }

    public static void create_player(int serverID, String playerID, String playerName) {
    }

    public static void startup() {
    }

    public static void logE(String msg) {
    }

    public static String getWords(String key) {
        return key;
    }

    public static String getBankTips(String key) {
        return key;
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) dpValue;
    }

    public static Dialog createLoadingDialog(Context context, String msg) {
        return new Dialog(context);
    }

    public static String makeRequest(String url, Map<String, String> params, int mid) throws IOException {
        throw new IOException("skeleton");
    }

    public static String getPlatformLogoName() {
        return "";
    }

    public static void SetTextViewFromLanguage(Context context, TextView textView, int[] a, int[] b) {
    }

    public static void getGameIcon(OnLoadImageListener listener) {
    }

    public static boolean isNetAvailable(Context context) {
        return true;
    }

    public static boolean checkGoogleService(Activity activity) {
        return true;
    }

    public static String replaceQuestionMark(String clause, String[] args) {
        return clause;
    }

    // ---- purchase section ----

    public static void unlockBuyButtons() {
    }

    public static Drawable getDrawableWithPaymentMethod(PaymentMethod paymentMethod) {
        return null;
    }

    public static void setTokenList() {
    }

    public static void getFirstChargeIdList() {
    }

    public static void GetResourceTip() {
    }

    public static void initGooglePlay(Activity activity, String tradeSeq, String orderSn, Goods good, String uid) {
    }
}
