/*
 * A full-width popup of buttons. The layout is inflated, then the local-picture button and one
 * other button, found by id, go to the caller's listener, and cancel dismisses the popup. The
 * protected constructor lets subclasses swap the layout and the other button's id. Every layout
 * must contain btn_choose_local, the given id and btn_cancel, or findViewById returns null and
 * setup fails on the first call to that button. Showing the popup is left to the caller.
 */
package com.elmelor.didi.wigdet;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elmelor.didi.R;
import com.elmelor.didi.data.DataModel;

/**
 * 更换壁纸的弹窗：本地相册、系统壁纸、取消
 *
 */
public class SelectPicPopupWindow extends PopupWindow {

	private View mMenuView;

	private Button btn_choose_local, btn_other, btn_cancel;

	/**
	 * The local-picture and system-wall buttons share itemsOnClick, so the caller tells them
	 * apart by view id. Cancel only closes the window.
	 */
	public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick) {
		this(context, itemsOnClick, R.layout.dialog_select_pic, R.id.btn_moren);
	}

	/**
	 * The same window with another layout, whose button "other" goes to itemsOnClick
	 * too.
	 */
	protected SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick, int layout, int other) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with no parent drops the root's layout params, so the size comes from setWidth
		// and setHeight below.
		mMenuView = inflater.inflate(layout, null);

		// 设置按钮样式动画
		this.setAnimationStyle(R.style.AnimPopupWindow);

		this.btn_choose_local = (Button) mMenuView.findViewById(R.id.btn_choose_local);
		this.btn_other = (Button) mMenuView.findViewById(other);
		this.btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// 资源字体改变
		if (DataModel.TF_CORESANS_FONT != null) {
			this.btn_choose_local.setTypeface(DataModel.TF_CORESANS_FONT);
			this.btn_other.setTypeface(DataModel.TF_CORESANS_FONT);
			this.btn_cancel.setTypeface(DataModel.TF_CORESANS_FONT);
		}

		this.btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// dismiss only closes the popup; the caller's listener is not told.
				dismiss();
			}
		});
		// The caller gets both buttons, tells them apart by view id, and must dismiss the popup
		// itself if it wants it closed.
		this.btn_choose_local.setOnClickListener(itemsOnClick);
		this.btn_other.setOnClickListener(itemsOnClick);

		// 设置PopupWindow的View
		this.setContentView(mMenuView);
		// 设置PopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体的背景，点击窗体外或返回键时关闭
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 0xb0000000 is black with alpha 0xb0, about 69% opaque.
		this.setBackgroundDrawable(dw);
	}

}
