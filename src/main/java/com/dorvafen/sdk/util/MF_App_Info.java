/*
 * Holds the logged-in user's data in one process-wide instance that is created eagerly.
 */
package com.dorvafen.sdk.util;

public class MF_App_Info {
	private static final MF_App_Info instance = new MF_App_Info();

	/**
	 * Every field starts as "" rather than null; LoginActivity sets uid after a successful login.
	 */
	private String uid = "";
	private String mfBalance = "";
	private String callUid = "";
	private String callToken = "";
	private String callAppid = "";

	public static MF_App_Info getInstance() {
		return instance;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMfBalance() {
		return mfBalance;
	}

	public void setMfBalance(String mfBalance) {
		this.mfBalance = mfBalance;
	}

	public String getCallUid() {
		return callUid;
	}

	public String getCallToken() {
		return callToken;
	}

	public String getCallAppid() {
		return callAppid;
	}
}
