/*
 * Runs one Google Play in-app purchase in a bare, title-less activity. onCreate reads the public
 * key saved as pub_key and sets up IabHelper; on success, it posts message 1 so that iapHandler
 * launches the purchase flow for BridgeCode.sku with BridgeCode.extraData. When the purchase
 * completes and BridgeCode.isControlled is false, the purchase is consumed. dealPaySuccess then
 * turns its JSON, signature and BridgeCode.payMap into form parameters that a PollingThread posts
 * to Config.GOOGLE_BACKEND_URL. After consumption, PayActivity.sendOverBroadcast tells the payment
 * page to reload.
 */
package com.dorvafen.threepart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.billing.utils.IabHelper;
import com.google.billing.utils.IabResult;
import com.google.billing.utils.Purchase;
import com.dorvafen.backend.PollingService;
import com.dorvafen.net.NetUtils;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.util.MF_App_Info;
import com.dorvafen.sdk.view.PayActivity;
import com.dorvafen.threepart.util.BridgeCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BillingBridgeActivity extends Activity {
	private static final String TAG = "BillingBridgeActivity";

	/**
	 * Request code handed to launchPurchaseFlow; onActivityResult passes results to
	 * IabHelper.handleActivityResult, which uses it to recognise its own result.
	 */
	private final int RC_REQUEST = 10001;

	private IabHelper mHelper = null;
	String base64EncodedPublicKey = "";

	List<NameValuePair> params = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(BillingBridgeActivity.this);
		layout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		layout.setBackgroundDrawable(null);
		setContentView(layout);
		super.onCreate(savedInstanceState);

		// The key is read from the "info" preferences of DorvaFen.context; a missing entry falls
		// back to the default given here.
		SharedPreferences sharedPreferences = DorvaFen.context.getSharedPreferences("info", MODE_PRIVATE);
		base64EncodedPublicKey = sharedPreferences.getString("pub_key", "");
		Log.e("base64EncodedPublicKey", base64EncodedPublicKey + ",");
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(false);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// On a setup failure, a toast in Chinese or English, chosen by whether
				// PollingService.currentLanguage ends with "zh", says that Google payment is
				// unavailable, and the activity closes.
				if (!result.isSuccess()) {
					if (PollingService.currentLanguage.endsWith("zh")) {
						Toast.makeText(BillingBridgeActivity.this, "该手机不支持Google支付!", Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(BillingBridgeActivity.this, "The phone does not support Google pay", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				Log.d(TAG, "Setup successful. Querying inventory.");
				// The purchase is started through iapHandler rather than directly from the
				// callback, so it runs on the thread that created the handler, which is the thread
				// that built this activity.
				iapHandler.sendEmptyMessage(1);

			}
		});

	}

	Handler iapHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.e("BridgeCode.sku", BridgeCode.sku + "," + RC_REQUEST + "," + BridgeCode.extraData);
				mHelper.launchPurchaseFlow(BillingBridgeActivity.this, BridgeCode.sku, RC_REQUEST, mPurchaseFinishedListener, BridgeCode.extraData);
				break;
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// finish runs whether or not IabHelper handled the result, so the activity closes once the
		// purchase screen returns.
		if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a helper that was never created; the field is cleared afterwards.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// A result whose text contains Item Already Owned closes the activity without
			// consuming or reporting, the same as any failure.
			if (result.toString().contains("Item Already Owned")) {
				finish();
				return;
			}
			if (result.isFailure()) {
				finish();
				return;
			}
			Log.d(TAG, "Purchase successful.");
			// When isControlled is true, the purchase is neither consumed nor reported here, and
			// the activity just closes.
			if (!BridgeCode.isControlled) {
				Log.e("BridgeCode.isControlled", BridgeCode.isControlled + ",");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				// dealPaySuccess starts the backend report right away, without waiting for
				// consumption to finish.
				dealPaySuccess(purchase);
				Log.d(TAG, result.isSuccess() + ",");
				Log.d(TAG, purchase + ",");
				if (result.isSuccess()) {
					Log.d("PollingService.currentLanguage.endsWith()", PollingService.currentLanguage + ",");
					if (PollingService.currentLanguage.endsWith("zh")) {
						// The toast shows the balance from MF_App_Info as it stands at this
						// moment, without waiting for the backend report.
						Toast.makeText(BillingBridgeActivity.this, "成功充值" + MF_App_Info.getInstance().getMfBalance() + "魔豆", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(BillingBridgeActivity.this, "Successful Prepaid" + MF_App_Info.getInstance().getMfBalance() + "Mcoin", Toast.LENGTH_SHORT).show();
						finish();
					}

				}
			} else {
				finish();
			}
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			Log.e("huyl", "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// On success, the purchase is reported again through dealPaySuccess; the pay_over
			// broadcast goes out whether or not consumption succeeded.
			if (result.isSuccess()) {
				dealPaySuccess(purchase);
			}
			PayActivity.sendOverBroadcast(BillingBridgeActivity.this);

			finish();

		}
	};

	/**
	 * Acts only on purchase state 0; other states do nothing. payMap entries are put after
	 * originalJson and signature, so a payMap key with the same name replaces them. The merged map
	 * passes through a JSONObject into params, which PollingThread reads, and a later call
	 * replaces params.
	 */
	public void dealPaySuccess(Purchase purchase) {
		JSONObject mJsonObject;
		int state = purchase.getPurchaseState();
		switch (state) {
		case 0:
			mJsonObject = new JSONObject();
			String originalJson = purchase.getOriginalJson();
			String signature = purchase.getSignature();
			Map<String, String> map = new HashMap<String, String>();
			map.put("originalJson", originalJson);
			map.put("signature", signature);
			for (String key : BridgeCode.payMap.keySet()) {
				map.put(key, BridgeCode.payMap.get(key));
			}
			try {
				for (Map.Entry<String, String> entry : map.entrySet()) {
					mJsonObject.put(entry.getKey(), entry.getValue());
				}
				Iterator<?> it = mJsonObject.keys();
				params = new ArrayList<NameValuePair>();
				while (it.hasNext()) {
					String key = it.next().toString();
					String value = mJsonObject.getString(key);
					params.add(new BasicNameValuePair(key, value));
				}
				Log.d("params.", params + ",");
				new Thread(new PollingThread()).start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	class PollingThread implements Runnable {
		public void run() {
			// Retries once a second until checkGoogleOrder returns 0.
			while (checkGoogleOrder() < 0) {
				SystemClock.sleep(1000);
			}
		}

		/**
		 * Returns 0 whenever the post completes without throwing, whatever text the server sends,
		 * and returns -1 only when the call throws; an "ok" reply only adds a log line.
		 */
		public int checkGoogleOrder() {
			try {

				String ret = NetUtils.GoogleHttpPost(Config.GOOGLE_BACKEND_URL, params);
				Log.e("FUCK", "server------" + ret);
				if (ret.equals("ok") || ret == "ok") {
					Log.d("提交订单成功", "提交订单成功");
				}
				return 0;
			} catch (Exception e) {
				Log.e("提交订单失败", "提交订单失败");
			}
			return -1;
		}
	}

}
