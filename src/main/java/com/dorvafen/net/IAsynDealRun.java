/*
 * Work whose return value AsynDeal passes on to IAsynDealDo.
 */
package com.dorvafen.net;

/**
 * 后台线程执行的任务
 */
public interface IAsynDealRun {
	public Object run();
}
