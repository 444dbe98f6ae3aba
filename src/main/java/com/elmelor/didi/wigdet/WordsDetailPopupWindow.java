/*
 * Shows a block of text in a full-width popup built from dialog_words_detail. The constructor
 * inflates the layout, makes its content TextView scroll by itself and applies the shared
 * DataModel typeface when one is loaded; callers then fill in the text through setContent.
 */
package com.elmelor.didi.wigdet;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmelor.didi.R;
import com.elmelor.didi.data.DataModel;

/**
 * 文字详情的弹窗
 * 
 */
public class WordsDetailPopupWindow extends PopupWindow {

	private View mMenuView;

	private TextView mTvContent;
	
	
	private ImageView btn_cancel;
	private TextView tvTitle;
	private WebView wvContent;

	public WordsDetailPopupWindow(Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialog_words_detail, null);

		// 设置按钮样式动画
		this.setAnimationStyle(R.style.AnimPopupWindow);

		this.mTvContent = (TextView) this.mMenuView
				.findViewById(R.id.tvContent);
		// Without this movement method, a TextView clips text longer than its height rather than
		// letting the user scroll it.
		this.mTvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		// 资源字体改变
		if (DataModel.TF_CORESANS_FONT != null) {
			this.mTvContent.setTypeface(DataModel.TF_CORESANS_FONT);
			
		}

		// 设置PopupWindow的View
		this.setContentView(mMenuView);
		// 设置PopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(
				context.getResources().getColor(R.color.transparent));
		// The background colour is read from the R.color.transparent resource rather than a fixed
		// value, so its look is set in resources.
		this.setBackgroundDrawable(dw);

	}

	/**
	 * Replaces the whole text on each call; this works before or after the popup is shown, since
	 * the view exists from construction onward.
	 */
	public void setContent(String strContent) {
		this.mTvContent.setText(strContent);
	}

}
