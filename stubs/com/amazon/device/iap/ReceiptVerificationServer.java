package com.amazon.device.iap;

import com.amazon.device.iap.model.Receipt;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Amazon Appstore's receipt verification service, on loopback: for
 * .../developer/{secret}/user/{userId}/receiptId/{receiptId} it answers 496 for a wrong developer
 * secret, 200 with the receipt for a receipt id that PurchasingService issued, and 400 for any other.
 */
public final class ReceiptVerificationServer {
	private final HttpServer server;

	public ReceiptVerificationServer(final String developerSecret) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String[] path = exchange.getRequestURI().getPath().split("/");
			Receipt receipt = PurchasingService.issued.get(path[path.length - 1]);
			int code = !path[path.length - 5].equals(developerSecret) ? 496 : receipt == null ? 400 : 200;
			byte[] body = (code == 200 ? receipt.toJSON().toString() : "").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
	}

	/** The address to give the SDK in place of the Appstore's. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/version/1.0/verifyReceiptId";
	}

	public void stop() {
		server.stop(0);
	}
}
