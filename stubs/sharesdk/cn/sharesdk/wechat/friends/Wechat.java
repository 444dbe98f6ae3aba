/*
 * Stand-in for the ShareSDK Wechat platform: only its name, which ShareSDK.getPlatform takes.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}
