/*
 * Drives the SDK's purchase screen under Robolectric. Each test logs a guest in, calls
 * Xinyd.doPurchase and starts the PurchaseActivity that call asked for. It then clicks method
 * rows, product tabs and buy buttons, and checks four things: toasts, local orders in
 * OrderDBManager, the calls and orders the server from SdkTestBase recorded, and the results given
 * to the Google Play listener. The helpers share game, pa and paController, so login must run
 * first and every doPurchase must be followed by open before pick or buy. The tests close the
 * screen before each further doPurchase. Server answers arrive through background threads posting
 * to the UI thread, so such steps go through waitFor rather than a single idle.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.bravalio.example.GameActivity;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.model.Order;
import com.bravalio.platform.android.purchase.*;
import com.bravalio.platform.android.utility.OrderDBManager;
import com.bravalio.platform.android.utility.XinydDBManager;

import android.support.v4.app.Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** The purchase screen from Xinyd.doPurchase, through each payment type to its result. */
public class PurchaseTest extends SdkTestBase {

    /**
     * Set by login from startGame; doPurchase starts the purchase screen from it, and lastUser
     * becomes non-null once the guest login completes.
     */
    private GameActivity game;
    /**
     * The purchase screen under test, replaced by every open and by the recreate in the rotation
     * test.
     */
    private PurchaseActivity pa;
    /**
     * Kept so a test can recreate the same activity as a configuration change would.
     */
    private ActivityController<PurchaseActivity> paController;
    /** What the game's Google Play listener received: "errorCode msg". */
    private final List<String> purchaseResults = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * Covers the list of methods, the fragment each row shows, the Token and Gift tabs, and the
     * first-charge tip, then a run with is_on false.
     */
    @Test
    public void screenListsMethodsTabsFragmentsAndFirstChargeTip() throws Exception {
        // Replaces the closing "}]" of the stored methods array to append a ninth method with
        // payment_type 9, so the list has nine rows. Its img_source names no image, which is why
        // row 8 has no drawable below.
        server.data.setProperty("payment_methods", server.data.getProperty("payment_methods").replace("}]",
                "},{\"payment_id\":9,\"payment_type\":9,\"currency_name\":\"USD\",\"method_name\":\"New way\","
                        + "\"img_source\":\"nothing_by_this_name\",\"tips\":\"\",\"method_order\":9,\"extra\":\"\"}]"));
        login();
        // Requests tokens with no id filter plus gift bags 11 and 12; the trailing "1" is the
        // charge id the first-charge tip check at the end relies on.
        Xinyd.doPurchase(game, "7", "1", true, true, new int[0], new int[] {11, 12}, "", "1");
        open();
        ListView list = (ListView) find(pa, v -> v instanceof ListView);
        assertEquals(9, list.getAdapter().getCount());
        assertNotNull(((ImageView) ((ViewGroup) list.getAdapter().getView(0, null, null)).getChildAt(0)).getDrawable());
        assertNull(((ImageView) ((ViewGroup) list.getAdapter().getView(8, null, null)).getChildAt(0)).getDrawable());
        assertNotNull(text(pa, "Token"));
        assertNotNull(text(pa, "Gift"));
        // One expected fragment per row, in list order; row 8, the appended type 9, gets
        // NeedUpdateHintFragment.
        Class<?>[] fragments = {GooglePlayPurchaseFragment.class, CardPaymethedFragment.class, MimopayPurchaseFragment.class,
                WebPurchaseFragment.class, BankPurchaseFragment.class, VirtualBankPurchaseFragment.class,
                OneCodeOnlyPurchaseFragment.class, NGABankFragment.class, NeedUpdateHintFragment.class};
        for (int i = 0; i < fragments.length; i++) {
            pick(i, "Token");
            assertEquals(fragments[i], fragment().getClass());
            // Rows 0 to 7 list the 60 Tokens product; the update hint in row 8 lists no goods.
            assertEquals(i < 8, text(fragment().getView(), "60 Tokens") != null);
        }
        assertNotNull(text(fragment().getView(), "This method of payment requires an updated client terminal"));
        // The Gift tab shows the gift bag and its bonus text, and no token products.
        pick(0, "Gift");
        assertNotNull(text(fragment().getView(), "Starter pack"));
        assertNotNull(text(fragment().getView(), "+10 +5"));
        assertNull(text(fragment().getView(), "60 Tokens"));
        // the first charge of charge id 1 (60 Tokens, not 300) is doubled
        pick(0, "Token");
        // The tip is found by its text, and its parent's first child must be the 60 Tokens label,
        // which ties the doubling to that product.
        View tip = text(fragment().getView(), "First stored value, received a total x2");
        assertEquals("60 Tokens", ((TextView) ((ViewGroup) tip.getParent()).getChildAt(0)).getText().toString());
        // Buy buttons are counted by their fixed view id; the Google Play token tab holds two.
        assertEquals(2, findAll(fragment().getView(), v -> v.getId() == Constant.ViewIdSetting.ID_PURCHASE_ACTITITY_ITEM_BUY_BUTTON).size());

        // is_on false: Google Play only
        close();
        // The six-argument doPurchase with is_on false leaves one row, and the screen opens on the
        // Google Play fragment without a pick.
        Xinyd.doPurchase(game, "7", "1", false, true, new int[0], new int[0]);
        open();
        assertEquals(1, ((ListView) find(pa, v -> v instanceof ListView)).getAdapter().getCount());
        assertTrue(fragment() instanceof GooglePlayPurchaseFragment);
    }

    /**
     * Checks which goods each mix of token and gift bag filters loads, and which server calls
     * fetch them.
     */
    @Test
    public void tokensOnlyGiftBagsOnlyTokensByIdAndNothingToBuy() throws Exception {
        login();
        Xinyd.doPurchase(game, "7", "1", true, true, new int[0], new int[0]);
        open();
        // The ids are read from Constant.goodsList in list order; an empty token filter gives
        // every token and no gift bags.
        assertEquals("[1, 2, 1, 1, 1, 1, 1, 1, 1]", ids());
        assertEquals(1, server.callsOf("get_product_list").size());
        // With no gift bags asked for, no price info is requested.
        assertEquals(0, server.callsOf("get_product_price_info").size());
        close();
        // Tokens are off and the token filter is null; only gift bags 12 and 11 are requested, in
        // the order they were given.
        Xinyd.doPurchase(game, "7", "1", true, false, null, new int[] {12, 11});
        open();
        assertEquals("[11, 12, 11]", ids());
        // The product list count stays at 1 across the second screen, so the list is not fetched
        // again within a test.
        assertEquals(1, server.callsOf("get_product_list").size());
        assertEquals("{\"giftbag\":[12,11]}", server.callsOf("get_product_price_info").get(0).get("product"));
        close();
        // Token filter {2, 9} yields only 2, so id 9 matches no token; gift bag 11 follows.
        Xinyd.doPurchase(game, "7", "1", true, true, new int[] {2, 9}, new int[] {11});
        open();
        assertEquals("[2, 11, 11]", ids());
        close();

        // no goods, or no methods: the screen closes
        Xinyd.doPurchase(game, "7", "1", true, false, null, new int[] {99});
        open();
        assertTrue(pa.isFinishing());
        assertEquals("Loading failed", ShadowToast.getTextOfLatestToast());
        // An empty method list causes the same failure even though goods exist; the toast is reset
        // so the second assert reads a new toast.
        Constant.paymentMethodsList = new ArrayList<>();
        ShadowToast.reset();
        Xinyd.doPurchase(game, "7", "1", true, true, new int[0], new int[0]);
        open();
        assertTrue(pa.isFinishing());
        assertEquals("Loading failed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A paid Google Play purchase must be verified, delivered to the game and consumed; a purchase
     * the server refuses stays paid and owned.
     */
    @Test
    public void googlePlayPaidPurchaseIsVerifiedDeliveredAndConsumed() throws Exception {
        login();
        // The newest local order is for product 2, for the logged-in user, and is still in the
        // created state.
        Order order = buyOnGooglePlay("US$4.99");
        assertEquals(Order.STATUS_CREATED, order.getOrderStatus());
        assertEquals(2, order.getProductId());
        assertEquals(game.lastUser.getUserId(), order.getUserId());
        // The Google Play buy flow is launched through an intent sender with RC_REQUEST, which
        // onActivityResult below answers.
        assertEquals(PurchaseActivity.RC_REQUEST, shadowOf(pa).getLastIntentSenderRequest().requestCode);
        // Makes the billing service report the purchase as paid when the buy screen finishes; the
        // cancel test runs without it.
        IInAppBillingService.setPaying(true);
        pa.onActivityResult(PurchaseActivity.RC_REQUEST, Activity.RESULT_OK, IInAppBillingService.finishBuyScreen());
        // Waits for both the toast and the listener, because delivery runs off the UI thread.
        waitFor(() -> "Purchase successful".equals(ShadowToast.getTextOfLatestToast()) && !purchaseResults.isEmpty());
        assertEquals("[0 Purchase successful]", purchaseResults.toString());
        assertEquals(Order.STATUS_DELIVERED, status(order));
        assertEquals("delivered", server.orders.get(order.getOrderSn()).get("status"));
        // The purchase data kept on the order carries the order sn as developerPayload, which
        // links the Google purchase to the platform order.
        assertEquals(order.getOrderSn(), new JSONObject(order(order.getOrderSn()).getPurchaseData())
                .getString("developerPayload"));
        // An empty owned-purchase list shows the item was consumed, so it can be bought again.
        assertEquals(0, IInAppBillingService.bind(pa).getPurchases(3, "", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
        assertTrue(buyButton("US$4.99").isEnabled());

        // a purchase the platform refuses (it has no such order): the game is told, nothing is consumed
        close();
        Order refused = buyOnGooglePlay("US$0.99");
        // Removing the server's record makes verification fail for this order.
        server.orders.remove(refused.getOrderSn());
        pa.onActivityResult(PurchaseActivity.RC_REQUEST, Activity.RESULT_OK, IInAppBillingService.finishBuyScreen());
        waitFor(() -> purchaseResults.size() == 2);
        assertEquals("1 Purchase failed", purchaseResults.get(1));
        // The refused order stays PAID locally and its item stays owned, one entry in the purchase
        // list.
        assertEquals(Order.STATUS_PAID, status(refused));
        assertEquals(1, IInAppBillingService.bind(pa).getPurchases(3, "", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
    }

    /**
     * A canceled buy leaves the order created, while a paid result that never reached
     * onActivityResult is delivered by the next purchase screen.
     */
    @Test
    public void googlePlayUnpaidFailsAndAPaidOrderLeftUndeliveredIsResumed() throws Exception {
        login();
        Order unpaid = buyOnGooglePlay("US$0.99");
        // RESULT_CANCELED shows the cancel toast and leaves the order unchanged both locally and
        // on the server.
        pa.onActivityResult(PurchaseActivity.RC_REQUEST, Activity.RESULT_CANCELED, IInAppBillingService.finishBuyScreen());
        idle();
        assertEquals("User canceled purchase", ShadowToast.getTextOfLatestToast());
        assertEquals(Order.STATUS_CREATED, status(unpaid));
        assertEquals("created", server.orders.get(unpaid.getOrderSn()).get("status"));

        // paid at Google Play, but the result never came back: the next screen delivers it
        IInAppBillingService.setPaying(true);
        close();
        Order paid = buyOnGooglePlay("US$4.99");
        // The buy screen finishes as paid, but its result is never passed to pa, so the order is
        // left undelivered.
        IInAppBillingService.finishBuyScreen();
        close();
        Xinyd.doPurchase(game, "7", "1", true, true, new int[0], new int[0]);
        open();
        // Opening a new screen picks up the paid order and delivers it, and the listener sees a
        // single success.
        waitFor(() -> status(paid) == Order.STATUS_DELIVERED && purchaseResults.size() == 1);
        assertEquals("delivered", server.orders.get(paid.getOrderSn()).get("status"));
        assertEquals(Order.STATUS_CREATED, status(unpaid));
        // One verify call shows that the unpaid order, still created, was not sent for
        // verification.
        assertEquals(1, server.callsOf("google_play_verify").size());
        assertEquals("[0 Purchase successful]", purchaseResults.toString());
    }

    /**
     * A web payment creates its order with the game and channel data and opens the server's pay
     * page for that order.
     */
    @Test
    public void webOrderOpensItsPayPageWithTheOrderFields() throws Exception {
        login();
        Constant.channel = "example-channel";
        // The eighth argument, "game-extra", is sent below as the extra field inside game_data.
        Xinyd.doPurchase(game, "7", "1", true, true, new int[0], new int[0], "game-extra");
        open();
        // Row 3 is the web method, and it is sent as payment_id 4.
        buy(3, "Token", "US$0.99");
        Intent page = shadowOf(pa).getNextStartedActivityForResult().intent;
        Map<String, String> sent = server.callsOf("create_order_for_web").get(0);
        // The page URL is the server URL plus "pay?order_sn=" and the sn of the only order.
        assertEquals(server.url() + "pay?order_sn=" + server.orders.keySet().iterator().next(), page.getDataString());
        assertEquals(game.lastUser.getUserId(), sent.get("uid"));
        assertEquals("1", sent.get("server_id"));
        assertEquals("4", sent.get("payment_id"));
        assertEquals("0.99", sent.get("pay_amount"));
        assertEquals("USD", sent.get("currency_name"));
        assertEquals("{\"sdk_id\":\"7\",\"extra\":\"game-extra\"}", sent.get("game_data"));
        assertEquals("{\"channel\":\"example-channel\"}", sent.get("extra_data"));
        // Returning RESULT_OK from the pay page shows the success toast.
        shadowOf(pa).receiveResult(page, Activity.RESULT_OK, null);
        idle();
        assertEquals("Purchase successful", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Row 5 shows a bank account built from the order sn in an alert; row 2 creates its order with
     * payment_id 3 and, left unpaid, reports a cancel.
     */
    @Test
    public void virtualBankOrderShowsItsAccountAndMimopayRunsUnpaid() throws Exception {
        login();
        shop();
        buy(5, "Token", "NT$30");
        String sn = server.orders.keySet().iterator().next();
        // The account uses the sn without its first character, so an sn "A123" would give
        // "822-0000-123".
        assertEquals("請匯款到銀行賬號：822-0000-" + sn.substring(1) + "\n匯款后發放元寶",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        buy(2, "Token", "Rp15.000");
        assertEquals("3", server.callsOf("create_order").get(1).get("payment_id"));
        waitFor(() -> "User canceled purchase".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Cards cover three cases: an empty number, a card the server refuses, and a card worth $10 of
     * a $30 item that the next card completes.
     */
    @Test
    public void gameCardsPayFullyOrPartlyAndARefusedCardFails() throws Exception {
        login();
        shop();
        buy(1, "Token", "NT$30");
        View form = fragment().getView();
        assertNotNull(text(form, "Enter card #:"));
        // An empty card number is refused before any request is made.
        payCard(form, "", "");
        assertEquals("Must input card #", ShadowToast.getTextOfLatestToast());
        payCard(form, "1111222233", "000000");
        assertEquals("Transaction Failed", ShadowToast.getTextOfLatestToast());
        // This card pays only part of the price; the toast gives the amount paid and the amount
        // still due.
        payCard(form, "1111222233", "654321");
        assertEquals("Recharge Completed! For this Item you`ve already charged $10. Charge more $20 to get the item.",
                ShadowToast.getTextOfLatestToast());
        click(form, "Return");
        // After Return, the product list shows the partial amount for that item.
        assertNotNull(text(fragment().getView(), "For this Item you`ve already charged $10. Charge more $20to get the item."));
        click(buyButton("NT$30"));
        // The buy button reopens the card form, which is waited for because it is rebuilt.
        waitFor(() -> text(fragment().getView(), "Enter card #:") != null);
        payCard(fragment().getView(), "2222333344", "222333");
        assertEquals("Transaction Success", ShadowToast.getTextOfLatestToast());
        // Both cards go to a single server order, which is now paid, and the item can still be
        // bought.
        assertEquals(1, server.orders.size());
        assertEquals("paid", server.orders.values().iterator().next().get("status"));
        assertNotNull(buyButton("NT$30"));
    }

    /**
     * A gift code pays once and is then refused; an empty code never reaches the server.
     */
    @Test
    public void giftCodePaysOnceAndAnEmptyCodeIsRefused() throws Exception {
        login();
        shop();
        buy(6, "Token", "NT$30");
        View form = fragment().getView();
        click(form, "Refill Now");
        assertEquals("serial number is empty", ShadowToast.getTextOfLatestToast());
        EditText code = (EditText) find(form, v -> v instanceof EditText);
        code.setText("GIFT0001");
        click(form, "Refill Now");
        waitFor(() -> "Transaction Success".equals(ShadowToast.getTextOfLatestToast()));
        click(buyButton("NT$30"));
        // The form is a new view after the buy button, so the EditText is found again before the
        // code is typed.
        waitFor(() -> find(fragment().getView(), v -> v instanceof EditText) != null);
        ((EditText) find(fragment().getView(), v -> v instanceof EditText)).setText("GIFT0001");
        click(fragment().getView(), "Refill Now");
        waitFor(() -> "Transaction Failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The NGA bank form requires the payer's name, then sends the name, email and phone with the
     * order and opens the pay page.
     */
    @Test
    public void ngaBankChecksThePayerThenOpensThePayPage() throws Exception {
        login();
        // Set after login but before the screen opens, so the form labels and toasts are in
        // Vietnamese.
        Constant.language = "vn_VN";
        shop();
        buy(7, "Token", "22.000 VND");
        View form = fragment().getView();
        click(form, "Nạp ngay");
        assertEquals("Tên không thể trống", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(Constant.ViewIdSetting.NgaBANK_NAMEEDITTEXT)).setText("Nguyen Van A");
        ((EditText) form.findViewById(Constant.ViewIdSetting.NgaBANK_emailIdEDITTEXT)).setText("a@example.com");
        ((EditText) form.findViewById(Constant.ViewIdSetting.NgaBANK_PhoneEDITTEXT)).setText("84912345678");
        click(form, "Nạp ngay");
        waitFor(() -> shadowOf(pa).peekNextStartedActivityForResult() != null);
        // The pay page is started for result with request code 401.
        assertEquals(401, shadowOf(pa).getNextStartedActivityForResult().requestCode);
        assertEquals("{\"name\":\"Nguyen Van A\",\"email\":\"a@example.com\",\"phone\":\"84912345678\"}",
                server.callsOf("create_order_for_web").get(0).get("pay_method_data"));
    }

    /**
     * A bank transfer order is created under a loading dialog, saved in the extra_order table, and
     * keeps the buy button disabled until the screen is closed.
     */
    @Test
    public void bankTransferOrderIsSavedAndTheCloseButtonUnlocks() throws Exception {
        login();
        shop();
        buy(4, "Token", "Rp15.000");
        text(fragment().getView(), "購買").performClick();
        // the order is asked for off the UI thread, under the loading dialog
        Dialog loading = ShadowDialog.getLatestDialog();
        // The dialog is checked straight after the click, while the request is still running, and
        // then awaited until it hides.
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        String sn = server.orders.keySet().iterator().next();
        assertEquals("訂單已創建！請盡快聯繫GM加快處理進度pay@example.comExample Games", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The row is saved off the UI thread, so the query is polled; the cursor is closed on each
        // pass.
        waitFor(() -> {
            android.database.Cursor c = XinydDBManager.getInstance(pa).select("extra_order", null, "order_sn=?", new String[] {sn});
            boolean saved = c.getCount() == 1;
            c.close();
            return saved;
        });
        assertFalse(Constant.buyButtonSet.iterator().next().isEnabled());
        // Clicking the view with id 0x1001, the one close() clicks, re-enables the button and
        // finishes the screen.
        pa.findViewById(0x1001).performClick();
        assertTrue(Constant.buyButtonSet.iterator().next().isEnabled());
        assertTrue(pa.isFinishing());
    }

    /**
     * Recreating the activity keeps the bank form fragment, and the order it sends still carries
     * the goods chosen before.
     */
    @Test
    public void bankTransferFormKeepsItsGoodsWhenTheScreenIsRebuilt() throws Exception {
        login();
        shop();
        buy(4, "Token", "Rp15.000");
        Fragment form = fragment();
        synchronized (server.calls) { // the stand-in answers nothing (the goods reload) until the form is used
            paController.recreate(); // a rotation
            pa = paController.get();
            // The fragment manager restores the same fragment instance with the tag "Purchase".
            assertSame(form, fragment());
            text(form.getView(), "購買").performClick();
        }
        waitFor(() -> !server.orders.isEmpty());
        Map<String, String> order = server.callsOf("create_order_for_web").get(0);
        // The amount and product id come from the goods held before the rebuild: 15000.0 and
        // product 1.
        assertEquals("15000.0", order.get("pay_amount"));
        assertEquals("1", order.get("product_id"));
    }

    // ---- helpers ----

    private void login() throws Exception {
        // Installs the listener after startGame, so the game's results land in purchaseResults as
        // "code msg".
        game = startGame();
        Constant.mXinydGooglePlayPurchaseListener = (errorCode, msg) -> purchaseResults.add(errorCode + " " + msg);
        // Waits until the payment methods are loaded, which happens after init, so that doPurchase
        // has methods to list.
        waitFor(() -> Constant.paymentMethodsList != null);
        // The login window is searched across all windows because it is not part of the game
        // activity's view tree.
        View guest = findInWindows(v -> v instanceof TextView && "Guest Login".contentEquals(((TextView) v).getText()));
        guest.performClick();
        waitFor(() -> game.lastUser != null);
    }

    private void shop() throws Exception {
        Xinyd.doPurchase(game, "7", "1", true, true, new int[0], new int[0]);
        open();
    }

    /** Starts the purchase screen doPurchase asked for and waits for its goods. */
    private void open() throws Exception {
        // Takes the intent from the game's started-activity queue, so each doPurchase call must be
        // matched by one open.
        Intent intent = shadowOf(game).getNextStartedActivity();
        paController = Robolectric.buildActivity(PurchaseActivity.class, intent).setup();
        pa = paController.get();
        // Waits until the screen either gives up (finishing) or shows its "Purchase" fragment once
        // the goods arrive.
        waitFor(() -> pa.isFinishing() || fragment() != null);
    }

    private void close() {
        // Skips the click when the screen has already finished, as it does after a failed load.
        if (!pa.isFinishing()) {
            pa.findViewById(0x1001).performClick();
        }
    }

    /** Selects the method in row i, then the product class tab. */
    private void pick(int row, String productClass) {
        ListView list = (ListView) find(pa, v -> v instanceof ListView);
        // Passes a freshly built row view with position row and id 0, then idles so the fragment
        // change runs before the tab click.
        list.performItemClick(list.getAdapter().getView(row, null, null), row, 0);
        idle();
        text(pa, productClass).performClick();
        idle();
    }

    private void buy(int row, String productClass, String price) throws Exception {
        pick(row, productClass);
        buyButton(price).performClick();
        // Depends on the buy click having shown a dialog; the newest dialog is taken as the
        // loading dialog and waited on until it hides.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    private Order buyOnGooglePlay(String price) throws Exception {
        shop();
        // Clears toasts so later waits do not match a toast left by an earlier purchase.
        ShadowToast.reset();
        buy(0, "Token", price);
        // The buy button is done only once the Google Play buy flow has been launched.
        waitFor(() -> shadowOf(pa).getLastIntentSenderRequest() != null);
        List<Order> orders = OrderDBManager.getAllOrders(pa);
        // Takes the last order returned by getAllOrders as the one this purchase created.
        return orders.get(orders.size() - 1);
    }

    private int status(Order order) {
        // Looks the order up again by its sn, so the status stored now is read rather than the one
        // on the passed object.
        return order(order.getOrderSn()).getOrderStatus();
    }

    /**
     * Returns null when no stored order has that sn.
     */
    private Order order(String orderSn) {
        for (Order order : OrderDBManager.getAllOrders(pa)) {
            if (order.getOrderSn().equals(orderSn)) {
                return order;
            }
        }
        return null;
    }

    private void payCard(View form, String number, String password) throws Exception {
        ((EditText) form.findViewById(Constant.ViewIdSetting.ID_CARDIDEDITTEXT)).setText(number);
        ((EditText) form.findViewById(Constant.ViewIdSetting.ID_CARDPWDEDITTEXT)).setText(password);
        // Clears the old toast so the wait below ends on the answer to this card.
        ShadowToast.reset();
        click(form, "Refill Now");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /**
     * Renders the product ids as a list string such as "[11, 12, 11]".
     */
    private String ids() {
        List<Integer> ids = new ArrayList<>();
        for (Goods g : Constant.goodsList) {
            ids.add(g.getProduct_id());
        }
        return ids.toString();
    }

    private Fragment fragment() {
        // Returns null until the screen has shown its "Purchase" fragment.
        return pa.getSupportFragmentManager().findFragmentByTag("Purchase");
    }

    private View buyButton(String price) {
        // The price label is the buy button, so it is found by its exact text within the current
        // fragment.
        return text(fragment().getView(), price);
    }

    private static void click(View v) {
        v.performClick();
        // Idles after the click so that any UI work it posted runs.
        idle();
    }

    private static void click(View root, String label) {
        click(text(root, label));
    }

    private static View text(Activity a, String s) {
        return text(a.getWindow().getDecorView(), s);
    }

    private static View text(View root, String s) {
        // Matches only a TextView whose text equals s exactly, and returns the first in tree order
        // or null.
        return find(root, v -> v instanceof TextView && s.contentEquals(((TextView) v).getText()));
    }

    private static View find(Activity a, Predicate<View> p) {
        return find(a.getWindow().getDecorView(), p);
    }

    private static View find(View root, Predicate<View> p) {
        List<View> all = findAll(root, p);
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Walks the tree depth-first and tests each parent before its children, so find returns the
     * first match in that order, root included.
     */
    private static List<View> findAll(View v, Predicate<View> p) {
        List<View> out = new ArrayList<>();
        if (p.test(v)) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(findAll(((ViewGroup) v).getChildAt(i), p));
        }
        return out;
    }

    private static View findInWindows(Predicate<View> p) {
        // Searches every window's root view, so views in dialogs and separate windows are found
        // too.
        android.view.WindowManagerGlobal g = android.view.WindowManagerGlobal.getInstance();
        for (String name : g.getViewRootNames()) {
            View v = find(g.getRootView(name), p);
            if (v != null) {
                return v;
            }
        }
        return null;
    }
}
