/*
 * Pays through Alipay when the chosen party is "alipay". It builds the order string from
 * BridgeCode, runs PayTask on a new thread, then sends the pay-over broadcast.
 */
package com.dorvafen.threepart;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.dorvafen.sdk.IAmazonPay;
import com.dorvafen.sdk.view.PayActivity;
import com.dorvafen.threepart.util.BridgeCode;

/**
 * @Title:AliPay
 * @Description:支付宝支付
 */
public class AliPay implements IAmazonPay {

	public static final String TAG = "AliPay";

	@Override
	public void onCallThreeParty(final Context mContext, String name) {
		if (name.equals("alipay")) {
			// BridgeCode is read at call time, and its values are inserted without escaping; order
			// "123", desc "Coins" and money "0.99" give
			// out_trade_no="123"&subject="Coins"&total_fee="0.99".
			final String orderInfo = "out_trade_no=\"" + BridgeCode.order + "\"&subject=\"" + BridgeCode.desc
					+ "\"&total_fee=\"" + BridgeCode.money + "\"";
			// 支付调用会阻塞，不能在主线程执行
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The cast requires mContext to be an Activity.
					String result = new PayTask((Activity) mContext).pay(orderInfo, true);
					Log.d(TAG, "pay result: " + result);
					// Sent whatever the pay result is.
					PayActivity.sendOverBroadcast(mContext);
				}
			}).start();
		}
	}
}
