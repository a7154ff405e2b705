/*
 * Holds the current order's fields in one eagerly created instance. Each field starts as "".
 */
package com.google.billing.utils;

/**
 * 当前订单的信息
 */
public class EntityValue {
	private static final EntityValue instance = new EntityValue();

	private String appid = "";
	private String account = "";
	private String productName = "";
	private String extInfo = "";
	private String orderId = "";
	private String dealPrice = "";
	private String productNum = "";

	public static EntityValue getInstance() {
		return instance;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	/**
	 * AmazonPayTest expects the pay result's orderId to match this value.
	 */
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getDealPrice() {
		return dealPrice;
	}

	public void setDealPrice(String dealPrice) {
		this.dealPrice = dealPrice;
	}

	public void setProductNum(String productNum) {
		this.productNum = productNum;
	}
}
