package com.dorvafen.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Stand-in for the SDK's backend server, on loopback: a new order id for each call, the pay
 * version it was started with, auto login against the accounts it was started with, and Google
 * and Amazon orders credited once each (code "0", then "-9" for the same order again).
 */
public final class BackendServer {
	/** The key that AmazonVerify signs its access md5 with. */
	private static final String AMAZON_SIGN_KEY = "YOUR_AMAZON_SIGN_KEY";

	/** Order ids credited so far. */
	public final Set<String> credited = ConcurrentHashMap.newKeySet();

	private final HttpServer server;
	private final AtomicLong lastOrderId = new AtomicLong(System.currentTimeMillis());
	private final Map<String, String> uids = new HashMap<String, String>();

	private interface Answer {
		Map<String, ?> answer(Map<String, String> form) throws Exception;
	}

	public BackendServer(int port, String payVersion, final Map<String, String> accounts) throws IOException {
		for (String account : accounts.keySet()) {
			uids.put(account, String.valueOf(10001 + uids.size()));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		answer("/orderid", form -> Map.of("orderId", String.valueOf(lastOrderId.incrementAndGet())));
		answer("/version", form -> Map.of("version", payVersion));
		answer("/autologin", form -> {
			String account = form.getOrDefault("account", "");
			if (!accounts.containsKey(account) || !accounts.get(account).equals(form.get("password"))) {
				return Map.of("code", "-1", "errorMsg", "wrong account or password");
			}
			return Map.of("code", "0", "data", Map.of("uid", uids.get(account), "token", UUID.randomUUID().toString()));
		});
		answer("/google", this::credit);
		answer("/amazon", form -> {
			String access = form.get("appid") + form.get("amazon_result") + form.get("account") + form.get("orderId")
					+ form.get("dealPrice") + form.get("productNum") + form.get("uid") + AMAZON_SIGN_KEY;
			byte[] md5 = MessageDigest.getInstance("MD5").digest(access.getBytes(StandardCharsets.UTF_8));
			if (!String.format("%032x", new BigInteger(1, md5)).equals(form.get("access"))) {
				return Map.of("code", "-2", "errorMsg", "access does not match");
			}
			return credit(form);
		});
		server.start();
	}

	private Map<String, String> credit(Map<String, String> form) {
		String orderId = form.getOrDefault("orderId", "");
		boolean first = credited.add(orderId);
		return Map.of("code", first ? "0" : "-9", "orderId", orderId, "errorMsg", first ? "" : "order already credited");
	}

	private void answer(String path, final Answer answer) {
		server.createContext(path, exchange -> {
			Map<String, String> form = new HashMap<String, String>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String field : body.split("&")) {
				String[] pair = field.split("=", 2);
				if (pair.length == 2) {
					form.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
				}
			}
			int status = 200;
			byte[] reply;
			try {
				reply = new JSONObject(answer.answer(form)).toString().getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				status = 500;
				reply = e.toString().getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(status, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		});
	}

	public void stop() {
		server.stop(0);
	}
}
