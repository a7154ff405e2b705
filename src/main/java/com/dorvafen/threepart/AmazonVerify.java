/*
 * Verifies an Amazon receipt and then reports the order to the Config.AmaVer endpoint.
 * verifyReceipt stores the developer secret, user id and receipt id in static fields and starts
 * requestThread, which calls the verify service. On HTTP 200, the response body goes to
 * AmazonPurchase, and an AmazonVer poller starts unless threadIsRun shows that one is already
 * running. Error statuses are forwarded to DorvaFen.iPay.onDorvafenPay. The poller signs its form
 * with an MD5 over the order fields and forwards the server's JSON when its code is "0".
 */
package com.dorvafen.threepart;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.billing.utils.EntityValue;
import com.dorvafen.backend.AmazonPurchase;
import com.dorvafen.net.NetUtils;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.util.MF_App_Info;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AmazonVerify {
	public static AmazonVerify instance = new AmazonVerify();

	public static AmazonVerify getInstance() {
		return instance;
	}

	static String developerSecret = "";
	static String userId = "";
	static String receiptId = "";
	static String responseStr = "";
	/**
	 * Set to true by AmazonVer while its loop runs and back to false when the loop exits;
	 * requestThread checks it before starting another poller.
	 */
	public static boolean threadIsRun = false;

	/**
	 * The three values are kept in static fields that the worker thread reads when it builds the
	 * URL, so they are assigned before the thread starts.
	 */
	public static void verifyReceipt(String developerSecret1, String userId1,
			String receiptId1) {
		developerSecret = developerSecret1;
		userId = userId1;
		receiptId = receiptId1;
		Log.d("userId1", userId1 + ",");
		Log.d("receiptId1", receiptId1 + ",");
		Thread requestThread = new Thread(new requestThread());
		requestThread.start();
	}

	static class requestThread implements Runnable {
		@Override
		public void run() {
			System.out.println("Start Receipt Validation");
			// Example: secret s, user u and receipt r give AMAZON_VERIFY_URL +
			// "/developer/s/user/u/receiptId/r", with each part inserted as given.
			String url = Config.AMAZON_VERIFY_URL
					+ "/developer/" + developerSecret + "/user/" + userId + "/receiptId/" + receiptId;
			try {
				System.out.println("Open HTTP connection to Amazon RVS");
				URL obj = new URL(url);
				HttpURLConnection con = (HttpURLConnection) obj.openConnection();
				// getResponseCode sends the GET request and blocks this worker thread until the
				// status line arrives.
				int responseCode = con.getResponseCode();
				Log.d("responseCode", responseCode + ",");
				System.out.println("Amazon RVS Response Code: " + responseCode);

				switch (responseCode) {
				case HttpURLConnection.HTTP_OK:

					BufferedReader in = new BufferedReader(
							new InputStreamReader(con.getInputStream()));
					String inputLine;
					StringBuffer response = new StringBuffer();
					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
					in.close();
					System.out.println("Amazon RVS Response: " + response.toString());

					String amaResponse = response.toString();
					// The body is passed to the AmazonPurchase constructor before the poller
					// starts; the poller later sends AmazonPurchase.getAmaOrderInfo() as
					// amazon_result.
					new AmazonPurchase(amaResponse);
					if (!threadIsRun) {
						Log.e("threadIsRun", threadIsRun + ",");
						new Thread(new AmazonVer()).start();
					}
					break;
				case HttpURLConnection.HTTP_BAD_REQUEST:
					System.out.println("Amazon RVS Error: Invalid receiptID");
					// The statuses 400, 496, 497 and 500 are each passed to the pay callback as
					// the bare number in text form, for example "496".
					DorvaFen.iPay.onDorvafenPay(responseCode + "");
					Log.d("amazon pay code 400", responseCode + ",");
					break;
				case 496:
					System.out.println("Amazon RVS Error: Invalid developerSecret");
					DorvaFen.iPay.onDorvafenPay(responseCode + "");
					Log.d("amazon pay code 496", responseCode + ",");
					break;
				case 497:
					System.out.println("Amazon RVS Error: Invalid userId");
					DorvaFen.iPay.onDorvafenPay(responseCode + "");
					Log.d("amazon pay code 497", responseCode + ",");
					break;
				case HttpURLConnection.HTTP_INTERNAL_ERROR:
					System.out.println("Amazon RVS Error: Internal Server Error");
					DorvaFen.iPay.onDorvafenPay(responseCode + "");
					Log.d("amazon pay code 500", responseCode + ",");
					break;
				// Any other status is wrapped as JSON instead, so 503 gives {"code":503}.
				// Looper.prepare and Looper.loop bracket the callback on this worker thread, and
				// loop does not return until that looper quits.
				default:
					try {
						Looper.prepare();
						System.out.println("Amazon RVS Error: Undefined Response Code From Amazon RVS");
						JSONObject json = new JSONObject();
						json.put("code", responseCode);
						String jsonStr = json.toString();
						Log.e("jsonStr", jsonStr + ",");
						DorvaFen.iPay.onDorvafenPay(jsonStr);
						Log.d("amazon pay code default", responseCode + ",");
						Looper.loop();
						break;
					} catch (Exception e) {
						Log.e("Exception", e + ",");
					}
				}
			} catch (MalformedURLException e) {
				System.out.println("Amazon RVS MalformedURLException");
				e.printStackTrace();
			} catch (IOException e) {
				System.out.println("Amazon RVS IOException");
				e.printStackTrace();
			}
		}
	}

	// Reads the receiptId field of a receipt JSON
	public static String readReceiptId(String jsonStr) {
		// The initial value is returned when the text is not valid JSON or lacks receiptId, since
		// getString throws for a missing key and the catch keeps the default.
		String receiptId = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			receiptId = jsonObject.getString("receiptId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return receiptId;
	}

	/**
	 * Hashes the UTF-8 bytes of the text and returns 32 lowercase hex digits; any exception leaves
	 * the result empty.
	 */
	public static String md5(String encryptStr) {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(encryptStr.getBytes("utf-8"));
			byte result2[] = md.digest();
			result = getMD5String(result2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Each byte is read as signed, so 256 is added to negative values, and values under 16 get a
	 * leading zero so every byte yields two digits. Example: -1 becomes 255 and gives "ff", while
	 * 10 gives "0a".
	 */
	private static String getMD5String(byte[] bytes) {
		StringBuffer buf = new StringBuffer("");
		int i;
		for (int offset = 0; offset < bytes.length; offset++) {
			i = bytes[offset];
			if (i < 0)
				i += 256;
			if (i < 16)
				buf.append("0");
			buf.append(Integer.toHexString(i));
		}
		return buf.toString();
	}

	/**
	 * URL-encodes the text as UTF-8, so "a b" becomes "a+b"; if the charset is refused, the input
	 * is returned unchanged.
	 */
	public static String encode(String receiptId) {
		String encodedStr = receiptId;
		try {
			encodedStr = URLEncoder.encode(encodedStr, "Utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodedStr;
	}

	static class AmazonVer implements Runnable {
		@Override
		public void run() {
			threadIsRun = true;
			// The loop repeats once a second while checkAmazonOrder returns 0 and ends at the
			// first -1. A -1 comes from any code other than "0" or from a JSON error.
			while (checkAmazonOrder() >= 0) {
				SystemClock.sleep(1000);
			}

			threadIsRun = false;

		}

		public int checkAmazonOrder() {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("account",
					EntityValue.getInstance().getAccount()));
			params.add(new BasicNameValuePair("appid", EntityValue.getInstance()
					.getAppid()));
			params.add(new BasicNameValuePair("orderId", EntityValue
					.getInstance().getOrderId()));
			params.add(new BasicNameValuePair("dealPrice", EntityValue
					.getInstance().getDealPrice()));
			// The quantity is fixed at one, and the same value appears both in the form and in the
			// signed string.
			params.add(new BasicNameValuePair("productNum", "1"));
			params.add(new BasicNameValuePair("amazon_result",
					AmazonPurchase.getAmaOrderInfo()));
			params.add(new BasicNameValuePair("uid", MF_App_Info.getInstance()
					.getUid()));
			params.add(new BasicNameValuePair("extInfo", EntityValue
					.getInstance().getExtInfo()));
			params.add(new BasicNameValuePair("productName", EntityValue
					.getInstance().getProductName()));
			Log.d("params*****************", params + ",");
			String account = EntityValue.getInstance().getAccount();
			String appid = EntityValue.getInstance().getAppid();
			String orderId = EntityValue.getInstance().getOrderId();
			String dealPrice = EntityValue.getInstance().getDealPrice();
			String productNum = "1";
			String amazon_result = AmazonPurchase.getAmaOrderInfo();
			String uid = MF_App_Info.getInstance().getUid();
			String amazon_keyString = "YOUR_AMAZON_SIGN_KEY";
			// The access value is the MD5 hex of these fields joined in this exact order, with the
			// sign key appended; reordering the concatenation changes the hash. extInfo and
			// productName are sent but are not part of the signed string.
			String accessString = appid + amazon_result + account + orderId
					+ dealPrice + productNum + uid + amazon_keyString;
			params.add(new BasicNameValuePair("access", md5(accessString)));
			String jsonValue = NetUtils.httpPost(Config.AmaVer, params);
			try {
				JSONObject json = new JSONObject(jsonValue);
				String code = json.getString("code");
				// Only a reply whose code is "0" is forwarded to the pay callback, as the raw
				// response text.
				if (code.equals("0") || code == "0") {

					DorvaFen.iPay.onDorvafenPay(jsonValue);

					return 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return -1;

		}
	}
}
