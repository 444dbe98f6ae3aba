/*
 * Wraps a request failure in one of four kinds and later turns the kind into a short toast.
 * Callers build one through the static factories, because the constructor is private, and call
 * makeToast on the UI side.
 */
package com.elmelor.appexception;

import android.content.Context;
import android.widget.Toast;

/**
 * A failed request, tagged with its kind so the screen can show a fitting message.
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	private static final int TYPE_NETWORK = 1;
	private static final int TYPE_SOCKET = 2;
	private static final int TYPE_HTTP = 3;
	private static final int TYPE_IO = 4;

	/**
	 * Set once by the constructor to one of the TYPE_ constants, and it is the only thing
	 * makeToast reads.
	 */
	private final int type;

	private AppException(int type, Exception cause) {
		super(cause);
		this.type = type;
	}

	/**
	 * An AppException already raised by the request keeps its own kind.
	 */
	public static AppException network(Exception e) {
		// Because of this check, wrapping a socket, HTTP or IO failure a second time never turns
		// it into a network one.
		if (e instanceof AppException)
			return (AppException) e;
		return new AppException(TYPE_NETWORK, e);
	}

	public static AppException socket(Exception e) {
		return new AppException(TYPE_SOCKET, e);
	}

	public static AppException http(Exception e) {
		return new AppException(TYPE_HTTP, e);
	}

	public static AppException io(Exception e) {
		return new AppException(TYPE_IO, e);
	}

	/**
	 * Shows the message for this kind of failure.
	 */
	public void makeToast(Context context) {
		String msg;
		switch (type) {
		case TYPE_SOCKET:
			msg = "连接服务器超时，请稍后重试！";
			break;
		case TYPE_HTTP:
			msg = "请求被中断，请稍后重试！";
			break;
		case TYPE_IO:
			msg = "读取数据失败，请稍后重试！";
			break;
		// Covers TYPE_NETWORK and any other value, so every instance shows some message.
		default:
			msg = "网络连接异常，请检查网络！";
			break;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
