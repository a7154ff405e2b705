/*
 * Runs an IAsynDealRun off the main thread and passes its return value to an IAsynDealDo on the
 * main thread, using AsyncTask.
 */
package com.dorvafen.net;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 在后台线程执行 run()，结果交给主线程的 dealDo()
 */
public class AsynDeal extends AsyncTask<Void, Void, Object> {
	private final IAsynDealRun asynDealRun;
	private final IAsynDealDo asynDealDo;

	/**
	 * The context is not stored; each instance runs once, as AsyncTask allows.
	 */
	public AsynDeal(Context context, IAsynDealRun asynDealRun, IAsynDealDo asynDealDo) {
		this.asynDealRun = asynDealRun;
		this.asynDealDo = asynDealDo;
	}

	@Override
	protected Object doInBackground(Void... params) {
		return asynDealRun.run();
	}

	@Override
	protected void onPostExecute(Object result) {
		asynDealDo.dealDo(result);
	}
}
