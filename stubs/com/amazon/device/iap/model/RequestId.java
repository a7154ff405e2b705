package com.amazon.device.iap.model;

import java.util.UUID;

/**
 * Stand-in for the Amazon Appstore's request id: a new unique id for each request.
 */
public final class RequestId {
	private final String id = UUID.randomUUID().toString();

	public String toString() {
		return id;
	}
}
