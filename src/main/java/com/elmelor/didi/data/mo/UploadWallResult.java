/*
 * Read-only holder of station, pic and message, with getters and no setters.
 */
package com.elmelor.didi.data.mo;

import java.io.Serializable;

/**
 * Reply to a wallpaper or avatar upload; pic is the URL of the stored picture.
 */
public class UploadWallResult implements Serializable {
	private String station;
	private String pic;
	private String message;

	public String getStation() {
		return station;
	}
	public String getPic() {
		return pic;
	}
	public String getMessage() {
		return message;
	}
}
