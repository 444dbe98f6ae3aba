/*
 * Static entry points that forward a post or an upload to the DataProcessor singleton, using the
 * request URL from Const. Any exception raised while enqueuing is printed and swallowed. The
 * request number returned by DataProcessor is not passed back to the caller.
 */
package com.elmelor.netty.data.net;

import android.content.Context;

import com.elmelor.didi.util.Log;

import java.util.Map;

public class HttpProcessor {
	private static final String TAG = "HttpConnectionManager";
	private static final String ENCODE = "UTF-8";

	public static void requestPost3(Context context, String method, String parameters, String type, CallbackListener listener) {
		Log.e("DevTrace", "==========requestPost3 .....");

		try {
			DataProcessor.getInstance().reqBeecData(context, Const.getRequestServerUrl(), method, parameters, type, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void requestPostUpload(Context context, Map<String, String> params, Map<String, String> files, String type, CallbackListener listener) {
		Log.e("DevTrace", "==========requestPostUpload .....");

		try {
			DataProcessor.getInstance().reqUploadNew(context, Const.getRequestServerUrl(), params, files, type, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
