/*
 * Holds process-wide configuration and runtime state as static fields, plus fixed lookup tables
 * that are built once when the class is initialised. Other code reads and writes the non-final
 * fields directly through the class name, so each one is shared by every caller in the process and
 * keeps its starting value until something assigns it. The static block fills three tables:
 * platformURLs maps a Xinyd.Platform integer to a base URL, words maps a locale key such as
 * "zh_TW" to a table of display strings keyed by message id, and banktips maps a platform integer
 * to the texts of a bank-transfer screen. ViewIdSetting gathers integer view ids. The tables are
 * declared before the static block, which is the order the block needs.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.util.SparseArray;
import android.widget.Button;

import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.model.PaymentMethod;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.GooglePlayPurchaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Every member is static, so the class is used through its name alone. Whatever is stored in its
 * mutable fields stays reachable for as long as the class stays loaded, because these static
 * references keep those objects alive.
 */
public final class Constant {

    /**
     * ViewIdSetting is an inner, non-static class, but its members are compile-time int constants,
     * which Java allows there and which are read as Constant.ViewIdSetting.NAME without any
     * instance. Because they are compile-time constants, javac copies their values into every
     * class that reads them, so a changed number reaches those classes only when they are
     * recompiled. No two constants in this class share a value, so a new id has to be checked
     * against the whole set and not just its own group.
     */
    public class ViewIdSetting {
        /**
         * Each screen's ids form a contiguous block: registration uses 513 to 515 and login,
         * below, uses 257 to 259. The next values after these blocks, 516 and 260, are not used
         * anywhere else in the class.
         */
        public static final int REGIST_WINDOW_LL1 = 513;
        public static final int REGIST_WINDOW_LL2 = 514;
        public static final int REGIST_WINDOW_BACK = 515;

        public static final int LOGIN_WINDOW_LL1 = 257;
        public static final int LOGIN_WINDOW_LL2 = 258;
        public static final int LOGIN_WINDOW_BACK = 259;

        /**
         * NAVIGATE_ICON is the base for the two ids after it, so changing it moves all three
         * together.
         */
        public static final int NAVIGATE_ICON = 16;
        /**
         * Derived from the base: 16 + 1 = 17.
         */
        public static final int NAVIGATE_TEXTVIEW = NAVIGATE_ICON + 1;
        /**
         * 16 + 2 = 18, so with this base the three navigation ids span 16 to 18, below every other
         * group here; the lowest of those starts at 257.
         */
        public static final int NAVIGATE_DROP_IMG = NAVIGATE_ICON + 2;
        /**
         * These four ids run from 1025 to 1028 in declaration order.
         */
        public static final int FACEBOOK_WINDOW_MIDDLE_RELATIVELAYOUT = 1025;
        public static final int FACEBOOK_WINDOW_IV1 = 1026;
        public static final int FACEBOOK_WINDOW_TV2 = 1027;
        public static final int FACEBOOK_WINDOW_TV1LINEARLAYOUT = 1028;

        /**
         * Each card input has two ids, one for its label (…TEXT) and one for its edit field
         * (…EDITTEXT), and together they take 4113 to 4116 in declaration order.
         */
        public static final int ID_CARDIDTEXT = 4113;
        public static final int ID_CARDPWDTEXT = 4114;
        public static final int ID_CARDIDEDITTEXT = 4115;
        public static final int ID_CARDPWDEDITTEXT = 4116;
        /**
         * This is the only id above 4128, the next-highest value in the class, so it cannot
         * collide with the card and NgaBANK ids as they grow by one.
         */
        public static final int ID_PURCHASE_ACTITITY_ITEM_BUY_BUTTON = 20481;

        /**
         * The NgaBANK ids continue from 4117 but do not follow declaration order: the email edit
         * field is 4121 while the phone label takes 4120, and the phone edit field is 4128. Code
         * must use the constants and cannot assume that an edit field's id is its label's id plus
         * one.
         */
        public static final int NgaBANK_NAMETEXT = 4117;
        public static final int NgaBANK_NAMEEDITTEXT = 4118;
        public static final int NgaBANK_emailIdTEXT = 4119;
        public static final int NgaBANK_emailIdEDITTEXT = 4121;
        public static final int NgaBANK_PhoneTEXT=4120;
        public static final int NgaBANK_PhoneEDITTEXT=4128;
    }

    /**
     * VERSION and VERSION_INT are separate literals and neither is derived from the other, so
     * changing one leaves the other as it is. As compile-time constants, reading them does not
     * start the class's static initialisation; reading a table such as words does.
     */
    public static final String VERSION = "1.2";
    public static final int VERSION_INT = 4;

    /**
     * The adwords fields come in two parallel sets of five (conversion id, purchase label and
     * value, install label and value), the second set suffixed _2. All are non-final Strings that
     * start empty and are assigned at runtime. The Value fields are held as text too, so numeric
     * use needs parsing.
     */
    public static String adwordsConversionID = "";
    public static String adwordsPurchaseLabel = "";
    public static String adwordsPurchaseValue = "";
    public static String adwordsInstallLabel = "";
    public static String adwordsInstallValue = "";
    public static String adwordsConversionID_2 = "";
    public static String adwordsPurchaseLabel_2 = "";
    public static String adwordsPurchaseValue_2 = "";
    public static String adwordsInstallLabel_2 = "";
    public static String adwordsInstallValue_2 = "";

    /**
     * These start empty and are plain mutable statics, so every reader sees whatever value was
     * written last, from any part of the process.
     */
    public static String clientID = "";
    public static String clientSecret = "";

    public static String AppsFlyer_Key = "";

    /**
     * There is no initializer, so this static reference starts as null and stays null until
     * something assigns a listener. A caller must check it before invoking it.
     */
    public static Xinyd.XydLoginListener mXydLoginListener;

    public static String base64EncodedPublicKey = "";
    /**
     * channel here and channelID further down are separate fields, and nothing in this class keeps
     * them in step.
     */
    public static String channel = "";
    /**
     * Starts as null. Storing an Activity in a static field keeps that Activity reachable, even
     * after it finishes, for as long as the field refers to it. The code that assigns it therefore
     * also controls when it is released.
     */
    public static Activity activity = null;

    /**
     * Both Chartboost fields start empty and are filled in at runtime.
     */
    public static String Chartboost_ID = "";
    public static String Chartboost_Sign = "";
    public static String channelID = "";
    public static String CURRENT_SERVER = "";
    /**
     * Unlike the other object fields, CURRENT_USER is created at class initialisation instead of
     * being left null, so reads never see null unless some code assigns null. Replacing the object
     * changes the current user for every reader at once.
     */
    public static XinydUser CURRENT_USER = new XinydUser();
    public static String deviceID = "";
    /**
     * gameID starts at -1 while every other int field here starts at 0, so code that runs before
     * it is assigned sees -1.
     */
    public static int gameID = -1;
    public static String ggClientID = "";
    /**
     * goodsList and tokenList are null, not empty lists, until something assigns them. Iterating
     * one without a null check throws NullPointerException. The same holds for firstChargeIdList
     * and paymentMethodsList below.
     */
    public static ArrayList<Goods> goodsList = null;
    public static ArrayList<Goods> tokenList = null;
    public static String goodsVersion = "";
    /**
     * A plain int counter that starts at 0; no method in this class changes it, so the code that
     * increments and decrements it defines its rules.
     */
    public static int googlePlayPurchaseLockCount = 0;
    /**
     * The set is created at class initialisation, so add and remove work at once. Button inherits
     * equals and hashCode from Object, so membership depends on identity: adding the same Button
     * twice stores it once, and two different buttons are always separate entries. The set keeps
     * strong references, so a button stays reachable until it is removed.
     */
    public static HashSet<Button> buyButtonSet = new HashSet<Button>();
    public static String fbAppID = "";

    /**
     * These three flags start false and only change when other code sets them.
     */
    public static boolean is_on = false;
    public static boolean tp_on = false;
    public static boolean first_double_on = false;
    public static String firstChargeId = "";
    /**
     * firstChargeId is a String and firstChargeIdList is a list that starts null; both are
     * assigned independently and nothing here derives one from the other.
     */
    public static List<Integer> firstChargeIdList = null;
    public static String firstChargeTip = "";
    /**
     * Starts false; code that waits for setup to finish reads it, and it stays false until
     * something sets it to true.
     */
    public static boolean isInitFinished = false;
    public static boolean isDebugMode = false;

    /**
     * The list is created empty at class initialisation, so helpers can be added at once. Each one
     * stays referenced here until it is removed.
     */
    public static ArrayList<GooglePlayPurchaseHelper> GooglePlayPurchaseHelpers = new ArrayList<GooglePlayPurchaseHelper>();

    /**
     * Starts false and is changed only by code outside this class.
     */
    public static boolean googleplayBuyingFlag = false;
    /**
     * The default "en_EN" is one of the keys the static block puts into words, so
     * words.get(language) returns the English table before any other value is assigned. A value
     * with no entry, for example "fr_FR", makes words.get return null, and a chained get on that
     * result throws NullPointerException.
     */
    public static String language = "en_EN";
    public static String mode = "normal";
    /**
     * resPackageName and packageName are separate fields that both start empty; neither is derived
     * from the other.
     */
    public static String resPackageName = "";
    public static String packageName = "";
    /**
     * Null until a list is assigned, like goodsList.
     */
    public static ArrayList<PaymentMethod> paymentMethodsList = null;
    /**
     * platformURL and platformID are separate fields. Nothing here fills platformURL from the
     * platformURLs table, so setting platformID alone leaves platformURL unchanged.
     */
    public static String platformURL = "";
    public static int platformID = 0;
    /**
     * Starts as null and keeps a reference to the assigned PurchaseActivity until it is cleared.
     */
    public static PurchaseActivity purchaseActivity = null;
    public static String purchaseExtra = "";
    /**
     * Explicitly null; a caller must check it before invoking the listener.
     */
    public static Xinyd.XinydGooglePlayPurchaseListener mXinydGooglePlayPurchaseListener = null;

    /**
     * final fixes only the array reference, so any code can still replace its two elements. Valid
     * indexes are 0 and 1; index 2 or above throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] CURRENCY = {"", "NT$"};

    /**
     * The outer key is a locale string and the inner map takes a message id to display text. final
     * fixes only the reference, so entries can still be added or replaced after class
     * initialisation. Lookups match Strings exactly, so "zh_tw" or "en-US" find nothing.
     */
    public static final HashMap<String, HashMap<String, String>> words = new HashMap<String, HashMap<String, String>>();

    /**
     * The key is a boxed Integer, so banktips.get(someInt) autoboxes the argument. Only two
     * platforms receive entries, and every other key returns null.
     */
    public static final HashMap<Integer, HashMap<String, String>> banktips = new HashMap<Integer, HashMap<String, String>>();

    /**
     * SparseArray maps primitive int keys without boxing, and get returns null for a key that has
     * no entry.
     */
    public static final SparseArray<String> platformURLs = new SparseArray<String>();

    static {
        // Static initializers and this block run in textual order when the class is initialised,
        // so words, banktips and platformURLs already exist here. Moving the block above their
        // declarations would not compile, because using a field by simple name before its
        // declaration is an illegal forward reference. Each put uses a Xinyd.Platform value as
        // key, and a second put under the same key replaces the first.
        platformURLs.put(Xinyd.Platform.CAROLGAMES, "http://m.platform-a.example/");
        platformURLs.put(Xinyd.Platform.VNWEBGAME, "http://m.platform-b.example/");
        platformURLs.put(Xinyd.Platform.THWEBGAME, "http://m.platform-c.example/");
        platformURLs.put(Xinyd.Platform.GAME168, "http://m.platform-d.example/");
        platformURLs.put(Xinyd.Platform.IDGAMELAND, "http://m.platform-e.example/");
        platformURLs.put(Xinyd.Platform.MANGALOANDAU, "http://m.platform-f.example/");
        platformURLs.put(Xinyd.Platform.POCKETSUMMONERS, "http://m.platform-g.example/");
        platformURLs.put(Xinyd.Platform.SHENGXIAO_190, "http://192.168.1.190/");


        // Table for the "id_ID" locale. Its keys mix English sentences such as "Card is invalid"
        // with identifiers such as "comfirmPassword". Both are plain Strings, so a lookup must
        // match case, spaces and spelling exactly as written here.
        HashMap<String, String> id = new HashMap<String, String>();
        id.put("Card is invalid", "Kartu Invalid");
        id.put("Card number are too short", "Nomor Kartu Terlalu Pendek");
        id.put("Card number cannot be empty", "Nomor Kartu Tidak Boleh Kosong");
        id.put("Password are too short", "Password Terlalu Pendek");
        id.put("Password cannot be empty", "Password Tidak Boleh Kosong");
        // The value is split over two literals joined with +. javac folds them into one constant
        // String, so the stored text is the same as a single literal.
        id.put("Stored value failure", "TopUp Gagal (Silahkan " +
                "hubungi CS)");
        id.put("Stored value success", "TopUp Sukses");
        id.put("activitydescription", "Activity Description");
        id.put("billingType", "Cara Pembelian");
        id.put("bind", "Daftar(binding)");
        id.put("bindFailed", "Bind Gagal (Username telah terdaftar)");
        id.put("buyYuanbao", "TopUp");
        id.put("cancel", "Cancel");
        id.put("card_back", "Back");
        id.put("card_input_card_commit", "TopUp");
        id.put("card_input_card_id", "Nomor Kartu: ");
        id.put("card_input_card_pwd", "Password: ");
        id.put("comfirmPassword", "Ulangi Password");
        id.put("consumeFailed", "Gagal dalam pemakaian, silahkan coba lagi Atau hubungi kami");
        id.put("empty serial number", "Code Kosong");
        // "ensure_network" exists only in this table and in en_EN; the zh_TW, zh_CN, th_TH and
        // vn_VN tables return null for it.
        id.put("ensure_network", "Cek koneksi internet");
        id.put("exception", "exception");
        id.put("fastLogin", "Guest Login");
        id.put("fastLoginFailed", "Login Gagal (Gunakan Username dan Password untuk Login kembali)");
        id.put("fb_like_auth_error", "Gagal otorisasi FB, refresh data");
        id.put("fblogin", "Login FB");
        id.put("first_charge_tips", "TopUp Pertama, mendapatkan");
        id.put("getpackagefailed", "Loading failed");
        id.put("getpaymentException", "Koneksi Error, silahkan coba lagi");
        id.put("getpaymentFailed", "Error,Silahkan menghubungi kami untuk membantu anda");
        id.put("gettingpackage", "Membaca data Shop...");
        id.put("glogin", "Login Google+");
        // "initial_order" and, further down, "needgoogleplayservice" exist only in this table.
        // Every other locale has "initial_order_failed" but returns null for these two keys.
        id.put("initial_order", "Membuat transaksi");
        id.put("initial_order_failed", "Pembuatan Order Gagal");
        id.put("initialing", "initial...");
        id.put("input serial number", "scratch code");
        id.put("inputPassword", "Masukkan Password");
        id.put("inputUsername", "Masukkan Username");
        id.put("inventoryFailed", "Gagal untuk menambah persediaan:");
        id.put("loading", "loading...");
        id.put("login", "Login");
        id.put("loginFailed", "Login Gagal (Username/Password salah)");
        id.put("logining", "login...");
        id.put("logininputPassword", "Masukkan Password");
        id.put("logininputUsername", "Masukkan Username");
        id.put("message", "Hapus Akun?");
        id.put("needgoogleplayservice", "Silahkan install Googleplay.");
        id.put("networkError", "Koneksi Error");
        id.put("nomessagetext", "Start Game");
        id.put("oauthCancel", "Betal Login");
        id.put("offerException", "Koneksi Error,Silahkan hubungi kami");
        id.put("offerFailed", "Kegagalan untuk menyediakan barang,Silahkan hubungi kami");
        id.put("offerSuccess", "Pembelian Berhasil");
        id.put("ok", "OK");
        id.put("otherAccount", "Akun Lain");
        id.put("password", "Password");
        id.put("passwordEmpty", "Password tidak boleh kosong");
        id.put("passwordInconsistent", "Kedua Password tidak sama");
        id.put("passwordInvalid", "Sandi tidak sah(Karakter ilegal)");
        id.put("passwordLength", "Sandi tidak sah(6-15 Karakter)");
        id.put("paymentcannotusebeforeupdate", "Silahkan Update Game Client untuk dapat menggunakan Prosedur TopUp ini");
        id.put("plzchangeanotherway", "Item tidak tersedia untuk metode ini, silahkan pilih metode TopUp lain");
        id.put("processing", "In Progress");
        id.put("productChip", "Chips");
        id.put("productDiamond", "Diamonds");
        id.put("productToken", "Tokens");
        id.put("productYuanbao", "Diamonds");
        id.put("purchaseFailed", "purchase failed");
        id.put("regist", "Daftar");
        id.put("registFailed", "Pendaftaran Gagal");
        id.put("registFailedDetail", "Pendaftaran Gagal (Username telah terdaftar)");
        id.put("registing", "silahkan tunggu");
        id.put("serial number", "Scratch Code: ");
        id.put("setupFailed", "Pengaturan Billing: Silahkan install Googleplay");
        // The smallcard hints are stored as three fragments each, with the spacing built into
        // them: "Telah TopUp " ends with a space and part 2 begins with a comma. So if an amount
        // is placed between them, it sits directly against the comma. The tables put their spaces
        // in different places, so joining code must not add its own.
        id.put("smallcardhint1", "Telah TopUp ");
        id.put("smallcardhint2", ", TopUp lagi ");
        id.put("smallcardhint3", " untuk mendapatkan Item");
        id.put("smallcardsuccesshint1", "Sukses TopUp ");
        id.put("smallcardsuccesshint2", " untuk pemesanan Item, TopUp lagi ");
        id.put("smallcardsuccesshint3", " untuk menerima Item.");
        id.put("success", "success");
        id.put("title", "tips");
        id.put("unknown error", "TopUp Gagal, Silahkan Coba Kembali");
        id.put("username", "Username");
        id.put("usernameEmpty", "Username tidak boleh kosong");
        id.put("usernameInvalid", "Nama tidak sah(Karakter ilegal)");
        id.put("usernameLength", "Nama tidak sah(6-50 Karakter)");
        // put stores this map object itself, not a copy, so the local variable id and
        // words.get("id_ID") refer to the same map.
        words.put("id_ID", id);

        // Table for "zh_TW". Like th_TH, zh_CN and vn_VN, it lacks "ensure_network",
        // "initial_order" and "needgoogleplayservice".
        HashMap<String, String> zh_TW = new HashMap<String, String>();
        zh_TW.put("Card is invalid", "卡片無效");
        zh_TW.put("Card number are too short", "卡號過短");
        zh_TW.put("Card number cannot be empty", "卡號不能為空");
        zh_TW.put("Password are too short", "密碼過短");
        zh_TW.put("Password cannot be empty", "密碼不能為空");
        zh_TW.put("Stored value failure", "儲值失敗 (請聯繫我們)");
        zh_TW.put("Stored value success", "儲值成功");
        zh_TW.put("activitydescription", "活動說明");
        zh_TW.put("billingType", "購買管道");
        zh_TW.put("bind", "綁定賬號");
        zh_TW.put("bindFailed", "綁定失敗(用戶已存在)");
        zh_TW.put("buyYuanbao", "購買元寶");
        zh_TW.put("cancel", "取消");
        zh_TW.put("card_back", "返回");
        zh_TW.put("card_input_card_commit", "立即儲值");
        zh_TW.put("card_input_card_id", "請輸入卡號:");
        zh_TW.put("card_input_card_pwd", "請輸入密碼:");
        zh_TW.put("comfirmPassword", "確認密碼");
        zh_TW.put("consumeFailed", "消耗商品發生錯誤，請重試或者聯繫我們");
        zh_TW.put("empty serial number", "卡號為空");
        zh_TW.put("exception", "發生異常,請重試");
        zh_TW.put("fastLogin", "遊客登入");
        zh_TW.put("fastLoginFailed", "請使用用戶名密碼登入");
        zh_TW.put("fb_like_auth_error", "獲取fb授權失敗,數據未刷新");
        zh_TW.put("fblogin", "Facebook登入");
        zh_TW.put("first_charge_tips", "首次儲值,總計獲得");
        zh_TW.put("getpackagefailed", "商品列表獲取失敗");
        zh_TW.put("getpaymentException", "網路連接錯誤，請重試");
        zh_TW.put("getpaymentFailed", "發生錯誤，請聯繫我們");
        zh_TW.put("gettingpackage", "正在商品禮包列表...");
        zh_TW.put("glogin", "Google登入");
        zh_TW.put("initial_order_failed", "儲值失敗");
        zh_TW.put("initialing", "初始化...");
        zh_TW.put("input serial number", "卡號");
        zh_TW.put("inputPassword", "輸入6-15位密碼");
        zh_TW.put("inputUsername", "輸入5位以上用戶名");
        zh_TW.put("inventoryFailed", "查詢商品信息失敗，請重試");
        zh_TW.put("loading", "加載中...");
        zh_TW.put("login", "登入");
        zh_TW.put("loginFailed", "登入失敗(用戶名或密碼錯誤)");
        zh_TW.put("logining", "正在登入...");
        zh_TW.put("logininputPassword", "輸入密碼");
        zh_TW.put("logininputUsername", "輸入用戶名");
        zh_TW.put("message", "確定刪除嗎");
        zh_TW.put("networkError", "網路連接錯誤");
        // "newmessage" exists only in this table; every other locale returns null for it.
        zh_TW.put("newmessage", "夜夜三國");
        zh_TW.put("nomessagetext", "點擊進入遊戲");
        zh_TW.put("oauthCancel", "授權取消");
        zh_TW.put("offerException", "網路連接錯誤，請聯繫我們");
        zh_TW.put("offerFailed", "系統無法為你提供商品，請聯繫我們");
        zh_TW.put("offerSuccess", "儲值成功");
        zh_TW.put("ok", "確定");
        zh_TW.put("otherAccount", "其他賬號");
        zh_TW.put("password", "密碼");
        zh_TW.put("passwordEmpty", "密碼不能為空");
        zh_TW.put("passwordInconsistent", "兩次密碼不一致");
        zh_TW.put("passwordInvalid", "密碼不合法或長度不足6位");
        zh_TW.put("passwordLength", "密碼長度6-15字符");
        zh_TW.put("paymentcannotusebeforeupdate", "該支付方式需要更新客戶端后才可使用");
        zh_TW.put("plzchangeanotherway", "該商品不支持此支付方式，請嘗試其他方式");
        zh_TW.put("processing", "進行中");
        zh_TW.put("productChip", "Chip");
        zh_TW.put("productDiamond", "鑽石");
        zh_TW.put("productToken", "Token");
        zh_TW.put("productYuanbao", "元寶");
        zh_TW.put("purchaseFailed", "用戶取消購買");
        zh_TW.put("regist", "註冊");
        zh_TW.put("registFailed", "註冊失敗");
        zh_TW.put("registFailedDetail", "註冊失敗(用戶名已存在)");
        zh_TW.put("registing", "正在註冊...");
        zh_TW.put("serial number", "卡號: ");
        zh_TW.put("setupFailed", "請確保手機已安裝googleplay服務並且已升級到最新版或者檢查googleplay已設置正確的賬號");
        zh_TW.put("smallcardhint1", "該商品您已儲值");
        zh_TW.put("smallcardhint2", "元，再儲值");
        zh_TW.put("smallcardhint3", "元可以獲得商品");
        zh_TW.put("smallcardsuccesshint1", "儲值成功，該商品您已儲值");
        zh_TW.put("smallcardsuccesshint2", "元，再儲值");
        zh_TW.put("smallcardsuccesshint3", "元可以獲得商品");
        zh_TW.put("success", "成功");
        zh_TW.put("title", "刪除賬號");
        zh_TW.put("unknown error", "儲值失敗，請重試");
        zh_TW.put("username", "用戶名");
        zh_TW.put("usernameEmpty", "用戶名不能為空");
        zh_TW.put("usernameInvalid", "用戶名不能包含中文字符或標點符號");
        zh_TW.put("usernameLength", "用戶名長度6-50字符");
        words.put("zh_TW", zh_TW);

        // The zh_CN table has the same message ids as zh_TW except "newmessage".
        HashMap<String, String> zh_CN = new HashMap<String, String>();
        zh_CN.put("Card is invalid", "卡片无效");
        zh_CN.put("Card number are too short", "卡号过短");
        zh_CN.put("Card number cannot be empty", "卡号不能为空");
        zh_CN.put("Password are too short", "密码过短");
        zh_CN.put("Password cannot be empty", "密码不可为空");
        zh_CN.put("Stored value failure", "储值失败");
        zh_CN.put("Stored value success", "储值成功");
        zh_CN.put("activitydescription", "活动说明");
        zh_CN.put("billingType", "购买方式");
        zh_CN.put("bind", "绑定账号");
        zh_CN.put("bindFailed", "绑定失败(用戶已存在)");
        zh_CN.put("buyYuanbao", "购买元宝");
        zh_CN.put("cancel", "取消");
        zh_CN.put("card_back", "返回");
        zh_CN.put("card_input_card_commit", "立即储值");
        zh_CN.put("card_input_card_id", "请输入账号： ");
        zh_CN.put("card_input_card_pwd", "请输入密码：");
        zh_CN.put("comfirmPassword", "确认密码");
        zh_CN.put("consumeFailed", "消耗商品发生错误，请重试或者联系我们");
        zh_CN.put("empty serial number", "卡号为空");
        zh_CN.put("exception", "发生异常,请重试");
        zh_CN.put("fastLogin", "游客登录");
        zh_CN.put("fastLoginFailed", "登入失败(請使用用戶名密码登陆)");
        zh_CN.put("fb_like_auth_error", "获取fb授权失败，数据未刷新");
        zh_CN.put("fblogin", "Facebook登录");
        zh_CN.put("first_charge_tips", "首次储值,总计获得");
        zh_CN.put("getpackagefailed", "商品列表获取失败");
        zh_CN.put("getpaymentException", "网络连接错误，请重试");
        zh_CN.put("getpaymentFailed", "发生错误，请联系我们");
        zh_CN.put("gettingpackage", "正在商品礼包列表...");
        zh_CN.put("glogin", "Google登录");
        zh_CN.put("initial_order_failed", "储值失败");
        zh_CN.put("initialing", "初始化...");
        zh_CN.put("input serial number", "卡号");
        zh_CN.put("inputPassword", "输入6-15位密码");
        zh_CN.put("inputUsername", "输入5位以上用戶名");
        zh_CN.put("inventoryFailed", "查询商品信息失败，请重试");
        zh_CN.put("loading", "加载中...");
        zh_CN.put("login", "登录");
        zh_CN.put("loginFailed", "登入失败(用戶名或密码错误)");
        zh_CN.put("logining", "正在登录...");
        zh_CN.put("logininputPassword", "输入密码");
        zh_CN.put("logininputUsername", "输入用戶名");
        zh_CN.put("message", "确认删除吗");
        zh_CN.put("networkError", "网络连接错误");
        zh_CN.put("nomessagetext", "点击进入游戏");
        zh_CN.put("oauthCancel", "授权取消");
        zh_CN.put("offerException", "网络连接错误，请联系我们");
        zh_CN.put("offerFailed", "系统无法为你提供商品，请联系我们");
        zh_CN.put("offerSuccess", "储值成功");
        zh_CN.put("ok", "确认");
        zh_CN.put("otherAccount", "其他账号");
        zh_CN.put("password", "密码");
        zh_CN.put("passwordEmpty", "密码不能为空");
        zh_CN.put("passwordInconsistent", "两次密码不一致");
        zh_CN.put("passwordInvalid", "密码不合法或长度不足6位");
        zh_CN.put("passwordLength", "密码长度6-15字符");
        zh_CN.put("paymentcannotusebeforeupdate", "该支付方式需要更新客户端后使用");
        zh_CN.put("plzchangeanotherway", "该商品不支持此支付方式，请尝试其他方式");
        zh_CN.put("processing", "进行中");
        zh_CN.put("productChip", "Chip");
        zh_CN.put("productDiamond", "钻石");
        zh_CN.put("productToken", "Token");
        zh_CN.put("productYuanbao", "元宝");
        zh_CN.put("purchaseFailed", "用戶取消购买");
        zh_CN.put("regist", "注册");
        zh_CN.put("registFailed", "注册失败");
        zh_CN.put("registFailedDetail", "注册失败(用戶名已存在)");
        zh_CN.put("registing", "正在注册...");
        zh_CN.put("serial number", "卡号: ");
        zh_CN.put(
                "setupFailed",
                "请确保手机已安装googleplay服务并且已升级到最新版或者检查googleplay已设置正确的账号");
        zh_CN.put("smallcardhint1", "该商品您目前已充值");
        zh_CN.put("smallcardhint2", "元，再充值");
        zh_CN.put("smallcardhint3", "元可以获得商品");
        zh_CN.put("smallcardsuccesshint1", "充值成功，该商品目前您已充值");
        zh_CN.put("smallcardsuccesshint2", "元，再充值");
        zh_CN.put("smallcardsuccesshint3", "元可以获得商品");
        zh_CN.put("success", "成功");
        zh_CN.put("title", "删除账号");
        zh_CN.put("unknown error", "未知错误");
        zh_CN.put("username", "用戶名");
        zh_CN.put("usernameEmpty", "用戶名不能为空");
        zh_CN.put("usernameInvalid", "用戶名包含非法字符");
        zh_CN.put("usernameLength", "用戶名长度6-50字符");
        words.put("zh_CN", zh_CN);

        // The th_TH table has the same message ids as zh_CN.
        HashMap<String, String> th_TH = new HashMap<String, String>();
        th_TH.put("Card is invalid", "บัตรไม่ถูกต้อง");
        th_TH.put("Card number are too short", "เลขบัตรสั้นเกินไป");
        th_TH.put("Card number cannot be empty", "เลขบัตรไม่สามารถเว้นช่องว่างได้");
        th_TH.put("Password are too short", "รหัสสั้นเกินไป");
        th_TH.put("Password cannot be empty", "รหัสไม่สามารถเว้นช่องว่างได้");
        th_TH.put("Stored value failure", "เติมเงินล้มเหลว");
        th_TH.put("Stored value success", "เติมเงินสำเร็จ");
        th_TH.put("activitydescription", "อธิบายกิจกรรม");
        th_TH.put("billingType", "ช่องทางการซื้อ");
        th_TH.put("bind", "ผูกมัดบัญชี");
        th_TH.put("bindFailed", "ผูกมัดล้มเหลว(มี ID นี้อยู่ในระบบแล้ว)");
        th_TH.put("buyYuanbao", "ซื้อGold");
        th_TH.put("cancel", "ยกเลิก");
        th_TH.put("card_back", "ย้อนกลับ");
        th_TH.put("card_input_card_commit", "เติมทันที");
        th_TH.put("card_input_card_id", "โปรดกรอกเลขบัตร： ");
        th_TH.put("card_input_card_pwd", "โปรดกรอกรหัส：");
        th_TH.put("comfirmPassword", "ยืนยันรหัสผ่าน");
        th_TH.put(
                "consumeFailed",
                "เกิดข้อผิดพลาดในการใช้จ่ายสินค้า โปรดลองใหม่อีกครั้งหรือติดต่อหาทีมงาน");
        th_TH.put("empty serial number", "ไม่ได้ใส่เลขบัตร");
        th_TH.put("exception", "เกิดข้อผิดปกติ โปรดลองใหม่อีกครั้ง");
        th_TH.put("fastLogin", "ล็อคอินผู้มาเยือน");
        th_TH.put("fastLoginFailed", "เข้าสู่ระบบล้มเหลว(โปรดใช้รหัสผ่านของID)");
        th_TH.put("fb_like_auth_error", "การอนุมัติสิทธิ์FBล้มเหลว ข้อมูลยังไม่ได้รีเฟรช");
        // The embedded "\n" breaks the label onto two lines in any view that shows multi-line
        // text. Only th_TH and vn_VN put a line break in their fblogin and glogin values.
        th_TH.put("fblogin", "เข้าสู่ระบบ\nFacebook");
        th_TH.put("first_charge_tips", "เติมครั้งแรก ได้รับทั้งหมด");
        th_TH.put("getpackagefailed", "รับข้อมูลตารางสินค้าล้มเหลว");
        th_TH.put("getpaymentException", "เกิดข้อพิดพลาดในการเชื่อมต่อเครือข่าย โปรดลองอีกครั้ง");
        th_TH.put("getpaymentFailed", "เกิดข้อผิดพลาด โปรดติดต่อทีมงาน");
        th_TH.put("gettingpackage", "กำลังรับข้อมูลตารางแพ็คเกจสินค้า...");
        th_TH.put("glogin", "เข้าสู่ระบบ\nGoogle");
        th_TH.put("initial_order_failed", "เติมเงินล้มเหลว");
        th_TH.put("initialing", "เริ่มต้น...");
        th_TH.put("input serial number", "เลขบัตร");
        th_TH.put("inputPassword", "ใส่รหัส6-15หลัก");
        th_TH.put("inputUsername", "ใส่ ID 5หลักขึ้นไป");
        th_TH.put("inventoryFailed", "ตรวจสอบข้อมูลสินค้าล้มเหลว โปรดลองใหม่อีกครั้ง");
        th_TH.put("loading", "กำลังโหลด...");
        th_TH.put("login", "ล็อคอิน");
        th_TH.put("loginFailed", "เข้าสู่ระบบล้มเหลว（IDหรือรหัสไม่ถูกต้อง）");
        th_TH.put("logining", "กำลังเข้าสู่ระบบ...");
        th_TH.put("logininputPassword", "ป้อนรหัสผ่าน");
        th_TH.put("logininputUsername", "ป้อน ID");
        th_TH.put("message", "ยืนยันลบออกหรือไม่");
        th_TH.put("networkError", "เกิดข้อพิดพลาดในการเชื่อมต่อเครือข่าย");
        th_TH.put("nomessagetext", "กดเข้าสู่เกมส์");
        th_TH.put("oauthCancel", "ยกเลิกการอนุมัติ");
        th_TH.put("offerException", "เกิดข้อพิดพลาดในการเชื่อมต่อเครือข่าย โปรดติดต่อทีมงาน");
        th_TH.put("offerFailed", "ระบบไม่สามารถแสดงสินค้าให้คุณได้ โปรดติดต่อทีมงาน");
        th_TH.put("offerSuccess", "เติมเงินสำเร็จ");
        th_TH.put("ok", "ยืนยัน");
        th_TH.put("otherAccount", "บัญชีอื่น");
        th_TH.put("password", "รหัส");
        th_TH.put("passwordEmpty", "รหัสผ่านไม่สามารถเว้นช่องว่างได้");
        th_TH.put("passwordInconsistent", "รหัสผ่านไม่ตรงกัน 2ครั้ง");
        th_TH.put("passwordInvalid", "รหัสไม่ถูกต้องหรือความยาวไม่พอ6ตัว");
        th_TH.put("passwordLength", "รหัสผ่านต้องมีความยาว 6-15 ตัวอักษร");
        th_TH.put(
                "paymentcannotusebeforeupdate",
                "การชำระเงินด้วยวิธีนี้จำเป็นต้องอัพเดทAPPก่อนถึงจะสามารถใช้งานได้");
        th_TH.put("plzchangeanotherway", "สินค้านี้ไม่ซัพพอร์ทการจ่ายด้วยวิธีนี้ได้ โปรดลองวิธีอื่นๆ");
        th_TH.put("processing", "กำลังดำเนินการ");
        th_TH.put("productChip", "Chip");
        th_TH.put("productDiamond", "Diamond");
        th_TH.put("productToken", "Token");
        th_TH.put("productYuanbao", "Gold");
        th_TH.put("purchaseFailed", "ยกเลิกการซื้อ");
        th_TH.put("regist", "ลงทะเบียน");
        th_TH.put("registFailed", "ลงทะเบียนล้มเหลว");
        th_TH.put("registFailedDetail", "ลงทะเบียนล้มเหลว(มี ID นี้อยู่ในระบบแล้ว)");
        th_TH.put("registing", "กำลังทำการลงทะเบียน...");
        th_TH.put("serial number", "เลขบัตร: ");
        th_TH.put("setupFailed",
                "โปรดแน่ใจว่ามือถือของท่านได้ทำการติดตั้งGoogleplayและอัพเดทถึงเวอร์ชั่นล่าสุดหรือตรวจสอบGoogleplayว่าตั้งค่าแอคเคาท์ถูกต้องหรือไม่");
        th_TH.put("smallcardhint1", "คุณเติมเงินครบ");
        th_TH.put("smallcardhint2", "บาทแล้ว  เติมอีก");
        th_TH.put("smallcardhint3", "บาท จะได้รับรางวัลนี้");
        th_TH.put("smallcardsuccesshint1", "เติมเงินสำเร็จ  คุณเติมเงินครบ");
        th_TH.put("smallcardsuccesshint2", "บาทแล้ว  เติมอีก");
        th_TH.put("smallcardsuccesshint3", "บาท จะได้รับรางวัลนี้");
        th_TH.put("success", "สำเร็จ");
        th_TH.put("title", "ลบบัญชีออก");
        th_TH.put("unknown error", "เกิดข้อผิดพลาด");
        th_TH.put("username", "ชื่อID");
        th_TH.put("usernameEmpty", "ID ไม่สามารถเว้นช่องว่างได้");
        th_TH.put("usernameInvalid", "ID ประกอบด้วยตัวอักขระที่ไม่ถูกต้อง");
        th_TH.put("usernameLength", "ID ต้องมีความยาว 6-50 ตัวอักษร");
        words.put("th_TH", th_TH);

        // The vn_VN table has the zh_CN message ids plus thirteen nga-prefixed keys at its end.
        // Those extra keys exist only here, so looking them up under any other locale returns
        // null.
        HashMap<String, String> vn_VN = new HashMap<String, String>();
        vn_VN.put("Card is invalid", "Thẻ không hợp lệ");
        vn_VN.put("Card number are too short", "Số thẻ quá ngắn");
        vn_VN.put("Card number cannot be empty", "Số thẻ không được để trống");
        vn_VN.put("Password are too short", "Mật mã quá ngắn");
        vn_VN.put("Password cannot be empty", "Mật mã không được để trống");
        vn_VN.put("Stored value failure", "Nạp thất bại (Liên hệ chúng tôi)");
        vn_VN.put("Stored value success", "Nạp thành công");
        vn_VN.put("activitydescription", "Giới thiệu hoạt động");
        vn_VN.put("billingType", "Phương thức mua");
        vn_VN.put("bind", "Liên kết tài khoản");
        vn_VN.put("bindFailed", "Liên kết thất bại (Tên tài khoản đã tồn tại)");
        vn_VN.put("buyYuanbao", "Mua Vàng");
        vn_VN.put("cancel", "Hủy");
        vn_VN.put("card_back", "Quay lại");
        vn_VN.put("card_input_card_commit", "Nạp ngay");
        vn_VN.put("card_input_card_id", "Nhập mã thẻ:");
        vn_VN.put("card_input_card_pwd", "Nhập số seri:");
        vn_VN.put("comfirmPassword", "Xác nhận mật mã");
        vn_VN.put("consumeFailed", "Sản phẩm đã mua có lỗi, thử lại hoặc liên hệ chúng tôi");
        vn_VN.put("empty serial number", "Mã thẻ không thể để trống");
        vn_VN.put("exception", "Phát hiện bất thường, hãy thử lại");
        vn_VN.put("fastLogin", "Chơi thử ");
        vn_VN.put("fastLoginFailed",
                "Đăng nhập thất bại ( Vui lòng nhập tên, mật khẩu đã đăng kí)");
        vn_VN.put("fb_like_auth_error",
                "Không thể xác nhận quyền từ Facebook, dữ liệu chưa được cập nhật");
        // As in th_TH, the "\n" splits this button label into two lines.
        vn_VN.put("fblogin", "Login qua\nFacebook");
        vn_VN.put("first_charge_tips", "Lần đầu nạp, nhận");
        vn_VN.put("getpackagefailed", "Không tải được danh sách sản phẩm");
        vn_VN.put("getpaymentException", "Lỗi kết nối mạng, hãy thử lại");
        vn_VN.put("getpaymentFailed", "Có lỗi, hãy liên hệ chúng tôi");
        vn_VN.put("gettingpackage", "Đang tải danh sách quà...");
        vn_VN.put("glogin", "Login qua\nGoogle");
        vn_VN.put("initial_order_failed", "Nạp tiền thất bại");
        vn_VN.put("initialing", "Khởi động...");
        vn_VN.put("input serial number", "Nhập số seri");
        vn_VN.put("inputPassword", "Hãy nhập mật mã dài 6-15 ký tự");
        vn_VN.put("inputUsername", "Hãy nhập Tên người chơi ít nhất 6 ký tự");
        vn_VN.put("inventoryFailed", "Kiểm tra thông tin thất bại, hãy thử lại");
        vn_VN.put("loading", "Đang tải...");
        vn_VN.put("login", "Đăng nhập");
        vn_VN.put("loginFailed", "Đăng nhập thất bại (Tên tài khoản hoặc mật khẩu sai)");
        vn_VN.put("logining", "Đang đăng nhập...");
        vn_VN.put("logininputPassword", "Nhập mật khẩu");
        vn_VN.put("logininputUsername", "Nhập tên tài khoản");
        vn_VN.put("message", "Xác nhận xóa?");
        vn_VN.put("networkError", "Lỗi kết nối");
        vn_VN.put("nomessagetext", "Vào trò chơi");
        vn_VN.put("oauthCancel", "Hủy ủy quyền");
        vn_VN.put("offerException", "Lỗi kết nối mạng, hãy liên hệ chúng tôi");
        vn_VN.put("offerFailed", "Hệ thống không thể cung cấp sản phẩm này,liên hệ chúng tôi");
        vn_VN.put("offerSuccess", "Nạp thành công");
        vn_VN.put("ok", "Xác nhận");
        vn_VN.put("otherAccount", "Tài khoản khác");
        vn_VN.put("password", "Mật mã");
        vn_VN.put("passwordEmpty", "Mật mã không được để trống");
        vn_VN.put("passwordInconsistent", "Mật mã không đồng nhất");
        vn_VN.put("passwordInvalid", "Mật mã không hợp lệ hoặc ít hơn 6 ký tự");
        vn_VN.put("passwordLength", "Mật khẩu dài 6-15 ký tự");
        vn_VN.put("paymentcannotusebeforeupdate",
                "Cập nhật phiên bản mới nhất để sử dụng phương thức thanh toán này");
        vn_VN.put("plzchangeanotherway", "Sản phẩm không thể dùng phương thức thanh toán này, hãy thử phương thức khác");
        vn_VN.put("processing", "Đang kết nối");
        vn_VN.put("productChip", "Chip");
        vn_VN.put("productDiamond", "Kim cương");
        vn_VN.put("productToken", "Token");
        vn_VN.put("productYuanbao", "Vàng");
        vn_VN.put("purchaseFailed", "Người chơi hủy mua hàng");
        vn_VN.put("regist", "Đăng ký");
        vn_VN.put("registFailed", "Đăng ký thất bại");
        vn_VN.put("registFailedDetail", "Đăng ký thất bại (Tên tài khoản đã tồn tại)");
        vn_VN.put("registing", "Đang đăng ký...");
        vn_VN.put("serial number", "Số thẻ: ");
        vn_VN.put("setupFailed",
                "Hãy chắc chắn bạn đã cài Google Play bản mới nhất, và nhập tài khoản chính xác");
        vn_VN.put("smallcardhint1", "Bạn đã nạp ");
        vn_VN.put("smallcardhint2", " VND, nạp thêm ");
        vn_VN.put("smallcardhint3", " VND có thể nhận sản phẩm này");
        vn_VN.put("smallcardsuccesshint1", "Nạp thành công, Bạn đã nạp ");
        vn_VN.put("smallcardsuccesshint2", " VND, nạp thêm ");
        vn_VN.put("smallcardsuccesshint3", " VND có thể nhận sản phẩm này");
        vn_VN.put("success", "Thành công");
        vn_VN.put("title", "Xóa tài khoản");
        vn_VN.put("unknown error", "Lỗi chưa xác định");
        vn_VN.put("username", "Tên đăng nhập");
        vn_VN.put("usernameEmpty", "Tên tài khoản không được để trống");
        vn_VN.put("usernameInvalid", "Tên tài khoản chỉ có thể là số hoặc tiếng việt không dấu");
        vn_VN.put("usernameLength", "Tên tài khoản dài 6-50 ký tự");
        // The nga keys must be written exactly as spelled here, including "nganameCantBeEmpaty",
        // "ngaemailCantBeEmpaty", "ngaphoneCantBeEmpaty" and "ngaRechargeFaild"; a corrected
        // spelling would find no entry.
        vn_VN.put("nganame", "Họ Tên:");
        vn_VN.put("ngaemail", "Email:");
        vn_VN.put("ngaphone", "Số Điện Thoại:");
        vn_VN.put("nganameCantBeEmpaty", "Tên không thể trống");
        vn_VN.put("ngaemailCantBeEmpaty", "Email không thể trống");
        vn_VN.put("ngaphoneCantBeEmpaty", "Số điện thoại không thể trống");
        vn_VN.put("ngaemailIllegal", "Email không hợp lệ");
        vn_VN.put("ngaphoneIllegal", "Số điện thoại không hợp lệ");
        vn_VN.put("ngaInformationError", "Thông tin bị lỗi, hay thử lại");
        vn_VN.put("ngaRechargeFaild", "Nạp thất bại");
        vn_VN.put("ngaHintname", "Hãy nhập Tên đầy đủ của bạn");
        vn_VN.put("ngaHintemail", "Hãy nhập Email của bạn");
        // This hint describes the phone-number format the user is asked to type; nothing here
        // checks input against it.
        vn_VN.put("ngaHintphone", "Bắt đầu với 84, VD: 84xxxxxx (Bỏ 0 ở đầu SĐT)");
        words.put("vn_VN", vn_VN);

        // en_EN is the table that the default value of language selects.
        HashMap<String, String> en_EN = new HashMap<String, String>();
        en_EN.put("Card is invalid", "Invalid Card");
        en_EN.put("Card number are too short", "Card # too short");
        en_EN.put("Card number cannot be empty", "Must input card #");
        en_EN.put("Password are too short", "Password too short");
        en_EN.put("Password cannot be empty", "Must input password");
        en_EN.put("Stored value failure", "Transaction Failed");
        en_EN.put("Stored value success", "Transaction Success");
        en_EN.put("activitydescription", "Activity Description");
        en_EN.put("billingType", "Purchase center");
        en_EN.put("bind", "Link account");
        en_EN.put("bindFailed", "Account link error");
        en_EN.put("buyYuanbao", "Buy Yuanbao");
        en_EN.put("cancel", "Cancel");
        en_EN.put("card_back", "Return");
        en_EN.put("card_input_card_commit", "Refill Now");
        en_EN.put("card_input_card_id", "Enter card #:");
        en_EN.put("card_input_card_pwd", "Enter password:");
        en_EN.put("comfirmPassword", "Confirm password");
        en_EN.put("consumeFailed", "Error: Unable to process purchase. Please try again");
        en_EN.put("empty serial number", "serial number is empty");
        en_EN.put("ensure_network", "ensure network");
        en_EN.put("exception", "Oops, an error occurred. Please try again");
        en_EN.put("fastLogin", "Guest Login");
        en_EN.put("fastLoginFailed", "Please use password to login");
        en_EN.put("fb_like_auth_error", "fb get auth failed,data not updated");
        en_EN.put("fblogin", "FB Login");
        en_EN.put("first_charge_tips", "First stored value, received a total");
        en_EN.put("getpackagefailed", "Loading failed");
        en_EN.put("getpaymentException", "Connection error, try again");
        en_EN.put("getpaymentFailed", "Error - please contact support");
        en_EN.put("gettingpackage", "Loading purchase packs...");
        en_EN.put("glogin", "Google Login");
        en_EN.put("initial_order_failed", "initial order failed");
        en_EN.put("initialing", "initialing...");
        en_EN.put("input serial number", "serial number");
        en_EN.put("inputPassword", "pw (6-15 char)");
        en_EN.put("inputUsername", "username (min 6 char)");
        en_EN.put("inventoryFailed", "Product information inquiry fail, please retry");
        en_EN.put("loading", "Loading…");
        en_EN.put("login", "Login");
        en_EN.put("loginFailed", "Login error (incorrect username or password)");
        en_EN.put("logining", "Logging in...");
        en_EN.put("logininputPassword", "Enter password");
        en_EN.put("logininputUsername", "Enter username");
        en_EN.put("message", "Confirm deletion?");
        en_EN.put("networkError", "Internet connection error");
        en_EN.put("nomessagetext", "Click to enter the game");
        en_EN.put("oauthCancel", "Authorization canceled");
        en_EN.put("offerException", "Connection error, please contact support");
        en_EN.put("offerFailed", "Purchase failed");
        en_EN.put("offerSuccess", "Purchase successful");
        en_EN.put("ok", "Confirm");
        en_EN.put("otherAccount", "Other Account");
        en_EN.put("password", "Password");
        en_EN.put("passwordEmpty", "Password input required");
        en_EN.put("passwordInconsistent", "Password and password confirmation do not match");
        en_EN.put("passwordInvalid", "Password not allowed / does not meet min. length requirement");
        en_EN.put("passwordLength", "Password: 6-15 characters (alphanumeric, case sensitive)");
        en_EN.put("paymentcannotusebeforeupdate", "This method of payment requires an updated client terminal");
        en_EN.put("plzchangeanotherway", "Payment method not supported, please try another method");
        en_EN.put("processing", "Processing...");
        en_EN.put("productChip", "Chip");
        en_EN.put("productDiamond", "Diamond");
        en_EN.put("productToken", "Token");
        en_EN.put("productYuanbao", "Yuanbao");
        en_EN.put("purchaseFailed", "User canceled purchase");
        en_EN.put("regist", "Register");
        en_EN.put("registFailed", "Registration failed");
        en_EN.put("registFailedDetail", "Registration failed (username already exists)");
        en_EN.put("registing", "Registering...");
        en_EN.put("serial number", "Serial number: ");
        // The first literal ends with ", " so that the two joined parts keep a space between the
        // sentences.
        en_EN.put("setupFailed", "Please verify you have the latest version of GooglePlay, " +
                "and the proper account setup.");
        // In this table "smallcardhint3" has no leading space while "smallcardsuccesshint3" has
        // one, so the two messages come out with different spacing if they are assembled the same
        // way.
        en_EN.put("smallcardhint1", "For this Item you`ve already charged $");
        en_EN.put("smallcardhint2", ". Charge more $");
        en_EN.put("smallcardhint3", "to get the item.");
        en_EN.put("smallcardsuccesshint1", "Recharge Completed! For this Item you`ve already charged $");
        en_EN.put("smallcardsuccesshint2", ". Charge more $");
        en_EN.put("smallcardsuccesshint3", " to get the item.");
        en_EN.put("success", "Success");
        en_EN.put("title", "Delete account");
        en_EN.put("unknown error", "Purchase failed. Please retry");
        en_EN.put("username", "Username");
        en_EN.put("usernameEmpty", "Username input required");
        en_EN.put("usernameInvalid", "Username must be alphanumeric characters only");
        en_EN.put("usernameLength", "Username: 6-50 characters (alphanumeric)");
        // With en_US added next, words holds seven locale keys but only six map objects.
        words.put("en_EN", en_EN);
        // "en_US" refers to the same map object as "en_EN", not a copy, so a put made through
        // either key appears under both.
        words.put("en_US", en_EN);

        // Texts for a bank-transfer screen on IDGAMELAND. The part1/part2 keys are fragments with
        // trailing spaces meant to surround other text. Each bankinfoparamN label pairs with a
        // bankinfoparamNvalue.
        HashMap<String, String> idBankTips = new HashMap<String, String>();
        idBankTips.put("bankinfo1part1", "Transfer ke Rekening tujuan yang tertera di bawah, kemudian kirimkan bukti pembayaran " +
                "berupa Screenshot / Foto Struk melalui Email ke ");
        idBankTips.put("bankinfo1part2", " atau Inbox Fanpage Facebook ");
        // Each parameter label ends in a tab, so a value placed after it starts at the next tab
        // stop and the four values line up.
        idBankTips.put("bankinfoparam1", "Nama:\t");
        idBankTips.put("bankinfoparam1value", "EXAMPLE HOLDER");
        idBankTips.put("bankinfoparam2", "Nomor Akun:\t");
        idBankTips.put("bankinfoparam2value", "0000000000");
        idBankTips.put("bankinfoparam3", "Nama Bank:\t");
        idBankTips.put("bankinfoparam3value", "Bank Sinarmas");
        idBankTips.put("bankinfoparam4", "Cabang:\t");
        idBankTips.put("bankinfoparam4value", "KC Tanah Abang");

        // The leading "\n" starts this text on a new line when it follows the preceding text.
        idBankTips.put("bankinfo2", "\nIsi kolom di bawah dengan data diri asli untuk memudahkan pengecekan kembali oleh Tim Admin.");

        // Each bankinputN is a label ending in a colon, and the matching bankinputhintN holds the
        // same words without the colon.
        idBankTips.put("bankinput1", "5 Digit Akhir No. Rekening:");
        idBankTips.put("bankinputhint1", "5 Digit Akhir No. Rekening");
        idBankTips.put("bankinput2", "Waktu Pembayaran:");
        idBankTips.put("bankinputhint2", "Waktu Pembayaran");

        idBankTips.put("bankselectdate", "Tanggal:");
        idBankTips.put("bankselecttime", "Waktu:");

        idBankTips.put("bankinput3", "Nama:");
        idBankTips.put("bankinputhint3", "Nama");
        idBankTips.put("bankinput4", "Bank:");
        idBankTips.put("bankinputhint4", "Bank");

        // Two literals joined with +; the first ends with a space so the words do not run
        // together.
        idBankTips.put("bankinfo3", "Proses pengecekan dana dan pengiriman Diamond akan dilakukan dalam waktu 1x24 jam setelah " +
                "bukti transaksi diterima.");

        idBankTips.put("bankordersuccesspart1", "Order telah dilampirkan, silahkan kirimkan Screenshot bukti transfer melalui email ke ");
        idBankTips.put("bankordersuccesspart2", " atau Fanpage FB: ");

        idBankTips.put("buy", "Bayar");

        // banktips gets entries for only two platforms, this one and GAME168. banktips.get for any
        // other platform ID returns null.
        banktips.put(Xinyd.Platform.IDGAMELAND, idBankTips);

        // twBankTips uses every key that idBankTips has and adds vbankinfopart1 and
        // vbankinfopart2. Code that reads only the shared keys therefore works for both platforms,
        // while the vbank keys return null for IDGAMELAND.
        HashMap<String, String> twBankTips = new HashMap<String, String>();
        twBankTips.put("bankinfo1part1", "");
        twBankTips.put("bankinfo1part2", "");
        twBankTips.put("bankinfoparam1", "帳戶戶名:\t");
        twBankTips.put("bankinfoparam1value", "範例企業社");
        twBankTips.put("bankinfoparam2", "銀行賬號:\t");
        twBankTips.put("bankinfoparam2value", "0000-0000-0000");
        twBankTips.put("bankinfoparam3", "銀行名稱:\t");
        twBankTips.put("bankinfoparam3value", "中國信託-分行:營業部");
        twBankTips.put("bankinfoparam4", "銀行代碼:\t");
        twBankTips.put("bankinfoparam4value", "822");

        // Here bankinfo2 is only a line break, whereas the IDGAMELAND table puts a sentence after
        // its break.
        twBankTips.put("bankinfo2", "\n");

        twBankTips.put("bankinput1", "付款賬號末五碼:");
        twBankTips.put("bankinputhint1", "付款賬號末五碼");
        twBankTips.put("bankinput2", "付款時間:");
        twBankTips.put("bankinputhint2", "付款時間");

        twBankTips.put("bankselectdate", "日期:");
        twBankTips.put("bankselecttime", "時間:");

        twBankTips.put("bankinput3", "付款姓名:");
        twBankTips.put("bankinputhint3", "付款姓名");
        twBankTips.put("bankinput4", "付款銀行:");
        twBankTips.put("bankinputhint4", "付款銀行");

        // One literal holding several lines of notice text. "\n" separates the lines, and "\t"
        // separates each label from its value.
        twBankTips.put("bankinfo3", "\n溫馨提示：\n請在儲值前確認SamplePlay不接受退款。玩家儲值視為接受此條款。\nVIP 經理:\tVIP經理小明(指定匯款帳號享專屬優惠)\n服務時間:\t週一 ~ 週五 AM 10:00 ~ PM 20:00 (暫定)\n");

        twBankTips.put("bankordersuccesspart1", "訂單已創建！請盡快聯繫GM加快處理進度");
        twBankTips.put("bankordersuccesspart2", "");

        twBankTips.put("buy", "購買");

        // The vbankinfo keys exist only in this table.
        twBankTips.put("vbankinfopart1", "請匯款到銀行賬號：");
        twBankTips.put("vbankinfopart2", "匯款后發放元寶");

        // GAME168 also has an entry in platformURLs, as does IDGAMELAND, so both platforms with
        // bank texts also have a base URL.
        banktips.put(Xinyd.Platform.GAME168, twBankTips);
    }
}
