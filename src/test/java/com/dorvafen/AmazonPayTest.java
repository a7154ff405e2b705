/*
 * Tests the Amazon purchase path. The receipt check goes to a local ReceiptVerificationServer;
 * with no paid purchase nothing reaches the pay callback, and an unknown receipt gives "400".
 */
package com.dorvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.ReceiptVerificationServer;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.threepart.AmazonVerify;
import com.google.billing.utils.EntityValue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class AmazonPayTest extends SdkTestBase {
    private ReceiptVerificationServer receipts;

    /** With the backend's pay version equal to the app's versionName, startPay buys through Amazon. */
    private void startAmazonPay() throws Exception {
        receipts = new ReceiptVerificationServer(Config.AMAZON_DEVELOPER_SECRET);
        // Config.AMAZON_VERIFY_URL is not final, so receipt checks can be sent to the local
        // server.
        Config.AMAZON_VERIFY_URL = receipts.url();
        startGame("1.0");
        DorvaFen.startPay(game, "coin100", "Coins", "0.99", "ext1", iPay);
    }

    @After
    public void stopReceipts() {
        receipts.stop();
        // Resets the paid flag so that the next test starts unpaid.
        PurchasingService.setPaid(false);
    }

    @Test
    public void unpaidReachesNothingAndUnknownReceiptIs400() throws Exception {
        startAmazonPay();
        // Gives any purchase result time to arrive; unpaid, none should.
        Thread.sleep(500);
        assertTrue(pays.isEmpty());

        // Calls the check directly with a receipt the server does not know; the result still
        // reaches iPay, the callback startPay was given.
        AmazonVerify.verifyReceipt(Config.AMAZON_DEVELOPER_SECRET, "someone", "unknown-receipt");
        waitFor(() -> !pays.isEmpty());
        assertEquals("400", pays.get(0));
    }

    @Test
    public void paidReceiptIsCheckedAndCredited() throws Exception {
        // Set before startPay so that the purchase it starts succeeds.
        PurchasingService.setPaid(true);
        startAmazonPay();
        waitFor(() -> !pays.isEmpty());
        JSONObject answer = new JSONObject(pays.get(0));
        assertEquals("0", answer.getString("code"));
        assertEquals(EntityValue.getInstance().getOrderId(), answer.getString("orderId"));
        // The backend records each credited order, so this shows the verified purchase was
        // credited.
        assertTrue(backend.credited.contains(answer.getString("orderId")));
    }
}
