/*
 * Stand-in for the ShareSDK one-key share dialog. show() shows the title and link it was given
 * as a toast; nothing is sent, so the other settings are taken and not used.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

public class OnekeyShare {

	private String mTitle;
	private String mTitleUrl;
	private String mUrl;

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleUrl(String titleUrl) {
		mTitleUrl = titleUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setText(String text) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setVenueName(String venueName) {
	}

	public void setSilent(boolean silent) {
	}

	public void setShareFromQQAuthSupport(boolean support) {
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void show(Context context) {
		String link = mUrl != null ? mUrl : mTitleUrl;
		Toast.makeText(context, mTitle + "\n" + link, Toast.LENGTH_SHORT).show();
	}
}
