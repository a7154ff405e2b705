/*
 * Called once logout has cleared the saved account.
 */
package com.dorvafen.sdk;

/**
 * 登出回调函数
 */
public interface ILogout {
	public void onLogout();
}
