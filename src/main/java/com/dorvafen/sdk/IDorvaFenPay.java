/*
 * Receives the pay result as a JSON string.
 */
package com.dorvafen.sdk;

/**
 * 支付回调函数
 */
public interface IDorvaFenPay {
	public void onDorvafenPay(String json);
}
