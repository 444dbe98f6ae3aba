package com.elmelor.netty.data.net;

/**
 * Routes image handlers and other handlers to separate processors.
 */
public class ThreadManager {

	AsyncProcessor async1;
	AsyncProcessor async2;

	public ThreadManager() {
		async2 = new AsyncProcessor(4);
		async1 = new AsyncProcessor(2);
	}

	public void netProcess(DataHandler job) {
		if (job.isHandlerImage()) {
			async2.enqueueJob(job);
		} else {
			async1.enqueueJob(job);
		}
	}

	/**
	 * The || short-circuits, so async2 is tried only when async1 does not cancel.
	 */
	public boolean workerCancelHandler(int num) {
		return (async1.asynCancelHandler(num)
				|| async2.asynCancelHandler(num));
	}

}
