/*
 * Read-only holder. num arrives as a string, so it must be parsed before sorting or summing.
 */
package com.elmelor.didi.data.mo;

import java.io.Serializable;

/**
 * One user in the ranking; num is the number of zans the user's items received.
 */
public class RankingListResult implements Serializable {
	private String name;
	private String num;
	private String touxiang;

	public String getName() {
		return name;
	}
	public String getNum() {
		return num;
	}
	public String getTouxiang() {
		return touxiang;
	}
}
