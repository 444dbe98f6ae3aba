/*
 * Read-only holder of station and code, with getters only.
 */
package com.elmelor.didi.data.mo;

import java.io.Serializable;

/**
 * Reply to a request for a verification code; code is set only on "success".
 */
public class MessageResult implements Serializable {
	private String station;
	private String code;

	public String getStation() {
		return station;
	}
	public String getCode() {
		return code;
	}
}
