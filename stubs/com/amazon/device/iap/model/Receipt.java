package com.amazon.device.iap.model;

import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the Amazon Appstore's purchase receipt.
 */
public final class Receipt {
	/**
	 * Appstore receipts also hold a product type and a purchase date.
	 */
	private final String receiptId;
	private final String sku;
	private final String userId;

	public Receipt(String receiptId, String sku, String userId) {
		this.receiptId = receiptId;
		this.sku = sku;
		this.userId = userId;
	}

	public String getReceiptId() {
		return receiptId;
	}

	public JSONObject toJSON() {
		return new JSONObject(Map.of("receiptId", receiptId, "sku", sku, "userId", userId));
	}
}
