/*
 * Read-only holder of the single station field.
 */
package com.elmelor.didi.data.mo;

import java.io.Serializable;

/**
 * Reply to setting the user's wallpaper.
 */
public class SetMorenWallResult implements Serializable {
	private String station;

	public String getStation() {
		return station;
	}
}
