/*
 * Keeps the latest receipt response in a static field that all instances share.
 */
package com.dorvafen.backend;

/**
 * 亚马逊收据验证的结果
 */
public class AmazonPurchase {
	private static String amaOrderInfo = "";

	public AmazonPurchase(String amaResponse) {
		amaOrderInfo = amaResponse;
	}

	public static String getAmaOrderInfo() {
		return amaOrderInfo;
	}
}
