/*
 * Hosts the payment web page and bridges it to native code. JsObject receives calls from the page:
 * dorvaFenPayTrigger relays a successful result to DorvaFen.mHandler, and onCallThreeParty hands a
 * provider name to the Google, Ali and Amazon pay classes. A PayOverReceiver, registered in
 * onCreate and removed in onDestroy, listens for the pay_over broadcast that other classes send
 * through sendOverBroadcast. When that broadcast arrives, it reloads the page at
 * BridgeCode.threepart_payover_url.
 */
package com.dorvafen.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.appsflyer.AppsFlyerLib;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.threepart.AliPay;
import com.dorvafen.threepart.AmazonPay;
import com.dorvafen.threepart.GooglePay;
import com.dorvafen.threepart.util.BridgeCode;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseWebActivity {

    public Resources resource;
    public String pkgName;
    /**
     * Action string that sendOverBroadcast sends and that both the receiver's filter and onReceive
     * match against.
     */
    public static String THREE_PART_PAY_OVER = "pay_over";

    private PayOverReceiver mPayOverReceiver;

    int verCode = -2;
    String triCode = "";

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        resource = this.getResources();
        pkgName = this.getPackageName();

        // layout_id is set before super.onCreate so the value is already in place when the base
        // class's onCreate runs; the layout is looked up by name in the app's own package.
        layout_id = resource.getIdentifier("mf_pay", "layout", pkgName);
        super.onCreate(savedInstanceState);

        // JsObject is registered under the name Dorvafen before the URL loads, so the page can
        // reach its annotated methods from the start.
        addJavascript(new JsObject(), "Dorvafen");
        url = getIntent().getStringExtra("url");
        loadUrl(url);

        registerBroadcastReceiver();
    }

    /**
     * description: 注册三方支付，支付完成广播接收器
     */
    private void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(THREE_PART_PAY_OVER);
        // 注册广播
        mPayOverReceiver = new PayOverReceiver();
        // Paired with the unregisterReceiver call in onDestroy; the receiver is created and
        // registered once per onCreate.
        this.registerReceiver(mPayOverReceiver, myIntentFilter);
    }

    /**
     * Sends the pay_over action through the given context; BillingBridgeActivity calls this when
     * consumption ends, so an open PayActivity reloads its finish page.
     */
    public static void sendOverBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(THREE_PART_PAY_OVER);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {

        unregisterReceiver(mPayOverReceiver);
        super.onDestroy();
    }

    /**
     * Takes a View so it can be wired as a click handler; it dismisses the progress dialog first
     * if it is showing, then closes the activity.
     */
    public void pay_close(View v) {
        if (mProgressBar.isShowing()) {
            mProgressBar.dismiss();
        }

        PayActivity.this.finish();

    }

    /**
     * Expects JSON with top-level code and errorMsg and a data object holding orderId; if any of
     * them is missing, the getters throw, the exception is printed and nothing is sent. Example:
     * {"code":"0","errorMsg":"none","data":{"orderId":"A1"}} becomes
     * {"code":"0","eeroMsg":"none","orderId":"A1"}, which is then tracked and posted. Any other
     * code is dropped without a callback.
     */
    public void dorvaFenPayTrigger(String json) {
        try {
            JSONObject js = new JSONObject(json);
            String code = js.getString("code");
            JSONObject jsobj = js.getJSONObject("data");

            String jsonOrderId = jsobj.getString("orderId");
            String jsonMsg = js.getString("errorMsg");
            JSONObject jsValue = new JSONObject();
            jsValue.put("code", code);
            jsValue.put("eeroMsg", jsonMsg);
            jsValue.put("orderId", jsonOrderId);

            // The deal price is read from the shared payMap and becomes the value of the AppsFlyer
            // purchase event.
            String price = BridgeCode.payMap.get("dealPrice");
            if (code.equals("0") || code == "0") {

                String strJsonValue = jsValue.toString();
                // 统计功能，支持用户付费
                AppsFlyerLib.sendTrackingWithEvent(context, "purchase", price);
                Log.e("price", price + ",");
                Message msg = new Message();
                msg.what = DorvaFen.DORVAFEN_PAY;
                msg.obj = strJsonValue;
                Log.d("onDorvafenPay json", strJsonValue + "");
                // The result reaches DorvaFen as a DORVAFEN_PAY message delivered 500 ms later, so
                // it is handled on the handler's thread rather than on the JavaScript bridge
                // thread.
                DorvaFen.mHandler.sendMessageDelayed(msg, 500);
                overridePendingTransition(resource.getIdentifier("push_left_in", "anim", pkgName), resource.getIdentifier("push_left_out", "anim", pkgName));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class JsObject extends BaseJsObject {
        @JavascriptInterface
        public void onDorvafenPay(String json) {
            dorvaFenPayTrigger(json);
        }

        @JavascriptInterface
        public void onCallThreeParty(String name) {
            Log.e("pay name", name + ",");
            GooglePay google = new GooglePay();
            google.onCallThreeParty(PayActivity.this, name);
            AliPay alipay = new AliPay();
            alipay.onCallThreeParty(PayActivity.this, name);
            AmazonPay amazonPay = new AmazonPay();
            amazonPay.onCallThreeParty(PayActivity.this, name);
        }
    }

    /**
     * 接三方支付完成的广播
     */
    private class PayOverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the pay_over action triggers the reload, which appends ?devicetype=0 to the
            // stored URL.
            if (action.equals(PayActivity.THREE_PART_PAY_OVER)) {
                loadUrl(BridgeCode.threepart_payover_url + "?devicetype=0");
            }
            Log.e("BridgeCode.threepart_payover_url", BridgeCode.threepart_payover_url);

        }
    }

}
