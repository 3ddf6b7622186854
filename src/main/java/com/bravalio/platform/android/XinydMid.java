package com.bravalio.platform.android;

import java.util.HashMap;

/**
 * The platform's method ids. Each platform method has one fixed number, sent as "mid" with every
 * request and placed in the upper 16 bits of XinydResponse codes.
 */
public final class XinydMid {

    /**
     * Filled once in the static block and only read afterwards. Ids are shifted left 16 bits, so
     * they must stay below 0x8000 to keep codes positive.
     */
    private static final HashMap<String, Integer> MIDS = new HashMap<String, Integer>();

    static {
        // login and accounts
        MIDS.put("anony_login", 1);
        MIDS.put("platform_user_login", 2);
        MIDS.put("tp_user_login", 3);
        MIDS.put("platform_user_register", 4);
        MIDS.put("anony_bind", 5);
        // set-up, servers and tracking
        MIDS.put("get_game_package_info", 16);
        MIDS.put("select_server", 17);
        MIDS.put("create_player", 18);
        MIDS.put("register_tracking", 19);
        MIDS.put("login_tracking", 20);
        MIDS.put("player_level_ten_tracking", 21);
        // purchase
        MIDS.put("get_product_list", 32);
        MIDS.put("get_product_price_info", 33);
        MIDS.put("create_order", 34);
        MIDS.put("create_order_for_web", 35);
        MIDS.put("google_play_verify", 36);
        MIDS.put("card_pay", 37);
        // facebook
        MIDS.put("fb_bind", 48);
        MIDS.put("fb_is_bind", 49);
        MIDS.put("fb_bound_friends", 50);
    }

    private XinydMid() {
    }

    /** The id of a platform method name; 0 for a name the platform does not have. */
    public static int mid(String name) {
        Integer mid = MIDS.get(name);
        // With 0 the code carries no method part. For example, an unknown name with error 0x1000
        // gives just 0x1000.
        return mid == null ? 0 : mid;
    }
}
