/*
 * Performs an HTTP POST on a worker thread and reports the response text through the callback
 * listener inherited from DataHandler. start launches run, which checks connectivity, calls post
 * to send the form fields "method" and "parameters", strips trailing commas from JSON arrays, and
 * then calls back only if the data processor has not cancelled this handler number. The
 * appException field is shared state: post sets it before throwing and run passes it to the
 * callback. post2 is a second POST path over HttpURLConnection that sends and captures a session
 * cookie. Static helpers encode a string to UTF-8 bytes by hand and decode bytes back, keeping
 * only the first line.
 */
package com.elmelor.netty.data.net;

import android.content.Context;

import com.elmelor.appexception.AppException;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.util.InternetConnection;
import com.elmelor.didi.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class RequestPostBee extends DataHandler {

	/**
	 * Set by the catch blocks of post and run and passed to the callback; a successful run does
	 * not reset it.
	 */
	private AppException appException;
	private String url;
	private String method;
	private String parameters;
	private DataProcessor dataProc;
	/**
	 * Holds the procQueueName argument and comes back as the callback's first argument, so the
	 * listener can tell which request answered.
	 */
	private String type;
	private Context context;
	private static final String ENCODE = "UTF-8";
	private final String TAG = "RequestPostBee";
	private boolean bolTimeout;
	/**
	 * 连接超时
	 */
	public static final int CONNECT_HTTP_TIMEOUT = 120 * 1000;
	/**
	 * socket超时
	 */
	public static final int CONNECT_SOCKET_TIMEOUT = 120 * 1000;
	/**
	 * RequestPostBee初始化入口
	 */
	public RequestPostBee(final Context context, final String url,
			final String method, final String parameters, final String procQueueName,
			boolean isNeedTimer, final DataProcessor dataProc,
			final int dataHandlerNo, final CallbackListener callbackListener) {
		// The base class keeps the handler number that run later uses to ask whether this request
		// was cancelled.
		super(dataHandlerNo, callbackListener);
		this.setBolNeedTimer(isNeedTimer);
		this.context = context;
		this.url = url;
		this.method = method;
		this.parameters = parameters;
		this.type = procQueueName;
		this.dataProc = dataProc;
	}

	public void start() {
		// The request runs on a new thread, so the callback fires on that thread, not on the
		// caller's.
		new Thread(this).start();
	}

	@Override
	public void run() {
		// Stays null when there is no connection, so the callback then receives a null result.
		String result = null;
		try {

			Log.e("LiAnPing","==========bee news run .....");
			if (InternetConnection.isConnectedToInternet(context)) {
				result = post(url, method, parameters);

				// 踢掉json数组结尾多余的逗号(,)
				if (result != null && !result.equals("")) {
					// Example: "[{\"a\":1},]" becomes "[{\"a\":1}]"; only the exact pair ",]" is
					// matched, so ", ]" is kept.
					result = result.replace(",]", "]");
				}
				Log.e("LiAnPing","====result news str:"+result);
			}
		} catch (Exception e) {
			// Any failure, including the AppException that post throws, is wrapped via
			// AppException.network before the callback.
			appException = AppException.network(e);
			result = null;
			System.out.println("checkNetWorkStatus is false");
		}
		// 只有请求未被取消时才回调结果
		if (dataProc.checkNoCancelQueue(super.getDataHandlerNo())) {
			super.getCallbackListener().callback(this.type, 0,
					result, appException);
		}

	}

	/**
	 * 请求详细json格式数据
	 * 
	 * @param parameters
	 * @return
	 * @throws AppException
	 */
	public String post(String url, String method, String parameters)
			throws AppException {
		// Returned as null when a NullPointerException is caught below.
		String result = null;
 
		Log.e("LiAnPing","==========bee news post .....");
		Log.e("LiAnPing","==========post .....00000000");
		// A new client is built per call, and its connection manager is shut down in the finally
		// block.
		HttpClient client =  new DefaultHttpClient();
		Log.e("LiAnPing","==========post .....11111111111");
 
		// 使用NameValuePair来保存要传递的Post参数
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		// 添加要传递的参数
		params.add(new BasicNameValuePair("method", method));
		// UrlEncodedFormEntity sends these two fields as method=...&parameters=..., encoded as
		// UTF-8.
		params.add(new BasicNameValuePair("parameters", parameters));
Log.e("LiAnPing","==========post .....222222");
		try {
			Log.e("LiAnPing","==========post .....3333333");
			HttpPost httpost = new HttpPost(url);
			// 添加请求参数到请求对象
			httpost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			Log.e("LiAnPing","==========post .....4444444");
			// 发送请求并等待响应
			HttpResponse response = client.execute(httpost);
			Log.e("LiAnPing","==========post .....55555");
			// The status code is only logged, and the body is read whatever the status is.
			Log.i(TAG, "resCode = " + response.getStatusLine().getStatusCode());
 
			// 读返回数据
			result = EntityUtils.toString(response.getEntity(), "utf-8");
			Log.i(TAG, "result = " + result);
		} catch (SocketTimeoutException ste) {
			// SocketTimeoutException extends InterruptedIOException, which extends IOException, so
			// these catch blocks must stay in this order.
			appException = AppException.socket(ste);
			throw appException;
		} catch (SecurityException se) {
			Log.e("RequestPost", "se:@" + se.getMessage());
			appException = AppException.http(se);
			throw appException;
		} catch (InterruptedIOException ie) {
			Log.e("RequestPost", "iioe:@" + ie.getMessage());
			appException = AppException.http(ie);
			throw appException;
		} catch (IOException e) {
			Log.e("RequestPost", "ioe:@" + e.getMessage());
			appException = AppException.io(e);
			throw appException;
		} catch (NullPointerException npe) {
			// The exception is logged and swallowed, so post returns null and leaves appException
			// unchanged.
			Log.e("RequestPost", "pne:@" + npe.getMessage());
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * post请求方式(other)
	 * 
	 * @param content
	 * @param url
	 * @return
	 */
	public Object post2(String content, String url) {

		InputStream is = null;
		OutputStream os = null;
		ByteArrayOutputStream baos = null;

		StringBuffer strBuf = null;

		try {

			Log.v("url", ":" + url);
			Log.i("req", ":@" + content);
			// A null content throws NullPointerException here, which the catch below swallows.
			byte[] postdata = content.getBytes("UTF-8");

			URL urlTemp = new URL(url);
			HttpURLConnection hc = (HttpURLConnection) urlTemp
					.openConnection();
			// These 60-second limits apply only to this path.
			hc.setConnectTimeout(60 * 1000);
			hc.setReadTimeout(60 * 1000);
			hc.setDoOutput(true);
			hc.setDoInput(true);

			hc.setRequestMethod("POST");

			// The length counts bytes, not chars: "é" counts as 2.
			hc.setRequestProperty("Content-Length", "" + postdata.length);
			hc.setRequestProperty("Connection", "Keep-Alive");
			// The session cookie is sent only when a non-blank id is stored.
			if (DataModel.getSessionId() != null
					&& !"".equals(DataModel.getSessionId().trim())) {
				hc.setRequestProperty("Cookie", "JSESSIONID="
						+ DataModel.getSessionId());
			}

			// Paired with stopConnect in the finally block, so it runs whether the exchange
			// succeeds or fails.
			startConnect();
			dataProc.getDataTimer().addConnect(this);
			os = hc.getOutputStream();
			if (postdata.length > 0) {
				os.write(postdata, 0, postdata.length);
			}

			os.flush();
			// Setting os to null keeps the finally block from closing the stream a second time.
			os.close();
			os = null;

			// getResponseCode sends the request and reads the response status.
			Log.e("code", "" + hc.getResponseCode());
			Log.e(TAG, "length:" + hc.getContentLength());
			// The server cookie is kept only when no session id exists yet, so a later Set-Cookie
			// never replaces it. Only its value is kept: "JSESSIONID=abc; Path=/" keeps "abc".
			if (DataModel.getSessionId() == null
					|| "".equals(DataModel.getSessionId().trim())) {
				String cookieVal = hc.getHeaderField("Set-Cookie");
				if (cookieVal != null) {
					cookieVal = cookieVal.split(";")[0];
					DataModel.setSessionId(cookieVal.substring(cookieVal.indexOf('=') + 1));
				}

			}
			Log.e("Cookie", "" + (DataModel.getSessionId() != null));
			strBuf = new StringBuffer();

			is = hc.getInputStream();

			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader br = new BufferedReader(isr);

			String line = null;
			// readLine drops line breaks, so "a\nb" is collected as "ab".
			while ((line = br.readLine()) != null) {
				strBuf.append(line);
			}
			is.close();

			if (strBuf.toString() == null || "".equals(strBuf.toString())) {

			} else {
				try {
					Log.e("msg", ":@" + strBuf.toString());
				} catch (Exception e) {

				}

			}

		} catch (SecurityException se) {
		} catch (InterruptedIOException ie) {
			// These exceptions are only printed, and stopConnect still runs in the finally block.
			System.out.println(ie.getMessage());
		} catch (IOException e) {
			System.out.println("ioe:" + e.getMessage());
		} catch (NullPointerException npe) {

		} finally {
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
				if (baos != null)
					baos.close();
				stopConnect();

			} catch (IOException e) {
				// Called here as well, so a failing close still reaches stopConnect.
				stopConnect();

			}

		}
		return null;
	}

	/**
	 * Null or empty input returns null rather than an empty array.
	 */
	public static byte[] convertUnicode2UTF8Byte(String s) {
		if (s != null && s.length() != 0) {
			int length = 0;
			int charCount = s.length();
			// Each char encodes to at most 3 bytes, and a surrogate pair of two chars to 4, so
			// charCount * 3 always fits. The array is trimmed to length afterwards.
			byte[] buffer = new byte[charCount * 3];
			for (int i = 0; i < charCount; i++) {
				char c = s.charAt(i);
				// Chars below 128 take one byte: 'A' (65) becomes 0x41.
				if ('\200' > c) {
					buffer[length++] = (byte) c;
					continue;
				}
				if ('\u0800' > c) {
					// Two bytes: 'é' (233) gives 192|3 = 0xC3 and 128|41 = 0xA9.
					buffer[length++] = (byte) (192 | c >> 6);
					buffer[length++] = (byte) (128 | c & 63);
				} else if (Character.isHighSurrogate(c) && i + 1 < charCount && Character.isLowSurrogate(s.charAt(i + 1))) {
					// A pair of surrogates is one character beyond U+FFFF: four bytes.
					int cp = Character.toCodePoint(c, s.charAt(++i));
					// Example: U+1F600 gives F0 9F 98 80.
					buffer[length++] = (byte) (240 | cp >> 18);
					buffer[length++] = (byte) (128 | (cp >> 12) & 63);
					buffer[length++] = (byte) (128 | (cp >> 6) & 63);
					buffer[length++] = (byte) (128 | cp & 63);
				} else {
					// Three bytes: U+4E2D gives E4 B8 AD. An unpaired surrogate also lands here
					// and is encoded as three bytes.
					buffer[length++] = (byte) (224 | c >> 12);
					buffer[length++] = (byte) (128 | (c & 4032) >> 6);
					buffer[length++] = (byte) (128 | c & 63);
				}
			}

			byte[] bytes = new byte[length];
			System.arraycopy(buffer, 0, bytes, 0, length);
			return bytes;
		} else {
			return null;
		}
	}

	/**
	 * Decodes the bytes as UTF-8 and returns only the text before the first newline.
	 */
	public static String convertByteArray2UTF8String(byte[] bytes) {

		String s = null;
		if (bytes == null) {
			s = null;
		} else {
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
					bytes, 0, bytes.length);
			InputStreamReader isreader = null;

			try {
				isreader = new InputStreamReader(bytearrayinputstream, "UTF-8");
			} catch (IOException ioexception) {

			} catch (Exception e) {
				isreader = new InputStreamReader(bytearrayinputstream);
			}
			StringBuffer stringbuffer = new StringBuffer();
			int i = -1;

			try {
				// 读到第一个换行为止，忽略回车
				while ((i = isreader.read()) != -1) {
					char c = (char) i;
					if (c == '\n') {
						break;
					}
					// Carriage returns are dropped anywhere, so "ab\r\ncd" gives "ab".
					if (c != '\r') {
						stringbuffer.append(c);
					}
				}
			} catch (IOException ioexception1) {

			} catch (Exception e) {

			}
			s = stringbuffer.toString();
			try {
				if (isreader != null) {
					isreader.close();
				}
				if (bytearrayinputstream != null) {
					bytearrayinputstream.close();
				}

			} catch (Exception ioexception2) {

			}

			// An empty result is told apart by why reading stopped: at a newline ("\n" gives "")
			// or at end of input (an empty array or "\r" gives null).
			if (s.length() == 0) {
				if (i == -1) {
					s = null;
				} else {
					s = "";
				}
			}
		}

		return s;
	}

	private byte[] addCapacity(byte[] rece) {
		// Returns a copy that is 1024 bytes longer and holds the old contents at the front.
		byte[] temp = new byte[rece.length + 1024];
		System.arraycopy(rece, 0, temp, 0, rece.length);
		return temp;
	}

}
