/*
 * Starts an Amazon in-app purchase when the requested provider name is "amazon". It asks Amazon's
 * PurchasingService for user data and purchase updates, sets the product id on MySku from
 * BridgeCode.sku, requests product data for that one SKU, and then calls purchase with it. These
 * requests are asynchronous, and the call here only receives a RequestId.
 */
package com.dorvafen.threepart;

import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;
import com.dorvafen.sdk.IAmazonPay;
import com.dorvafen.threepart.util.BridgeCode;

import java.util.HashSet;
import java.util.Set;

/**
 * @Title:AmazonPay
 * @Description:亚马逊支付
 */
public class AmazonPay implements IAmazonPay {

	public static final String TAG = "AmazonPay";
	@Override
	public void onCallThreeParty(Context mContext, String name) {
		AmazonThreePartPay(mContext, name);
	}
	/**
	 * description: 亚马逊支付
	 */
	public static void AmazonThreePartPay(Context mContext, String nameString){
		// nameString must not be null because equals is called on it; any name other than "amazon"
		// leaves the method with no effect.
		if (nameString.equals("amazon")) {
			RequestId requestId;

			PurchasingService.getUserData();
			// Passing false asks only for updates since the last call, not the full purchase
			// history.
			PurchasingService.getPurchaseUpdates(false);
			MySku.productId(BridgeCode.sku);
			Log.d("productId", BridgeCode.sku + ",");
			Set<String> productSkus = new HashSet<String>();
			productSkus.add(MySku.instance.getSku());
			Log.d("productSkus", productSkus + ",");
			PurchasingService.getProductData(productSkus);
			requestId = PurchasingService.purchase(MySku.instance.getSku());
			Log.d(TAG, "onBuyOrangeClick: requestId (" + requestId + ")");
		}
	}
}
