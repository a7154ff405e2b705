package com.amazon.device.iap.model;

/**
 * Stand-in for the Amazon Appstore's answer to a product data request.
 */
public final class ProductDataResponse {
	private final RequestId requestId;

	public ProductDataResponse(RequestId requestId) {
		this.requestId = requestId;
	}

	public RequestId getRequestId() {
		return requestId;
	}
}
