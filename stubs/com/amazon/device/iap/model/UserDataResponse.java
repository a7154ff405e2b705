package com.amazon.device.iap.model;

/**
 * Stand-in for the Amazon Appstore's answer to a user data request.
 */
public final class UserDataResponse {
	private final RequestId requestId;

	public UserDataResponse(RequestId requestId) {
		this.requestId = requestId;
	}

	public RequestId getRequestId() {
		return requestId;
	}
}
