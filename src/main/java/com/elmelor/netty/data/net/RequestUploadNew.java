/*
 * Sends one multipart/form-data POST on the thread that runs it and hands the response text to the
 * callback listener. run() checks connectivity, calls post() and passes the result, or null
 * together with the recorded AppException, to callback under the name given as procQueueName. It
 * does this only while the DataProcessor still lists this handler number as not cancelled. post()
 * writes every params entry as a text part, every files entry (field name to local path) as a file
 * part, then the closing delimiter, and reads the whole answer as UTF-8.
 */
package com.elmelor.netty.data.net;

import android.content.Context;

import com.elmelor.appexception.AppException;
import com.elmelor.didi.util.FileUtil;
import com.elmelor.didi.util.InternetConnection;
import com.elmelor.didi.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

/**
 * Runs one multipart/form-data POST on its own thread: every entry of params as a form field and
 * every entry of files (field name to local file path) as a file part. The result goes to the
 * callback listener under procQueueName, as RequestPostBee does.
 */
public class RequestUploadNew extends DataHandler {

	private static final String TAG = "RequestUploadNew";
	/**
	 * Each part starts with "--" plus this value and the body ends with "--" plus it plus "--", so
	 * it must match the boundary declared in the Content-Type header.
	 */
	private static final String BOUNDARY = "----didiFormBoundary7MA4YWxkTrZu0gW";
	private static final String LINE_END = "\r\n";

	/**
	 * Set by post() before it throws and replaced in run() when an exception reaches it; passed to
	 * the callback along with the result.
	 */
	private AppException appException;
	private String url;
	private Map<String, String> params;
	private Map<String, String> files;
	private DataProcessor dataProc;
	private String type;
	private Context context;

	public RequestUploadNew(final Context context, final String url,
			final Map<String, String> params, final Map<String, String> files,
			final String procQueueName, boolean isNeedTimer,
			final DataProcessor dataProc, final int dataHandlerNo,
			final CallbackListener callbackListener) {
		super(dataHandlerNo, callbackListener);
		this.setBolNeedTimer(isNeedTimer);
		this.context = context;
		this.url = url;
		this.params = params;
		this.files = files;
		this.type = procQueueName;
		this.dataProc = dataProc;
	}

	@Override
	public void run() {
		String result = null;
		try {
			// When offline, no request is sent and the callback gets a null result.
			if (InternetConnection.isConnectedToInternet(context)) {
				result = post();
				if (result != null && !result.equals("")) {
					// A comma right before a closing bracket is dropped, so "[a,]" reaches the
					// callback as "[a]".
					result = result.replace(",]", "]");
				}
				Log.e(TAG, "====result upload str:" + result);
			}
		} catch (Exception e) {
			// An exception from post() lands here as well, so the callback still runs, with a null
			// result and this exception.
			appException = AppException.network(e);
			result = null;
		}
		// 只有请求未被取消时才回调结果
		if (dataProc.checkNoCancelQueue(super.getDataHandlerNo())) {
			super.getCallbackListener().callback(this.type, 0, result, appException);
		}
	}

	private String post() throws AppException {
		HttpURLConnection hc = null;
		try {
			hc = (HttpURLConnection) new URL(url).openConnection();
			hc.setConnectTimeout(RequestPostBee.CONNECT_HTTP_TIMEOUT);
			hc.setReadTimeout(RequestPostBee.CONNECT_SOCKET_TIMEOUT);
			hc.setDoOutput(true);
			hc.setDoInput(true);
			hc.setUseCaches(false);
			hc.setRequestMethod("POST");
			hc.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			DataOutputStream out = new DataOutputStream(hc.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Every text part is written as UTF-8 with its own charset header; names and
					// values go in unescaped, so a quote in a key would end the name early.
					out.write(("--" + BOUNDARY + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
							+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
							+ entry.getValue() + LINE_END).getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (Map.Entry<String, String> entry : files.entrySet()) {
					File file = new File(entry.getValue());
					// The part names the field by the map key and the file by its last path
					// segment only; the raw bytes follow as application/octet-stream and a line
					// end closes the part.
					out.write(("--" + BOUNDARY + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"; filename=\"" + file.getName() + "\"" + LINE_END
							+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
					out.write(FileUtil.getBytesFromIS(new FileInputStream(file)));
					out.write(LINE_END.getBytes("UTF-8"));
				}
			}
			out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			// Reading the response code sends the body and waits for the status; for an error
			// status HttpURLConnection throws an IOException from getInputStream, which ends as
			// AppException.io.
			Log.i(TAG, "resCode = " + hc.getResponseCode());
			return new String(FileUtil.getBytesFromIS(hc.getInputStream()), "UTF-8");
		} catch (SocketTimeoutException ste) {
			appException = AppException.socket(ste);
			throw appException;
		} catch (InterruptedIOException ie) {
			appException = AppException.http(ie);
			throw appException;
		} catch (IOException e) {
			Log.e(TAG, "ioe:@" + e.getMessage());
			appException = AppException.io(e);
			throw appException;
		} finally {
			// Runs on success and on every failure path, after the body has been read or the error
			// stored.
			if (hc != null) {
				hc.disconnect();
			}
		}
	}
}
