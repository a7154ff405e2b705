/*
 * Receives the login result as a JSON string.
 */
package com.dorvafen.sdk;

/**
 * 登录回调函数
 */
public interface ILogin {
	public void onLoginSuccess(String json);
}
