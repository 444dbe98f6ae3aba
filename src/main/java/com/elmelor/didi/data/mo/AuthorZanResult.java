/*
 * Read-only holder of four reply fields: it has getters but no setters. Being Serializable, it can
 * be put in an Intent extra or a Bundle.
 */
package com.elmelor.didi.data.mo;

import java.io.Serializable;

/**
 * One row of a zan or report list. shijian is "yyyy-MM-dd HH:mm:ss".
 */
public class AuthorZanResult implements Serializable {
	private String touxiang;
	private String author;
	private String title;
	private String shijian;

	public String getTouxiang() {
		return touxiang;
	}
	public String getAuthor() {
		return author;
	}
	public String getTitle() {
		return title;
	}
	public String getShijian() {
		return shijian;
	}
}
