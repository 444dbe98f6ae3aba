/*
 * Read-only row of a news list. All five values are strings, pinglunnum and isClicked included, so
 * isClicked is compared with "true" rather than read as a boolean.
 */
package com.elmelor.didi.data.mo;

import java.io.Serializable;

/**
 * One row of NewsListAdapter. isClicked is "true" once the row has been read.
 */
public class BeesNewApp implements Serializable {
	private String apptitle;
	private String pic;
	private String pinglunnum;
	private String content;
	private String isClicked;

	public String getApptitle() {
		return apptitle;
	}
	public String getPic() {
		return pic;
	}
	public String getPinglunnum() {
		return pinglunnum;
	}
	public String getContent() {
		return content;
	}
	public String getIsClicked() {
		return isClicked;
	}
}
