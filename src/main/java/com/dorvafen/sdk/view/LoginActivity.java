/*
 * Opens the login page given in the intent's "url" extra and receives the page's result through a
 * JavaScript object named "Dorvafen". A successful result is saved to the "info" preferences and
 * to MF_App_Info, then broadcast, and the activity closes.
 */
package com.dorvafen.sdk.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dorvafen.backend.MsgReceiver;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.util.MF_App_Info;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layout_id = getResources().getIdentifier("mf_login", "layout", getPackageName());
        super.onCreate(savedInstanceState);

        // The object is added before loadUrl so that the page can call it as soon as it loads.
        addJavascript(new JsObject(), "Dorvafen");
        loadUrl(getIntent().getStringExtra("url"));
    }

    private class JsObject extends BaseJsObject {
        /**
         * 登录页的结果：{"code", "errorMsg", "data": {"uid", "token", "account", "password"}}
         */
        @JavascriptInterface
        public void onLoginSuccess(String json) {
            // WebView calls this method on a background thread, not the UI thread. A missing key
            // makes JSONObject throw, so nothing is saved or broadcast and the page stays open.
            try {
                JSONObject js = new JSONObject(json);
                String code = js.getString("code");
                // On any code other than "0", only the raw JSON is logged and the page stays open.
                if (!code.equals("0")) {
                    Log.e("login failed", json);
                    return;
                }
                JSONObject data = js.getJSONObject("data");
                String uid = data.getString("uid");
                String token = data.getString("token");

                // commit() writes synchronously, so the saved values are in place before the
                // broadcast goes out.
                SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
                info.edit().putString("account", data.getString("account"))
                        .putString("password", data.getString("password"))
                        .putString("uid", uid)
                        .putString("token", token).commit();
                MF_App_Info.getInstance().setUid(uid);

                // For uid "777", token "tk" and an empty errorMsg, this builds
                // {"code":"0","uid":"777","token":"tk","erroeMsg":""}. optString gives "" when
                // errorMsg is missing.
                JSONObject jsonValue = new JSONObject();
                jsonValue.put("code", code);
                jsonValue.put("uid", uid);
                jsonValue.put("token", token);
                jsonValue.put("erroeMsg", js.optString("errorMsg"));
                // The broadcast key is the package name followed by "_LOGIN"; LoginTest shows it
                // reaching the login callback.
                MsgReceiver.sendBroadcast(context, Config.PACKAGE_NAME + "_LOGIN", jsonValue.toString());
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
