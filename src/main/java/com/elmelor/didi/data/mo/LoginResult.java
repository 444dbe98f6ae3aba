/*
 * Read-only holder. Unlike the other replies, its outcome field is loginstation, not station.
 */
package com.elmelor.didi.data.mo;

import java.io.Serializable;

/**
 * Reply to a login by name and password; id and md5 are set only on "success".
 */
public class LoginResult implements Serializable {
	private String loginstation;
	private String id;
	private String md5;

	public String getLoginstation() {
		return loginstation;
	}
	public String getId() {
		return id;
	}
	public String getMd5() {
		return md5;
	}
}
