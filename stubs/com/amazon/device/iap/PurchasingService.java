package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Amazon Appstore's purchasing service: the Appstore is not on this machine.
 * Each call answers the registered listener at once. A purchase answers FAILED (unpaid) unless a
 * test has called setPaid(true), when it issues a receipt with a new receipt id for the sku and
 * this user, which ReceiptVerificationServer accepts.
 */
public final class PurchasingService {
	static final Map<String, Receipt> issued = new ConcurrentHashMap<String, Receipt>();
	private static final UserData user = new UserData("amzn1.account." + UUID.randomUUID());
	private static PurchasingListener listener;
	private static boolean paid = false;

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
	}

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static RequestId getUserData() {
		RequestId requestId = new RequestId();
		listener.onUserDataResponse(new UserDataResponse(requestId));
		return requestId;
	}

	public static RequestId getPurchaseUpdates(boolean reset) {
		RequestId requestId = new RequestId();
		listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId));
		return requestId;
	}

	public static RequestId getProductData(Set<String> skus) {
		RequestId requestId = new RequestId();
		listener.onProductDataResponse(new ProductDataResponse(requestId));
		return requestId;
	}

	/**
	 * Answers the listener before returning the request id; the Appstore's service answers
	 * asynchronously, after the call returns.
	 */
	public static RequestId purchase(String sku) {
		RequestId requestId = new RequestId();
		if (!paid) {
			listener.onPurchaseResponse(new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.FAILED, user, null));
			return requestId;
		}
		Receipt receipt = new Receipt(UUID.randomUUID().toString(), sku, user.getUserId());
		issued.put(receipt.getReceiptId(), receipt);
		listener.onPurchaseResponse(new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.SUCCESSFUL, user, receipt));
		return requestId;
	}
}
