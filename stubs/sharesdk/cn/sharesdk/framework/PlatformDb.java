/*
 * Stand-in for the signed-in user a ShareSDK platform holds (see Platform).
 */
package cn.sharesdk.framework;

public class PlatformDb {

	private String mUserId;
	private String mUserName;
	private String mUserGender;
	private String mUserIcon;

	void set(String userId, String userName, String userGender, String userIcon) {
		mUserId = userId;
		mUserName = userName;
		mUserGender = userGender;
		mUserIcon = userIcon;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getUserGender() {
		return mUserGender;
	}

	public String getUserIcon() {
		return mUserIcon;
	}
}
