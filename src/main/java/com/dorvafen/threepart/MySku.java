/*
 * Holds the product id of the Amazon purchase.
 */
package com.dorvafen.threepart;

/**
 * 亚马逊支付的商品
 */
public class MySku {
	public static MySku instance;

	private final String sku;

	private MySku(String sku) {
		this.sku = sku;
	}

	public static MySku productId(String sku) {
		// Each call replaces the shared instance, so the last id set wins.
		instance = new MySku(sku);
		return instance;
	}

	public String getSku() {
		return sku;
	}
}
