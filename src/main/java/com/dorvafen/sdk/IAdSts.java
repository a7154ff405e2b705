/*
 * Receives the ad statistic parameters as one string.
 */
package com.dorvafen.sdk;

/**
 * 广告统计参数回调函数
 */
public interface IAdSts {
	public void onAdSParam(String param);
}
