package com.amazon.device.iap.model;

/**
 * Stand-in for the Amazon Appstore's answer to a purchase updates request.
 */
public final class PurchaseUpdatesResponse {
	private final RequestId requestId;

	public PurchaseUpdatesResponse(RequestId requestId) {
		this.requestId = requestId;
	}

	public RequestId getRequestId() {
		return requestId;
	}
}
