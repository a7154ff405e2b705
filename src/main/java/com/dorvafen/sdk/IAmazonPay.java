package com.dorvafen.sdk;

import android.content.Context;

/**
 *亚马逊支付回调函数
 */
public interface IAmazonPay {
	/**
	 * 亚马逊计费完成后的回调函数
	 * @param context
	 * @param product
     */
	public void onCallThreeParty(Context context, String product);
}
