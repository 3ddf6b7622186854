package com.bravalio.platform.android.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SdkTestBase;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.model.PaymentMethod;
import com.bravalio.platform.android.utility.XinydUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the purchase screen rests on: goods and methods parsing, token and first-charge selection, form checks. */
public class PurchaseRulesTest extends SdkTestBase {

    private static final String GOOD = "{\"product_class\":\"Token\",\"product_name\":\"60\\\\nTokens\",\"pay_amount\":0.99,"
            + "\"display_price\":\"US$0.99\",\"payment_id\":%d,\"currency_name\":\"USD\",\"product_id\":1%s}";

    @Test
    public void goodsAndPaymentMethodsParse() {
        Goods web = new Goods(String.format(GOOD, 4, ",\"product_tips\":[6,2],\"double_info\":{\"charge_id\":3,\"name\":\"n\"}"));
        assertTrue(web.isInitSuccess());
        assertEquals("60\nTokens", web.getProduct_name());
        assertEquals("+6 +2", PaymentBaseFragment.productTips(web));
        assertEquals(0, web.getChargeID());
        assertFalse(new Goods(String.format(GOOD, 1, "")).isInitSuccess());
        assertTrue(new Goods(String.format(GOOD, 1, ",\"extra\":\"sku\"")).isInitSuccess());
        assertFalse(new Goods(String.format(GOOD, 4, "").replace("\"currency_name\":\"USD\",", "")).isInitSuccess());

        // the first charge is doubled for the charge ids in firstChargeId, when it is on
        Constant.first_double_on = true;
        Constant.firstChargeId = "3, 5,x";
        XinydUtils.getFirstChargeIdList();
        assertEquals(Arrays.asList(3, 5), Constant.firstChargeIdList);
        Goods doubled = new Goods(String.format(GOOD, 4, ",\"double_info\":{\"charge_id\":3,\"name\":\"n\"}"));
        assertTrue(PaymentBaseFragment.isFirstCharge(doubled));
        assertFalse(PaymentBaseFragment.isFirstCharge(new Goods(String.format(GOOD, 4, ",\"double_info\":{\"charge_id\":4,\"name\":\"n\"}"))));
        Constant.first_double_on = false;
        assertFalse(PaymentBaseFragment.isFirstCharge(doubled));

        String method = "{\"payment_id\":%d,\"payment_type\":1,\"currency_name\":\"USD\",\"method_name\":\"m\","
                + "\"img_source\":\"%s\",\"tips\":\"\",\"method_order\":%d,\"extra\":\"\"}";
        assertFalse(new PaymentMethod(String.format(method, 1, "", 1)).isInitSuccess());
        assertFalse(new PaymentMethod(String.format(method, 1, "g", 1).replace(",\"extra\":\"\"", "")).isInitSuccess());
        List<PaymentMethod> methods = new ArrayList<>();
        for (int order : new int[] {3, 1, 2}) {
            methods.add(new PaymentMethod(String.format(method, order, "g", order)));
        }
        Collections.sort(methods);
        assertEquals(1, methods.get(0).getPayment_id());
        assertEquals(3, methods.get(2).getPayment_id());
    }

    @Test
    public void tokenListKeepsOnlyProductsThatParse() throws Exception {
        server.data.setProperty("token.1.1", server.data.getProperty("token.1.1").replace("\"extra\":\"token_60\",", ""));
        Constant.platformURL = server.url();
        XinydUtils.setTokenList();
        List<Integer> ids = new ArrayList<>();
        for (Goods g : Constant.tokenList) {
            ids.add(g.getPayment_id());
        }
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8), ids);
        assertEquals(2, Constant.tokenList.get(0).getProduct_id());
        Constant.platformURL = server.url() + "nothing";
        XinydUtils.setTokenList();
        assertTrue(Constant.tokenList.isEmpty());
    }

    @Test
    public void cardAndPayerChecks() {
        assertEquals("Card number cannot be empty", CardPaymethedFragment.checkCard("", "123456"));
        assertEquals("Card number are too short", CardPaymethedFragment.checkCard("1234567", "123456"));
        assertEquals("Card is invalid", CardPaymethedFragment.checkCard("1234-5678", "123456"));
        assertEquals("Password cannot be empty", CardPaymethedFragment.checkCard("12345678", ""));
        assertEquals("Password are too short", CardPaymethedFragment.checkCard("12345678", "12345"));
        assertNull(CardPaymethedFragment.checkCard("ABCD5678", "123456"));

        assertEquals("nganameCantBeEmpaty", NGABankFragment.checkForm(" ", "a@b.vn", "84912345678"));
        assertEquals("ngaemailCantBeEmpaty", NGABankFragment.checkForm("A", "", "84912345678"));
        assertEquals("ngaemailIllegal", NGABankFragment.checkForm("A", "a@b", "84912345678"));
        assertEquals("ngaphoneCantBeEmpaty", NGABankFragment.checkForm("A", "a@b.vn", ""));
        assertEquals("ngaphoneIllegal", NGABankFragment.checkForm("A", "a@b.vn", "0912345678"));
        assertEquals("ngaphoneIllegal", NGABankFragment.checkForm("A", "a@b.vn", "84a12345678"));
        assertNull(NGABankFragment.checkForm("A", "a@b.vn", "84912345678"));
    }
}
