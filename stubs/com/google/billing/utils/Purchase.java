package com.google.billing.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for a Google Play purchase: purchased (state 0), with its original JSON
 * (order id, product id, payload) and, as its signature, the base64 SHA-256 of that JSON.
 */
public class Purchase {
	private final String originalJson;
	private final String signature;

	Purchase(String sku, String developerPayload) {
		originalJson = new JSONObject(Map.of("orderId", "GPA." + UUID.randomUUID(), "productId", sku,
				"purchaseState", 0, "developerPayload", developerPayload)).toString();
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
			signature = Base64.getEncoder().encodeToString(digest);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getPurchaseState() {
		return 0;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	/**
	 * A SHA-256 digest here, where Google Play gives an RSA signature.
	 */
	public String getSignature() {
		return signature;
	}
}
