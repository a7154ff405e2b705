/*
 * Tests the web pay page: the query string carries a fresh order, only code "0" reaches the pay
 * callback, the pay-over page loads from a broadcast or from threepartPayover, and the close
 * button finishes the page.
 */
package com.dorvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.dorvafen.backend.PollingService;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.view.PayActivity;
import com.dorvafen.threepart.util.BridgeCode;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PayTest extends SdkTestBase {
    @Test
    public void payPageGetsNewOrderAndResultReachesCallbackOnCodeZeroOnly() throws Exception {
        startGame("2.0");
        String serviceOrderId = PollingService.orderId;
        // A saved password that the log check below must not find in any log line.
        game.getSharedPreferences("info", Context.MODE_PRIVATE).edit().putString("password", "secret").commit();
        // The "&" in the product name and the "=" in extInfo check that the query values are
        // escaped.
        DorvaFen.startPay(game, "coin100", "100 Coins & more", "0.99", "level=3", iPay);
        PayActivity pay = next(game, PayActivity.class);
        String orderId = BridgeCode.payMap.get("orderId");
        assertTrue(orderId.matches("\\d+"));
        // startPay gets a new order id, not the one the service fetched at start.
        assertNotEquals(serviceOrderId, orderId);
        // getQueryParameter decodes each value, so the raw values can be compared directly.
        Uri url = Uri.parse(loadedUrl(pay));
        assertTrue(url.toString().startsWith(Config.payUrl + "?"));
        assertEquals(orderId, url.getQueryParameter("orderId"));
        assertEquals("coin100", url.getQueryParameter("productId"));
        assertEquals("0.99", url.getQueryParameter("dealPrice"));
        assertEquals("100 Coins & more", url.getQueryParameter("productName"));
        assertEquals("level=3", url.getQueryParameter("extInfo"));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("secret")));

        js(pay, "onDorvafenPay", "{\"code\":\"1\",\"errorMsg\":\"failed\",\"data\":{\"orderId\":\"" + orderId + "\"}}");
        // Runs the main looper's work due within a second, so any callback would have arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(pays.isEmpty());

        // The same order with code "0" reaches the callback with that code and order id.
        js(pay, "onDorvafenPay", "{\"code\":\"0\",\"errorMsg\":\"\",\"data\":{\"orderId\":\"" + orderId + "\"}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JSONObject result = new JSONObject(pays.get(0));
        assertEquals("0", result.getString("code"));
        assertEquals(orderId, result.getString("orderId"));
    }

    @Test
    public void payoverBroadcastLoadsPayoverPage() throws Exception {
        PayActivity pay = startWebPay();
        PayActivity.sendOverBroadcast(game);
        // Delivers the broadcast, and the open page then loads the pay-over URL.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAYOVER, loadedUrl(pay));
    }

    @Test
    public void threepartPayoverOpensPayoverPage() throws Exception {
        startGame("2.0");
        // Opens a new pay page that loads the pay-over URL.
        DorvaFen.threepartPayover(game);
        assertEquals(PAYOVER, loadedUrl(next(game, PayActivity.class)));
    }

    @Test
    public void closeButtonClosesPage() throws Exception {
        PayActivity pay = startWebPay();
        // The close button is the first child of the page's root view.
        ViewGroup page = (ViewGroup) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
        page.getChildAt(0).performClick();
        assertTrue(pay.isFinishing());
    }
}
