/*
 * Full-screen popup that shows a web page built from a title id, tracks the page load in a
 * progress bar, and closes when its back icon is tapped. The constructor inflates the layout,
 * wires the back icon and the chrome client, and starts loading the URL. It then sizes the window
 * and gives it a white background. ProgressChromeClient moves the bar as the page loads and hides
 * it once loading reaches 100.
 */
package com.elmelor.didi.wigdet;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmelor.didi.R;
import com.elmelor.didi.data.DataModel;

public class GongYiContentPopupWindow extends PopupWindow {
	private View mMenuView;
	private ImageView btn_cancel;
	private WebView wvContent;
	private WebSettings webSettings;
	private String htmlUrl;
	private ProgressBar progressBar;
	private WebView mWebview;
	/**
	 * The page URL is this prefix, then the title id, then HTMLEnd.
	 */
	private static final String HTMLSTART = "http://content.example/";// 页面地址前缀
	private static final String HTMLEnd = ".html";// 页面地址后缀

	@SuppressWarnings("deprecation")
	public GongYiContentPopupWindow(Activity context, String titleId) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_gongyi_content, null);
		// 设置动画
		this.setAnimationStyle(R.style.AnimPopupWindow);
		btn_cancel = (ImageView) mMenuView.findViewById(R.id.back_gongyicontent);
		TextView tvDetail = (TextView) mMenuView.findViewById(R.id.title_gongyi_content_bar);
		mWebview = (WebView) mMenuView.findViewById(R.id.webview);
		webSettings = mWebview.getSettings();
		progressBar = (ProgressBar) mMenuView.findViewById(R.id.progressBar);
		// A max of 100 matches the 0 to 100 range that onProgressChanged reports.
		progressBar.setMax(100);
		mWebview.setWebChromeClient(new ProgressChromeClient());
		if (DataModel.TF_CORESANS_FONT != null) {
			tvDetail.setTypeface(DataModel.TF_CORESANS_FONT);
		}
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		try {
			// titleId is inserted unencoded: an id of 12 gives the prefix followed by "12.html",
			// and a null id becomes the text "null".
			htmlUrl = HTMLSTART + titleId + HTMLEnd;
			mWebview.loadUrl(htmlUrl);
			// 启用支持Javascript
			webSettings.setJavaScriptEnabled(true);
			// 页面自适应
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Filling the parent in both directions and setting focusable makes the popup cover the
		// window and take input focus.
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(context.getResources()
				.getColor(R.color.white));
		this.setBackgroundDrawable(dw);
	}
	
	private class ProgressChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar follows each progress report, and at 100 it is set to GONE; no shown code
			// makes it visible again for a later load.
			progressBar.setProgress(newProgress);
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
				new Handler().postDelayed(new Runnable() {
					public void run() {
					}

				}, 100);
			}
			super.onProgressChanged(view, newProgress);
		}

	}
	
}
