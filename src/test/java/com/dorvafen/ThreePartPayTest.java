/*
 * Tests the SDK's third-party payment paths: the Google billing bridge, the queue of Google orders
 * kept in the backend_data preferences and posted to the backend, and Alipay. Each test opens the
 * web pay page with startWebPay, fires a JS call or queues an order, then waits until the
 * backend's credited set, the preferences or the page's loaded URL show the outcome. The billing
 * stubs answer unpaid unless setPaid(true) is called.
 */
package com.dorvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.sdk.app.PayTask;
import com.dorvafen.backend.ServiceUtil;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.view.PayActivity;
import com.dorvafen.server.BackendServer;
import com.dorvafen.threepart.BillingBridgeActivity;
import com.dorvafen.threepart.util.BridgeCode;
import com.google.billing.utils.IabHelper;

import java.net.URI;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ThreePartPayTest extends SdkTestBase {
    @After
    public void unpay() {
        // IabHelper's paid flag is static, so without this reset a paid purchase would carry into
        // later tests.
        IabHelper.setPaid(false);
    }

    @Test
    public void googleUnpaidFinishesAndPostsNothing() throws Exception {
        PayActivity pay = startWebPay();
        js(pay, "onCallThreeParty", "google");
        BillingBridgeActivity billing = next(pay, BillingBridgeActivity.class);
        waitFor(billing::isFinishing);
        // Half a second after the bridge finishes gives a late post time to reach the backend
        // before the test asserts that nothing was credited.
        Thread.sleep(500);
        assertTrue(backend.credited.isEmpty());
    }

    @Test
    public void googlePaidPostsOrderAndLoadsPayover() throws Exception {
        IabHelper.setPaid(true);
        PayActivity pay = startWebPay();
        js(pay, "onCallThreeParty", "google");
        BillingBridgeActivity billing = next(pay, BillingBridgeActivity.class);
        // The bridge puts its order id in BridgeCode.payMap, and that id is the one the backend
        // must credit.
        String orderId = BridgeCode.payMap.get("orderId");
        // Both must hold: the order was credited, and the pay page moved on to PAYOVER.
        waitFor(() -> backend.credited.contains(orderId) && PAYOVER.equals(loadedUrl(pay)));
        assertTrue(billing.isFinishing());
        assertEquals("Successful Prepaid0.99Mcoin", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleOrderQueuePostsEachOrderAndEmpties() throws Exception {
        startWebPay();
        ServiceUtil.putGoogleData(game, Map.of("orderId", "G-1", "productId", "coin100"));
        ServiceUtil.putGoogleData(game, Map.of("orderId", "G-2", "productId", "coin100"));
        // The backend answers code "0" only the first time it credits an order id and "-9" for a
        // repeat. Two "0" answers plus empty preferences therefore mean each queued order was
        // posted, credited once and removed.
        waitFor(() -> pays.stream().filter(answer -> answer.contains("\"code\":\"0\"")).count() == 2
                && backendData().getAll().isEmpty());
        assertEquals(Set.of("G-1", "G-2"), backend.credited);
    }

    @Test
    public void googleOrderRetriesAfterPauseUntilPosted() throws Exception {
        startWebPay();
        // With the backend down, the first post of the queued order fails.
        backend.stop();
        ServiceUtil.putGoogleData(game, Map.of("orderId", "G-1", "productId", "coin100"));
        Thread.sleep(1000);
        // Exactly one entry under this log tag one second after queuing, so the test relies on the
        // retry pause being longer than that second.
        assertEquals(1, ShadowLog.getLogsForTag("提交订单-1").size());
        // Restarts the backend on the port that Config.BACKEND names, so a later retry of the
        // queued order can succeed.
        backend = new BackendServer(URI.create(Config.BACKEND).getPort(), "2.0", Map.of());
        waitFor(() -> backend.credited.contains("G-1") && backendData().getAll().isEmpty());
    }

    private SharedPreferences backendData() {
        // Queued Google orders are kept here, so an empty map means every one has been posted.
        return game.getSharedPreferences("backend_data", Context.MODE_PRIVATE);
    }

    @Test
    public void alipayPaysOrderThenLoadsPayover() throws Exception {
        PayActivity pay = startWebPay();
        js(pay, "onCallThreeParty", "alipay");
        waitFor(() -> PAYOVER.equals(loadedUrl(pay)));
        // Alipay must receive the BridgeCode order as out_trade_no, with the 0.99 price.
        assertEquals("out_trade_no=\"" + BridgeCode.order + "\"&subject=\"dorvafen coin\"&total_fee=\"0.99\"",
                PayTask.lastOrderInfo);
    }
}
