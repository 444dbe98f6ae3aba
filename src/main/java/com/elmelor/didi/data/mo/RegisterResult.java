/*
 * Read-only holder of station, id and md5, with getters only.
 */
package com.elmelor.didi.data.mo;

import java.io.Serializable;

/**
 * Reply to a register by phone; id and md5 are set only on "success".
 */
public class RegisterResult implements Serializable {
	private String station;
	private String id;
	private String md5;

	public String getStation() {
		return station;
	}
	public String getId() {
		return id;
	}
	public String getMd5() {
		return md5;
	}
}
