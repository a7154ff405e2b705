/*
 * Static order data that the pay page and the third-party payment classes share; each new order
 * overwrites it.
 */
package com.dorvafen.threepart.util;

import java.util.HashMap;

/**
 * 网页支付与三方支付之间传递的订单数据
 */
public class BridgeCode {
	public static String threepart_payover_url = "";
	/**
	 * After startPay, PayTest finds the new order id here under "orderId".
	 */
	public static HashMap<String, String> payMap = new HashMap<String, String>();
	public static String order = "";
	public static String desc = "";
	public static String money = "";
	public static String uid = "";
	public static String sku = "";
	public static String extraData = "";
	public static boolean isControlled = false;
}
