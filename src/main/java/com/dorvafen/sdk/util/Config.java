/*
 * Holds the SDK's shared settings: the package name Init sets, and every backend address, each
 * built by appending a path to BACKEND.
 */
package com.dorvafen.sdk.util;

public class Config {
	/** Init 时设置为应用包名 */
	public static String PACKAGE_NAME = "";

	/** 后台地址：本机，stubs/ 中的后台替身在此监听 */
	public static final String BACKEND = "http://127.0.0.1:18690";

	public static final String loginUrl = BACKEND + "/login";
	public static final String payUrl = BACKEND + "/pay";
	public static final String threepart_payover_url = BACKEND + "/payover";
	public static final String autoLoginUrl = BACKEND + "/autologin";
	public static final String ORDERID = BACKEND + "/orderid";
	public static final String Version = BACKEND + "/version";
	public static final String GOOGLE_BACKEND_URL = BACKEND + "/google";
	public static final String AmaVer = BACKEND + "/amazon";
	/** 后面接查询参数 */
	public static final String paySuccessCall = BACKEND + "/balance?";

	/** 亚马逊收据验证地址 */
	public static String AMAZON_VERIFY_URL = "https://appstore-sdk.amazon.com/version/1.0/verifyReceiptId";
	/**
	 * SamplePurchasingListener sends this with each receipt check, and AmazonPayTest builds its
	 * ReceiptVerificationServer with the same value.
	 */
	public static String AMAZON_DEVELOPER_SECRET = "YOUR_AMAZON_DEVELOPER_SECRET";
}
