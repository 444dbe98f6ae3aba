/*
 * Stand-in for the ShareSDK share dialog's themes (see OnekeyShare).
 */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
