package com.elmelor.netty.data.net;

/**
 * Routes image handlers and other handlers to separate processors.
 */
public class ThreadManager {

	AsyncProcessor asyncData;
	AsyncProcessor asyncImage;

	public ThreadManager() {
		asyncImage = new AsyncProcessor(4);
		asyncData = new AsyncProcessor(2);
	}

	public void netProcess(DataHandler job) {
		if (job.isHandlerImage()) {
			asyncImage.enqueueJob(job);
		} else {
			asyncData.enqueueJob(job);
		}
	}

	/**
	 * The || short-circuits, so asyncImage is tried only when asyncData does not cancel.
	 */
	public boolean workerCancelHandler(int num) {
		return (asyncData.asynCancelHandler(num)
				|| asyncImage.asynCancelHandler(num));
	}

}
