/*
 * Result callback for a request, given a method string, the request number, the response data and
 * an AppException, returning a boolean.
 */
package com.elmelor.netty.data.net;

import com.elmelor.appexception.AppException;

public interface CallbackListener {
	public boolean callback(String method, int requestId, Object data, AppException exception);
}
