package com.google.billing.utils;

/**
 * 当前订单的信息
 */
public class EntityValue {
	private static final EntityValue instance = new EntityValue();

	private String appid = "";
	private String accout = "";
	private String producName = "";
	private String extInfo = "";
	private String ordederId = "";
	private String dealPrce = "";
	private String productNum = "";

	public static EntityValue getInstace() {
		return instance;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAccout() {
		return accout;
	}

	public void setAccout(String accout) {
		this.accout = accout;
	}

	public String getProducName() {
		return producName;
	}

	public void setProducName(String producName) {
		this.producName = producName;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public String getOrdederId() {
		return ordederId;
	}

	public void setOrdederId(String ordederId) {
		this.ordederId = ordederId;
	}

	public String getDealPrce() {
		return dealPrce;
	}

	public void setDealPrce(String dealPrce) {
		this.dealPrce = dealPrce;
	}

	public void setProductNum(String productNum) {
		this.productNum = productNum;
	}
}
