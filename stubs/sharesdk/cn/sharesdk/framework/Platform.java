/*
 * Stand-in for a ShareSDK sign-in platform. showUser signs in one local identity made from the
 * platform's name and reports it to the listener on the main thread; nothing is contacted.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;

	private final String mName;
	private final PlatformDb mDb = new PlatformDb();
	private PlatformActionListener mListener;

	Platform(String name) {
		mName = name;
	}

	static boolean isKnown(String name) {
		return Wechat.NAME.equals(name) || SinaWeibo.NAME.equals(name) || QZone.NAME.equals(name);
	}

	public String getName() {
		return mName;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/** The stand-in has no single sign-on to switch. */
	public void SSOSetting(boolean disabled) {
	}

	/** Signs in the local identity of this platform; the account argument is not used. */
	public void showUser(String account) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The gender is fixed at "m" and the icon left empty, whereas the real platform
				// takes both from the signed-in account's profile.
				mDb.set(mName.toLowerCase() + "_local", mName + "用户", "m", "");
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", mDb.getUserId());
				res.put("nickname", mDb.getUserName());
				res.put("gender", mDb.getUserGender());
				if (mListener != null) {
					mListener.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		});
	}
}
