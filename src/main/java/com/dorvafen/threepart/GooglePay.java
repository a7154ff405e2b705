/*
 * Opens BillingBridgeActivity, but only when the chosen party is "google".
 */
package com.dorvafen.threepart;

import android.content.Context;
import android.content.Intent;

import com.dorvafen.sdk.IAmazonPay;

/**
 * @Title:GooglePay
 * @Description:Google Play 支付
 */
public class GooglePay implements IAmazonPay {

	@Override
	public void onCallThreeParty(Context mContext, String name) {
		if (name.equals("google")) {
			mContext.startActivity(new Intent(mContext, BillingBridgeActivity.class));
		}
	}
}
