/*
 * Read-only holder of station and message, with getters only.
 */
package com.elmelor.didi.data.mo;

import java.io.Serializable;

/**
 * Reply to a zan or a report.
 */
public class ZanResult implements Serializable {
	private String station;
	private String message;

	public String getStation() {
		return station;
	}
	public String getMessage() {
		return message;
	}
}
