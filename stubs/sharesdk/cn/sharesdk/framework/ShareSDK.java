/*
 * Stand-in for the ShareSDK third-party sign-in and share service, which cannot be had here.
 * It contacts nothing: each platform signs in one local identity (see Platform.showUser).
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	private static final HashMap<String, Platform> sPlatforms = new HashMap<String, Platform>();

	/** Nothing to set up: the stand-in keeps no connection. */
	public static void initSDK(Context context) {
	}

	/**
	 * Empty here, whereas ShareSDK's own stopSDK releases what initSDK set up.
	 */
	public static void stopSDK(Context context) {
	}

	/** One Platform per known name (Wechat, SinaWeibo, QZone); null for any other name. */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = sPlatforms.get(name);
		if (platform == null && Platform.isKnown(name)) {
			platform = new Platform(name);
			sPlatforms.put(name, platform);
		}
		return platform;
	}
}
