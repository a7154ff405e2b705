/*
 * Amazon purchase callbacks. Three of them only log their request id; a successful purchase sends
 * its receipt for verification.
 */
package com.dorvafen.threepart;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;
import com.dorvafen.sdk.util.Config;

/**
 * 亚马逊支付的回调：购买成功后验证收据
 */
public class SamplePurchasingListener implements PurchasingListener {
	private static final String TAG = "SampleIAPConsumablesApp";

	@Override
	public void onUserDataResponse(UserDataResponse response) {
		Log.d(TAG, "onUserDataResponse: " + response.getRequestId());
	}

	@Override
	public void onProductDataResponse(ProductDataResponse response) {
		Log.d(TAG, "onProductDataResponse: " + response.getRequestId());
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		Log.d(TAG, "onPurchaseUpdatesResponse: " + response.getRequestId());
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		Log.d(TAG, "onPurchaseResponse: " + response.getRequestId() + " " + response.getRequestStatus());
		// Any other status, such as a failure or a cancellation, ends with the log above.
		if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
			// The receipt id is read from the receipt's JSON and encoded, and then checked with
			// the user id. AmazonPayTest shows the check result reaching the pay callback.
			String receiptId = AmazonVerify.readReceiptId(response.getReceipt().toJSON().toString());
			AmazonVerify.verifyReceipt(Config.AMAZON_DEVELOPER_SECRET, response.getUserData().getUserId(),
					AmazonVerify.encode(receiptId));
		}
	}
}
