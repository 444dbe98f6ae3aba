/*
 * Watchdog thread, started by the constructor, that keeps a list of active handlers and checks it
 * once per second. Each pass first stops any timer-enabled handler whose elapsed time exceeds its
 * survTime. It then removes every handler whose stop flag is set, so a handler stopped through
 * checkConnectQueue or any other route leaves the list on the next pass.
 */
package com.elmelor.netty.data.net;

import java.util.Vector;

public class DataProcTimer implements Runnable {
	private static final long waitTime = 1000;

	private Vector connectHandlerList = new Vector(1);

	public DataProcTimer() {
		new Thread(this).start();
	}

	public synchronized void addConnect(DataHandler addHandler) {
		int size = connectHandlerList.size();
		for (int i = 0; i < size; i++) {
			DataHandler adHandler = (DataHandler) connectHandlerList.elementAt(i);
			// A handler whose number is already listed is not added a second time.
			if (adHandler.getDataHandlerNo() == addHandler.getDataHandlerNo()) {
				return;
			}
		}

		connectHandlerList.addElement(addHandler);
	}

	public synchronized boolean checkConnectQueue(int dataHandlerNo) {
		boolean bol = false;
		int size = connectHandlerList.size();
		for (int i = 0; i < size; i++) {
			DataHandler cdHandler = (DataHandler) connectHandlerList.elementAt(i);
			if (cdHandler.getDataHandlerNo() == dataHandlerNo) {
				// Only stops the handler; run removes it from the list once it sees the stop flag.
				cdHandler.stopConnect();
				bol = true;
				break;
			}
		}
		return bol;
	}

	public static int checkScreenFlag(int width, int height) {
		return 0;
	}

	public void run() {
		while (true) {
			int size = connectHandlerList.size();
			for (int i = 0; i < size; i++) {
				DataHandler tempHandler = (DataHandler) connectHandlerList.elementAt(i);

				if (tempHandler.isBolNeedTimer()) {
					if (System.currentTimeMillis() - tempHandler.getWorkStartTime() > tempHandler
							.getSurvTime()) {
						tempHandler.stopConnect();
					}
				}
			}

			for (int i = 0; i < connectHandlerList.size(); i++) {
				DataHandler tempHandler = (DataHandler) connectHandlerList.elementAt(i);
				if (tempHandler.isBolStopWork()) {
					synchronized (this) {
						connectHandlerList.removeElementAt(i);
						// Steps back so the element that shifted into slot i is checked as well.
						i = i - 1;
					}
				}
			}
			try {
				Thread.sleep(waitTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

}
