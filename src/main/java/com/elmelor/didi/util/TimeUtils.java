/*
 * Formats a number of seconds as minutes and seconds, each part padded to two digits by
 * StringUtil.
 */
package com.elmelor.didi.util;

/**
 * Time formatting.
 */
public class TimeUtils {

	/** Seconds as "mm:ss", e.g. 75 gives "01:15". */
	public static String convertSecondToMinute2(int seconds) {
		return StringUtil.twoDigitAppendFirstFormat(seconds / 60) + ":"
				+ StringUtil.twoDigitAppendFirstFormat(seconds % 60);
	}
}
