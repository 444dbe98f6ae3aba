/*
 * Process-wide singleton that runs network requests one at a time: the static initialiser builds
 * it, and its constructor starts a dispatcher thread. Field initialisers also create a
 * ThreadManager and a DataProcTimer. reqBeecData and reqUploadNew number a new handler, append it
 * to requestQueue and wake the dispatcher, which passes the head to threadMan.netProcess and only
 * afterwards removes it. A cancel records the number in cancelQueue, then tries the pending queue,
 * the ThreadManager and the timer in turn. The image and map queues group numbers so that a whole
 * group can be cancelled at once.
 */
package com.elmelor.netty.data.net;

import android.content.Context;

import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.util.Log;

import java.util.Map;
import java.util.Vector;

public class DataProcessor implements Runnable {
	/**
	 * Lifetime in milliseconds that startConnect gives each handler: 1000 * 60 = 60,000 ms.
	 */
	public static final int survTime = 1000 * 60;
	public static final int CONNECT_SOCKET_TIMEOUT = 1000 * 120;
	public static final int CONNECT_HTTP_TIMEOUT = 1000 * 120;

	private static DataProcessor instance;

	static {
		instance = new DataProcessor();
	}

	private boolean isStop = false;

	private Vector requestQueue = new Vector();

	private Vector cancelQueue = new Vector();
	private Vector imageQueue = new Vector();

	private Vector mapQueue = new Vector();

	private Thread thread;

	/**
	 * Last number handed out; it is 0 before any request, so the first request gets 1.
	 */
	private int dataHandlerNo = 0;

	private ThreadManager threadMan = new ThreadManager();

	private DataProcTimer dataTimer = new DataProcTimer();

	public static DataProcessor getInstance() {
		return instance;
	}

	public DataProcTimer getDataTimer() {
		return dataTimer;
	}

	private DataProcessor() {
		this.thread = new Thread(this);
		thread.start();
	}

	public void setStop() {
		this.isStop = true;

	}

	public void run() {

		while (!this.isStop) {

			while (requestQueue.size() == 0) {
				try {
					// Checked again under the lock startToProc notifies with, so a request added
					// since the check above is not missed.
					synchronized (this) {
						if (requestQueue.size() == 0) {
							wait();
						}
					}

				} catch (InterruptedException ex) {
					System.out.println("error in  -run");

				}
				if (this.isStop) {
					break;
				}
			}

			if (this.isStop) {
				return;
			}

			DataHandler mHandler = null;
			if (this.requestQueue.size() > 0) {

				// The head stays in the queue while it is processed and is removed only
				// afterwards, unless a cancel took it out meanwhile.
				mHandler = (DataHandler) this.requestQueue.elementAt(0);
				
				process(mHandler);
			}

			synchronized (this) {
				// removeElement does nothing if cancelHandler already took the head out, or if
				// mHandler stayed null.
				this.requestQueue.removeElement(mHandler);
			}
		}

	}

	private synchronized void startToProc(DataHandler requestHandler) {
		requestQueue.addElement(requestHandler);
		this.notify();
	}

	public int reqBeecData(Context context,String uri, String method, String parameters, String type, CallbackListener listener) {
		Log.e("DevTrace", "==========reqBeecData .....");
		// Each request gets the next number, so the third request made returns 3; callers pass
		// this number to cancelHandler.
		this.dataHandlerNo += 1;
		DataHandler jsonHandler = new RequestPostBee(context, uri, method, parameters, type,
				false, this, this.dataHandlerNo, listener);

		jsonHandler.setHandlerType(DataHandler.DataTypeJson);

		startToProc(jsonHandler);
		DataModel.setRequestID(this.dataHandlerNo);

		return this.dataHandlerNo;
	}
	
	public int reqUploadNew(Context context,String uri, Map<String, String> params, Map<String, String> files, String type, CallbackListener listener) {
		Log.e("DevTrace", "==========reqBeecData .....");
		this.dataHandlerNo += 1;
		DataHandler jsonHandler = new RequestUploadNew(context, uri, params, files, type,
				false, this, this.dataHandlerNo, listener);

		jsonHandler.setHandlerType(DataHandler.DataTypeJson);

		startToProc(jsonHandler);
		DataModel.setRequestID(this.dataHandlerNo);

		return this.dataHandlerNo;
	}

	public void restartToProc(DataHandler requestHandler) {
		// With a fresh number, a cancel recorded in cancelQueue under the old number no longer
		// matches this handler.
		this.dataHandlerNo += 1;
		requestHandler.setHandlerNo(this.dataHandlerNo);

		startToProc(requestHandler);
	}

	public synchronized void addImageQueue(int handlerNo) {
		// Numbers are stored as strings and parsed back in clearImageQueue.
		imageQueue.addElement("" + handlerNo);
	}

	public synchronized void addMapQueue(int handlerNo) {
		mapQueue.addElement("" + handlerNo);
	}

	/**
	 * Cancels every recorded number, then empties the group whether or not each cancel found its
	 * handler.
	 */
	public synchronized void clearImageQueue() {
		for (int i = 0; i < imageQueue.size(); i++) {
			this.cancelHandler(Integer.parseInt("" + imageQueue.elementAt(i)));
		}
		imageQueue.removeAllElements();
	}

	public synchronized void clearMapQueue() {
		for (int i = 0; i < mapQueue.size(); i++) {
			this.cancelHandler(Integer.parseInt("" + mapQueue.elementAt(i)));
		}
		mapQueue.removeAllElements();
	}

	public synchronized boolean cancelHandler(int cancelHandlerNo) {
		// Recorded before any lookup, so checkNoCancelQueue reports the number as cancelled even
		// when no stage finds the handler.
		cancelQueue.addElement("" + cancelHandlerNo);
		boolean bol = false;

		// The stages run in order: still pending in requestQueue, then ThreadManager, then the
		// timer's active list; the first stage that finds the number ends the search.
		bol = this.checkQueue(cancelHandlerNo);

		if (!bol) {
			bol = this.checkThreadProc(cancelHandlerNo);

			if (!bol) {
				bol = this.checkConnectQueue(cancelHandlerNo);
			}

		}

		return bol;
	}

	/**
	 * Returns false once per recorded cancel: after cancelHandler(7), checkNoCancelQueue(7)
	 * returns false and removes "7", and a second call returns true.
	 */
	public synchronized boolean checkNoCancelQueue(int dataHandlerNo) {

		if (cancelQueue.size() > 0) {
			for (int i = 0; i < cancelQueue.size(); i++) {
				if (cancelQueue.elementAt(i).equals("" + dataHandlerNo)) {
					cancelQueue.removeElementAt(i);
					return false;
				}
			}
		}

		// This point is reached only when no entry matched; once the list holds more than 50
		// numbers, all of them are dropped.
		if (cancelQueue.size() > 50) {
			cancelQueue.removeAllElements();
		}

		return true;
	}

	private boolean checkConnectQueue(int dataHandlerNo) {
		return dataTimer.checkConnectQueue(dataHandlerNo);
	}

	private boolean checkThreadProc(int dataHandlerNo) {
		return threadMan.workerCancelHandler(dataHandlerNo);
	}

	/**
	 * Shares the monitor used by startToProc and by the dispatcher's removal, so no add or removal
	 * interleaves with the scan.
	 */
	private synchronized boolean checkQueue(int dataHandlerNo) {
		boolean bol = false;
		for (int i = 0; i < requestQueue.size(); i++) {
			DataHandler mHandler = (DataHandler) requestQueue.elementAt(i);
			if (mHandler.getDataHandlerNo() == dataHandlerNo) {
				requestQueue.removeElementAt(i);
				bol = true;
				break;
			}
		}

		return bol;
	}

	private void process(DataHandler handler) {

		// Types 1 to 4 all go to threadMan.netProcess; any other type, including an unset 0, is
		// removed from the queue without running.
		switch (handler.getHandlerType()) {
		case DataHandler.DataTypeImage:
			threadMan.netProcess(handler);
			break;
		case DataHandler.DataTypeJson:
			threadMan.netProcess(handler);
			break;
		case DataHandler.DataTypeByte:
			threadMan.netProcess(handler);
			break;
		case DataHandler.DataTypeInSt:
			threadMan.netProcess(handler);
			break;
		default:
			break;
		}

	}
}
