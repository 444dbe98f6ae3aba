/*
 * Base for a queued network request, carrying the state that DataProcessor and DataProcTimer use
 * to run, time out and cancel it. Its number identifies it in every queue and cancel lookup, and
 * its type selects the branch in DataProcessor.process. startConnect marks the start of work and
 * sets a 60,000 ms lifetime. When bolNeedTimer is set, DataProcTimer calls stopConnect once that
 * lifetime has passed, which flags the handler as stopped and shuts down its HttpClient.
 */
package com.elmelor.netty.data.net;

import org.apache.http.client.HttpClient;

public abstract class DataHandler implements Runnable {
	private long survTime;
	private boolean bolNeedTimer;

	private boolean bolFirstTime;

	protected HttpClient hc;
	private long workStartTime;
	private boolean bolStopWork;
	private boolean bolWorked;
	private int DataHandlerNo;
	private CallbackListener listener;
	private int DataHandlerType;

	public static final int DataTypeImage = 1;
	public static final int DataTypeJson = 2;
	public static final int DataTypeByte = 3;
	public static final int DataTypeInSt = 4;

	private int linkTime = 0;

	public static final int MaxLinkTime = 4;

	public DataHandler(int dataHandlerNo, CallbackListener listener) {
		super();
		this.DataHandlerNo = dataHandlerNo;
		this.listener = listener;
	}


	public int getLinkTime() {
		return linkTime;
	}

	public void setLinkTime(int linkTime) {
		this.linkTime = linkTime;
	}

	public void addLinkTime() {
		this.linkTime += 1;
	}

	public boolean isBolNeedTimer() {
		return bolNeedTimer;
	}

	public void setBolNeedTimer(boolean bolNeedTimer) {
		this.bolNeedTimer = bolNeedTimer;
	}

	public boolean isBolFirstTime() {
		return bolFirstTime;
	}

	public void setBolFirstTime(boolean bolFirstTime) {
		this.bolFirstTime = bolFirstTime;
	}

	public boolean isBolWorked() {
		return bolWorked;
	}

	public void setBolWorked(boolean bolWorked) {
		this.bolWorked = bolWorked;
	}

	public boolean isBolStopWork() {
		return bolStopWork;
	}

	public void setBolStopWork(boolean bolStopWork) {
		this.bolStopWork = bolStopWork;
	}

	public HttpClient getHc() {
		return hc;
	}

	public void setHc(HttpClient hc) {
		this.hc = hc;
	}

	public long getWorkStartTime() {
		return workStartTime;
	}

	public void setWorkStartTime(long workStartTime) {
		this.workStartTime = workStartTime;
	}

	public long getSurvTime() {
		return survTime;
	}

	public void setSurvTime(long survTime) {
		this.survTime = survTime;
	}

	/**
	 * Writes the same field as setDataHandlerNo; DataProcessor.restartToProc uses it to give a
	 * re-queued handler a new number.
	 */
	public void setHandlerNo(int handlerNo) {
		this.DataHandlerNo = handlerNo;
	}

	public void setHandlerType(int type) {
		this.DataHandlerType = type;
	}

	public CallbackListener getCallbackListener() {
		return this.listener;
	}

	public void setDataHandlerNo(int dataHandlerNo) {
		this.DataHandlerNo = dataHandlerNo;
	}

	public int getDataHandlerNo() {
		return this.DataHandlerNo;
	}

	public int getHandlerType() {
		return this.DataHandlerType;
	}

	public boolean isHandlerImage() {
		return this.DataHandlerType == DataHandler.DataTypeImage;
	}


	/**
	 * The stop flag is set even when there is no client, and DataProcTimer relies on that flag to
	 * drop the handler from its list; nulling the client makes a second call skip the shutdown.
	 */
	public synchronized void stopConnect() {
		this.setBolStopWork(true);
		try {
			if (this.hc != null) {
				hc.getConnectionManager().closeExpiredConnections();
				hc.getConnectionManager().shutdown();
				this.hc = null;
			}
		} catch (Exception e) {e.printStackTrace();

		}
	}


	public synchronized void startConnect() {
		this.setBolStopWork(false);
		this.setWorkStartTime(System.currentTimeMillis());
		// DataProcessor.survTime is 60,000 ms, so with the timer enabled a handler started at time
		// t is stopped on the first timer pass after t + 60,000.
		this.setSurvTime(DataProcessor.survTime);
	}
}
