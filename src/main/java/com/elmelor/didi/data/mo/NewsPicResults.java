/*
 * Serializable read-only record pairing a pic with the news item named by newsid.
 */
package com.elmelor.didi.data.mo;

import java.io.Serializable;

public class NewsPicResults implements Serializable
{
	private String id;
	private String newsid;
	private String pic;

	public String getId() {
		return id;
	}
	public String getNewsId() {
		return newsid;
	}
	public String getPic() {
		return pic;
	}
}
