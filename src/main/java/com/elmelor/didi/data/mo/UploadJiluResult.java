/*
 * Serializable read-only result whose getters return station, loginstation and message; the values
 * are written into the fields directly, since there are no setters.
 */
package com.elmelor.didi.data.mo;

import java.io.Serializable;

public class UploadJiluResult implements Serializable {

	private String station;
	private String loginstation;
	private String md5;
	private String message;

	public String getStation() {
		return station;
	}

	public String getMessage() {
		return message;
	}

	public String getLoginstation() {
		return loginstation;
	}
}
