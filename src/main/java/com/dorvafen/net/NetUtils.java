/*
 * Makes HTTP GET and form-encoded POST requests and returns the response body as a UTF-8 string.
 * httpGet and httpPost return an empty string when a request fails, while GoogleHttpPost throws so
 * its caller can retry. All of them send the request through `request`, which sends a POST when it
 * is given a form body and a GET when it is not.
 */
package com.dorvafen.net;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class NetUtils {
	private static final String TAG = "NetUtils";
	/**
	 * Both the connect and the read timeout are 10000 ms, so one request can wait up to about 20
	 * s.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * GET 请求，失败时返回空字符串
	 */
	public static String httpGet(String url) {
		try {
			return request(url, null);
		} catch (IOException e) {
			Log.e(TAG, "httpGet " + url + ": " + e);
			return "";
		}
	}

	/**
	 * 表单 POST 请求，失败时返回空字符串
	 */
	public static String httpPost(String url, List<NameValuePair> params) {
		try {
			return GoogleHttpPost(url, params);
		} catch (IOException e) {
			Log.e(TAG, "httpPost " + url + ": " + e);
			return "";
		}
	}

	/**
	 * 表单 POST 请求，失败时抛出异常，由调用者重试
	 */
	public static String GoogleHttpPost(String url, List<NameValuePair> params) throws IOException {
		// Joins the pairs as name=value with '&', URL-encoding each side; for (a, "x y") and (b,
		// "1&2") the body is "a=x+y&b=1%262". An empty list gives an empty body, which is still
		// sent as a POST.
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		return request(url, form.toString());
	}

	private static String request(String url, String form) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		try {
			// A null form keeps the default GET; setDoOutput(true) turns the request into a POST.
			if (form != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = con.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// HttpURLConnection throws IOException here for an error status such as 404, so those
			// responses are failures too.
			InputStream in = con.getInputStream();
			String body = new String(in.readAllBytes(), "UTF-8");
			in.close();
			return body;
		} finally {
			// Runs whether the request succeeds or throws, so the connection is released on both
			// paths.
			con.disconnect();
		}
	}
}
