/*
 * Static entry point for a host app. Init saves the app id, device type and backend URLs in the
 * private "info" preferences, registers the Amazon purchasing listener, starts PollingService, and
 * caches the device id and version name. startLogin, autoLogin, startPay, threepartPayover and
 * Logout later read those preferences back, so Init has to run first. Results reach the host
 * through the static listener fields, and mHandler also routes LOGIN and DORVAFEN_PAY messages to
 * them. Each entry point overwrites the static context with the Context it was given.
 */
package com.dorvafen.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.google.billing.utils.EntityValue;
import com.dorvafen.backend.MsgReceiver;
import com.dorvafen.backend.PollingService;
import com.dorvafen.net.AsynDeal;
import com.dorvafen.net.IAsynDealDo;
import com.dorvafen.net.IAsynDealRun;
import com.dorvafen.net.NetUtils;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.util.MF_App_Info;
import com.dorvafen.sdk.view.LoginActivity;
import com.dorvafen.sdk.view.PayActivity;
import com.dorvafen.threepart.AmazonPay;
import com.dorvafen.threepart.SamplePurchasingListener;
import com.dorvafen.threepart.util.BridgeCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DorvaFen {
	/**
	 * Set once by Init and used there only to read the device id.
	 */
	public static TelephonyManager telephonyManager = null;
	/**
	 * Holds whichever Context was passed most recently; getVersionName, mHandler's toast and the
	 * Amazon purchase call all read it.
	 */
	public static Context context;
	public static IDorvaFenPay iPay;
	public static ILogin iLogin;
    public static IAdSts iAdSts;

	public static String deviceId;
	public static String orderId;
	/**
	 * Filled by parameterAdStatistic; stays "" until that runs.
	 */
	public  static String  FB_ID = "";

    /**
     * Sent as devicetype in the login, pay and payover requests; Init also saves it to
     * preferences.
     */
    public static String deviceType = "0";

	/**
	 * Filled by startPay from pubkey.pem and saved under "pub_key".
	 */
	public static String public_Key = "";

	/**
	 * Message codes for mHandler; THREEPART has no case, so such messages fall to default and are
	 * ignored.
	 */
	public static final int LOGIN = 0x01,DORVAFEN_PAY = 0x02,THREEPART = 0x03,CHECKNET = 0x04;
	/**
	 * Local versionName captured by Init; startPay compares it with PollingService.version to pick
	 * the payment route.
	 */
	public static String gVersion = "";

	private static final String TAG = "SampleIAPConsumablesApp";

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * first loads this class. The LOGIN and DORVAFEN_PAY cases cast msg.obj to String and call
	 * iLogin or iPay, so startLogin/autoLogin or startPay must have set that listener before such
	 * a message arrives.
	 */
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGIN:
					iLogin.onLoginSuccess((String)msg.obj);
				
				break;

			case DORVAFEN_PAY:
				iPay.onDorvafenPay((String)msg.obj);

				break;
			case CHECKNET:

				Toast.makeText(context,"网络不可用，请重连...",Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};

    /**
     * sdk初始化
     * @param context
     * @param appid
     */
    public static  void Init(Context context, String appid){

        DorvaFen.context = context;
        Config.PACKAGE_NAME = context.getPackageName();

        String loginUrl = Config.loginUrl;
        String payUrl = Config.payUrl;
        String threepart_payover_url = Config.threepart_payover_url;
        String autoLoginUrl = Config.autoLoginUrl;

		final SamplePurchasingListener purchasingListener = new SamplePurchasingListener();
		Log.d(TAG, "onCreate: registering PurchasingListener");
		// Registers with the application context rather than the Context that was passed in.
		PurchasingService.registerListener(context.getApplicationContext(), purchasingListener);
		EntityValue.getInstance().setAppid(appid);

        // The installer name is only logged; any exception is caught, so Init carries on.
        try {
        PackageManager packageManager = context.getPackageManager();
		String s = packageManager.getInstallerPackageName(context.getPackageName());
		Log.e("installerPackageName",s +",");
		}catch (Exception e){
		Log.e("installerPackageName e", e +",");

		}

        Intent intent = new Intent(context,PollingService.class);
		context.startService(intent);
		
        // Each value is written with its own synchronous commit. Later calls read the URLs from
        // here, not from Config, so they see the values that were current when Init ran.
        SharedPreferences info = context.getSharedPreferences("info",context.MODE_PRIVATE);
		info.edit().putString("appid", appid).commit();
		info.edit().putString("devicetype", deviceType).commit();

        info.edit().putString("loginUrl",loginUrl ).commit();
        info.edit().putString("payUrl",payUrl ).commit();
        info.edit().putString("threepart_payover_url",threepart_payover_url ).commit();
        info.edit().putString("autoLoginUrl",autoLoginUrl ).commit();

		telephonyManager =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission; the result is appended as deviceId to
		// the LoginActivity URL.
		deviceId = telephonyManager.getDeviceId();

        BridgeCode.threepart_payover_url = threepart_payover_url;
		Log.e("初始化成功！！","csh");
		
		// getVersionName reads the static context assigned above, so this must come after that
		// assignment.
		gVersion  = DorvaFen.getVersionName();
		Log.d("getVersionName",DorvaFen.getVersionName()  +",");

	}

	/**
	 * 摩方负责登录
	 * 
	 * @param context
	 * @param iLogin
	 */
	public static void startLogin(Context context, ILogin iLogin) {

		Log.e("老的登陆","老的登陆");

		//登录之前先获取
		new PollingService.randomThread().run();

		DorvaFen.context = context;
		Log.e("LOGIN Contenxt",DorvaFen.context +",");
		DorvaFen.iLogin = iLogin;
		
		 // Reads the credentials and URLs that Init, autoLogin and Logout store; missing keys come
		 // back as "".
		 SharedPreferences info = context.getSharedPreferences("info", context.MODE_PRIVATE);
        String account = info.getString("account", "");
        String password = info.getString("password", "");
        String uid = info.getString("uid", "");
        MF_App_Info.getInstance().setUid(uid);
        
        
        
        String loginUrl = info.getString("loginUrl", "");
        String appid = info.getString("appid", "");
        String devicetype = info.getString("devicetype", deviceType);

		EntityValue.getInstance().setAccount(account);
		// A non-empty stored account takes the background autoLogin path. An empty one, as after
		// Logout, opens LoginActivity with every parameter in the query string, e.g.
		// loginUrl?appid=10&account=&password=&devicetype=0&uid=&deviceId=...
		if(!account.equals("")) {
		    autoLogin(context, iLogin);
        }else {

            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("url",loginUrl
                    +"?appid=" + appid
                    + "&account=" + account
                    + "&password=" + password
                    + "&devicetype=" + devicetype
                    + "&uid=" + uid
                    + "&deviceId="+deviceId
                    +"&language="+ PollingService.currentLanguage
                    +"&ran="+ PollingService.randomString);
			// Logs the same URL as the intent, with the password replaced by ***.
			Log.e("FUCK",loginUrl
                    +"?appid=" + appid
                    + "&account=" + account
                    + "&password=" + "***"
                    + "&devicetype=" + devicetype
                    + "&uid=" + uid
                    + "&deviceId="+deviceId
                    +"&language="+ PollingService.currentLanguage
                    +"&ran="+ PollingService.randomString);
            context.startActivity(intent);

        }
    }

    /**
     * 登出
     * 
     * @param context
     */
    public static  void Logout(Context context,ILogout iLogout){
    	
    	DorvaFen.context = context;
    	 SharedPreferences info = context.getSharedPreferences("info", context.MODE_PRIVATE);
         // Blanking account, password and uid makes the next startLogin open LoginActivity. The
         // stored token and appid are left in place.
         info.edit().putString("account", "").commit();
         info.edit().putString("password", "").commit();
         info.edit().putString("uid", "").commit();
         // The callback runs synchronously on the caller's thread after the commits.
         iLogout.onLogout();
         
    }


        /**
         * 开始支付
         *
         * @param context
         * @param productId
         * @param productName
         * @param dealPrice
		 * @param ext
		 * @param iPay
		 */
        public static void startPay(final Context context, String productId, String productName, String dealPrice, String ext, IDorvaFenPay iPay) {
			DorvaFen.context = context;
			public_Key = PollingService.readPublicKey(DorvaFen.context,"pubkey.pem");
			Log.e("public_Key",DorvaFen.context+":"+public_Key +",");
			// The order id and version are fetched on two threads, while the random string is
			// fetched on this thread through run(), not start(). The joins wait for both threads,
			// so PollingService.orderId and version are set before the map is built. If the thread
			// is interrupted, the stack trace is printed and the method continues with whatever
			// values are present.
			Thread orderThread = new Thread(new PollingService.webSetOrderId());
			orderThread.start();
			new PollingService.randomThread().run();
			Thread versionThread = new Thread(new PollingService.webSetVersion());
			versionThread.start();
			try {
				orderThread.join();
				versionThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Every value is copied into the EntityValue singleton and into BridgeCode, so the web
			// page and the Amazon flow both see the same order data.
			HashMap<String, String> payMap = new HashMap<String, String>();
			SharedPreferences info = context.getSharedPreferences("info",context.MODE_PRIVATE);
			info.edit().putString("pub_key", public_Key).commit();

			String payUrl = info.getString("payUrl", "");
			payMap.put("devicetype", deviceType);
			payMap.put("appid", info.getString("appid", ""));
			payMap.put("account", info.getString("account", ""));
			payMap.put("password", info.getString("password", ""));
			payMap.put("uid", info.getString("uid", ""));
			payMap.put("token", info.getString("token", ""));

			payMap.put("orderId", PollingService.orderId);
			payMap.put("language", PollingService.currentLanguage);
			payMap.put("ran", PollingService.randomString);

			payMap.put("dealPrice", dealPrice);
			payMap.put("productId", productId);
			payMap.put("productNum", "1");
			payMap.put("productName", productName);
			payMap.put("extInfo", ext);
		
			EntityValue.getInstance().setProductName(productName);
			EntityValue.getInstance().setExtInfo(ext);
			EntityValue.getInstance().setAccount(info.getString("account", ""));
			EntityValue.getInstance().setOrderId(PollingService.orderId);
			EntityValue.getInstance().setDealPrice(dealPrice);
			EntityValue.getInstance().setProductNum("1");
			MF_App_Info.getInstance().setMfBalance(dealPrice);
			
			BridgeCode.payMap = payMap;
			BridgeCode.order = PollingService.orderId;
			BridgeCode.desc = "dorvafen coin";

			BridgeCode.money = dealPrice;
			// Example: appid "10", price "4.99", productId "gem1", uid "77", account "bob" give
			// "10|4.99|gem1|77|bob".
			BridgeCode.uid = makeMolUid(payMap.get("uid"), payMap.get("account"), payMap.get("appid"), payMap.get("dealPrice"), payMap.get("productId"));
			BridgeCode.sku  = productId;
			DorvaFen.iPay = iPay;
			//版本不一致时走网页支付，否则走亚马逊支付
			if(!PollingService.version.equals(gVersion)){
				String data = "";
				// Each value is passed through Uri.encode, and substring(1) drops the leading '&'.
				// HashMap iteration order is unspecified, so parameter order can vary. The map
				// always holds 14 entries here, so data is never empty.
				for(String key : payMap.keySet()){
					data += "&" + key + "=" + Uri.encode(payMap.get(key));
				}
				data = data.substring(1);
				Intent intent = new Intent(context, PayActivity.class);
				// Masks the password in the log by replacing its encoded form; the intent still
				// gets the full query.
				Log.e("DorvaFen Pay",payUrl+"?"+data.replace("password=" + Uri.encode(payMap.get("password")), "password=***"));
				intent.putExtra("url",payUrl+"?"+data);

				context.startActivity(intent);
			}else {
				// Reached only when the server version equals the local versionName.
				AmazonPay.AmazonThreePartPay(DorvaFen.context,"amazon");
			}

        }


	
	/**
	 * Opens PayActivity on the stored payover URL with only devicetype appended; Init must have
	 * stored that URL, or the base is "".
	 */
	public static void threepartPayover(Context context) {
		DorvaFen.context = context;
		SharedPreferences info = context.getSharedPreferences("info",
				context.MODE_PRIVATE);

		String threepart_payover_url = info.getString(
				"threepart_payover_url", "");
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("url", threepart_payover_url + "?devicetype="
				+ deviceType);
		context.startActivity(intent);
	}

	/**
	 * Reads the saved account, password, appid and URL here, on the caller's thread, so the
	 * background callback only sees final copies.
	 */
	public static void autoLogin(final Context context, final ILogin iLogin){
        DorvaFen.context = context;
        DorvaFen.iLogin = iLogin;

        SharedPreferences info = context.getSharedPreferences("info", context.MODE_PRIVATE);
        final String account = info.getString("account", "");
        final String password   = info.getString("password", "");
        final String appid   = info.getString("appid", "");
        final String autoLoginUrl = info.getString("autoLoginUrl", "");

        // The run callback performs the blocking POST and returns a JSON string; dealDo casts its
        // result back to String and parses that shape.
        AsynDeal asynDeal = new AsynDeal(context, new IAsynDealRun() {

            public Object run() {
                String jsonVaStr = "";

                List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                params2.add(new BasicNameValuePair("account", account));
                params2.add(new BasicNameValuePair("password", password));
                params2.add(new BasicNameValuePair("appid", appid));
                String resultJson = NetUtils.httpPost(autoLoginUrl, params2);
				Log.d("resultJson",resultJson +",");
                JSONObject jsonStr;
                // Flattens {code, data:{uid, token}} into {code, uid, token, erroeMsg}. A reply
                // that is not JSON, or lacks any of these keys, throws JSONException and yields
                // code "-1" with the raw reply quoted as erroeMsg.
                try {
                    jsonStr = new JSONObject(resultJson);
                    String uid = jsonStr.getJSONObject("data").getString("uid");
					String code = jsonStr.getString("code");
                    String token = jsonStr.getJSONObject("data").getString("token");


                    JSONObject jsonValue = new JSONObject();
                    jsonValue.put("code", code);
                    jsonValue.put("uid", uid);
                    jsonValue.put("token", token);
                    jsonValue.put("erroeMsg", "");
                    jsonVaStr = jsonValue.toString();
                    Log.e("jsonVaStr",jsonVaStr);
                    MF_App_Info.getInstance().setUid(uid);//追加uid
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonVaStr = "{\"code\":\"-1\",\"erroeMsg\":" + JSONObject.quote(resultJson) + "}";
                }
                return jsonVaStr;
            }
        }, new IAsynDealDo() {

            @Override
            public void dealDo(Object result) {
                String resultJson = (String) result;
                Log.e("result:",""+result);

                String uid = "";
                // On the error JSON, getString("uid") throws and the empty catch skips storing.
                // onLoginSuccess is still called with that JSON, so the listener must check code
                // itself.
                try {
                    SharedPreferences info = context.getSharedPreferences("info", context.MODE_PRIVATE);
                    JSONObject data = new JSONObject(resultJson);
                    uid = data.getString("uid");
                    info.edit().putString("uid", uid).commit();
                    info.edit().putString("token", data.getString("token")).commit();
					MsgReceiver.showWelcomeMsg(context, uid);
                } catch (JSONException e) {

                }
                iLogin.onLoginSuccess(resultJson);
            }
        });
        asynDeal.execute();
	}

	/**
	 * The fields are joined in the order gameId, price, itemId, uid, account, which differs from
	 * the parameter order.
	 */
	private static String makeMolUid(String uid, String account,
			String gameId, String price, String itemId) {
		return gameId + "|" + price + "|" + itemId + "|" + uid + "|" + account;
	}
    
    /**
     * 获取广告统计参数回调函数
     * @param context
     * @param FB_id FB广告下载ID
     * @param Flyer AppsFlyer的key
     * @param iAdS
     */
    public static void parameterAdStatistic(Context context,String FB_id,String Flyer,IAdSts iAdS) {
        // Stores the listener and the Facebook id in static fields before either SDK is activated.
        iAdSts = iAdS;
		FB_ID = FB_id;

		Log.e("FB_id",FB_ID);

		//不要改
		AppEventsLogger.activateApp(context, FB_ID);
		AppEventsLogger.newLogger(context, FB_ID).logEvent("fb_mobile_activate_app");
		Log.d("newlogger:","fb_mobile_activate_app");

		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
		AppsFlyerLib.setCurrencyCode("USD");

        // This replaces the key set just above, so Flyer is the key in effect when sendTracking
        // runs.
        AppsFlyerLib.setAppsFlyerKey(Flyer);

        Log.d("APP_Secret","***");
        AppsFlyerLib.sendTracking(context);
		// Example: FB_id "fb1" and Flyer "afk" are returned to the listener as "fb1|afk".
		String adValue = FB_id+"|"+ Flyer;
		iAdSts.onAdSParam(adValue);
    }

	/**
	 * Looks up versionName for the static context's own package. If that lookup fails, the error
	 * is printed and "" is returned. Because context must already be set, Init or another entry
	 * point has to run before this.
	 */
	public static String getVersionName() {
		String version = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getApplicationInfo().packageName, 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return  version;
	}
}
