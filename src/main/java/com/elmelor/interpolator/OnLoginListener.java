/*
 * Listener for login outcomes: sign-in receives an account type with a map of user data, sign-up
 * receives an OtherUserInfo, and both return a boolean.
 */
package com.elmelor.interpolator;

import com.elmelor.didi.data.mo.OtherUserInfo;

import java.util.HashMap;

public interface OnLoginListener {
	public boolean onSignin(String accountType, HashMap<String, Object> userDataMap);
	
	public boolean onSignUp(OtherUserInfo userInfo);
}
