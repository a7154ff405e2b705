package com.dorvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.dorvafen.backend.ServiceUtil;
import com.dorvafen.sdk.view.PayActivity;
import com.dorvafen.threepart.BillingBridgeActivity;
import com.dorvafen.threepart.util.BridgeCode;
import com.google.billing.utils.IabHelper;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ThreePartPayTest extends SdkTestBase {
    @After
    public void unpay() {
        IabHelper.setPaid(false);
    }

    @Test
    public void googleUnpaidFinishesAndPostsNothing() throws Exception {
        PayActivity pay = startWebPay();
        js(pay, "onCallThreeParty", "google");
        BillingBridgeActivity billing = next(pay, BillingBridgeActivity.class);
        waitFor(billing::isFinishing);
        Thread.sleep(500);
        assertTrue(backend.credited.isEmpty());
    }

    @Test
    public void googlePaidPostsOrderAndLoadsPayover() throws Exception {
        IabHelper.setPaid(true);
        PayActivity pay = startWebPay();
        js(pay, "onCallThreeParty", "google");
        BillingBridgeActivity billing = next(pay, BillingBridgeActivity.class);
        String orderId = BridgeCode.payMap.get("orderId");
        waitFor(() -> backend.credited.contains(orderId) && PAYOVER.equals(loadedUrl(pay)));
        assertTrue(billing.isFinishing());
        assertEquals("Successful Prepaid0.99Mcoin", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleOrderQueueReachesCallbackAndEmpties() throws Exception {
        startWebPay();
        ServiceUtil.putGoogleData(game, Map.of("orderId", "G-1", "productId", "coin100"));
        waitFor(() -> !pays.isEmpty() && game.getSharedPreferences("backend_data", Context.MODE_PRIVATE).getAll().isEmpty());
        JSONObject answer = new JSONObject(pays.get(0));
        assertEquals("0", answer.getString("code"));
        assertEquals("G-1", answer.getString("orderId"));
    }

    @Test
    public void alipayPaysOrderThenLoadsPayover() throws Exception {
        PayActivity pay = startWebPay();
        js(pay, "onCallThreeParty", "alipay");
        waitFor(() -> PAYOVER.equals(loadedUrl(pay)));
        assertEquals("out_trade_no=\"" + BridgeCode.order + "\"&subject=\"dorvafen coin\"&total_fee=\"0.99\"",
                PayTask.lastOrderInfo);
    }
}
