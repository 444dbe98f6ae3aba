/*
 * Mostly write-only holder: gender, icon and name can only be set, while userNote can be both set
 * and read back. userGender is one of the two enum values, or null if it was never set.
 */
package com.elmelor.didi.data.mo;

import java.io.Serializable;

/**
 * The user a third-party platform signed in; userNote holds the platform's user id.
 */
public class OtherUserInfo implements Serializable {
	public enum Gender {
		BOY, GIRL
	}

	private Gender userGender;
	private String userIcon;
	private String userName;
	private String userNote;

	public void setUserGender(Gender userGender) {
		this.userGender = userGender;
	}
	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserNote() {
		return userNote;
	}
	public void setUserNote(String userNote) {
		this.userNote = userNote;
	}
}
