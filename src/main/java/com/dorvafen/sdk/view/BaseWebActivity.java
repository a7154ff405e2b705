/*
 * Base activity for the SDK's web pages. It inflates the subclass's layout, finds the WebView with
 * id "webview", turns on JavaScript, and shows a progress dialog from loadUrl until the page
 * finishes loading.
 */
package com.dorvafen.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页界面的基类：子类在 super.onCreate 之前设置 layout_id，布局中的 WebView 的 id 为 webview
 */
public class BaseWebActivity extends Activity {
    protected int layout_id;
    /**
     * Kept so that inner classes of subclasses, such as LoginActivity's JsObject, have a Context.
     */
    protected Context context;
    protected ProgressDialog mProgressBar;
    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The layout has to be set before findViewById; if it has no view with id "webview",
        // findViewById returns null and the next call throws.
        setContentView(layout_id);

        mProgressBar = new ProgressDialog(this);
        mWebView = findViewById(getResources().getIdentifier("webview", "id", getPackageName()));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // 页面加载完成，关闭进度框
                if (mProgressBar.isShowing()) {
                    mProgressBar.dismiss();
                }
            }
        });
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascript(Object object, String name) {
        // Works only after onCreate, since mWebView is null before then.
        mWebView.addJavascriptInterface(object, name);
    }

    public void loadUrl(String url) {
        // onPageFinished dismisses this dialog, so each load shows it until the page is done.
        mProgressBar.show();
        mWebView.loadUrl(url);
    }
}
