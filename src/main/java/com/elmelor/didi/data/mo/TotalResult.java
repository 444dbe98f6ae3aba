/*
 * Read-only holder. Each count is a string, so it must be parsed before any arithmetic.
 */
package com.elmelor.didi.data.mo;

import java.io.Serializable;

/**
 * Item counts per category: s1 video, s2 music, s3 picture, s4 words.
 */
public class TotalResult implements Serializable {
	private String station;
	private String s1;
	private String s2;
	private String s3;
	private String s4;

	public String getStation() {
		return station;
	}
	public String getS1() {
		return s1;
	}
	public String getS2() {
		return s2;
	}
	public String getS3() {
		return s3;
	}
	public String getS4() {
		return s4;
	}
}
