package com.amazon.device.iap.model;

/**
 * Stand-in for the Amazon Appstore's answer to a purchase.
 */
public final class PurchaseResponse {
	/**
	 * Only two statuses here, while the Appstore's enum also has INVALID_SKU, ALREADY_PURCHASED
	 * and NOT_SUPPORTED.
	 */
	public enum RequestStatus {
		SUCCESSFUL, FAILED
	}

	private final RequestId requestId;
	private final RequestStatus requestStatus;
	private final UserData userData;
	private final Receipt receipt;

	public PurchaseResponse(RequestId requestId, RequestStatus requestStatus, UserData userData, Receipt receipt) {
		this.requestId = requestId;
		this.requestStatus = requestStatus;
		this.userData = userData;
		this.receipt = receipt;
	}

	public RequestId getRequestId() {
		return requestId;
	}

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public UserData getUserData() {
		return userData;
	}

	public Receipt getReceipt() {
		return receipt;
	}
}
