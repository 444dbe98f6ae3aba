/*
 * Read-only holder of station and message, both strings, with getters only.
 */
package com.elmelor.didi.data.mo;

import java.io.Serializable;

/**
 * Reply to an upload of a new item.
 */
public class ContributeResult implements Serializable {
	private String station;
	private String message;

	public String getStation() {
		return station;
	}
	public String getMessage() {
		return message;
	}
}
