/*
 * Serializable read-only holder of id, user and pic; the fields are package-private, so
 * same-package code can assign them.
 */
package com.elmelor.didi.data.mo;

import java.io.Serializable;

public class WallListResult implements Serializable{
	String user;
	String pic;
	String id;

	public String getId() {
		return id;
	}
	public String getUser() {
		return user;
	}
	public String getPic() {
		return pic;
	}
}
