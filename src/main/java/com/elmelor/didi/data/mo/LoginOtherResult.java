/*
 * Read-only holder. station is a string, so success is checked by comparing strings, and message
 * carries the server's text whatever the outcome.
 */
package com.elmelor.didi.data.mo;

import java.io.Serializable;

/**
 * Reply to a third-party sign-in, a bind or a bound register; id and md5 are set only on
 * "success".
 */
public class LoginOtherResult implements Serializable {
	private String station;
	private String id;
	private String md5;
	private String message;

	public String getStation() {
		return station;
	}
	public String getId() {
		return id;
	}
	public String getMd5() {
		return md5;
	}
	public String getMessage() {
		return message;
	}
}
