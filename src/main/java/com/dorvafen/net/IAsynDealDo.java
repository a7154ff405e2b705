/*
 * Receives the background result on the main thread after the task finishes.
 */
package com.dorvafen.net;

/**
 * 主线程处理后台任务的结果
 */
public interface IAsynDealDo {
	public void dealDo(Object result);
}
