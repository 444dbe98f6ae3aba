/*
 * Returns the external storage root path as a string when storage is mounted, and an empty string
 * otherwise.
 */
package com.elmelor.didi.vitamio;

import android.os.Environment;

public class VitamioUtil {
	
	private static final String TAG = "VitamioUtil";
	public static String getSDPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		return sdCardExist ? Environment.getExternalStorageDirectory()
				.toString() : ""; // 获取根目录
	}

}
