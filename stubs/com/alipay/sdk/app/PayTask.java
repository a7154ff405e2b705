package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's payment call: Alipay is not on this machine. It keeps the last order
 * it was given and answers unpaid (6001, cancelled) unless a test has called setPaid(true).
 */
public class PayTask {
	private static boolean paid = false;
	public static volatile String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * Returns at once; Alipay's call blocks until the payment ends.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		lastOrderInfo = orderInfo;
		return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}" : "resultStatus={6001};memo={cancelled};result={}";
	}
}
