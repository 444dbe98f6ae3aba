/*
 * Reuses the SelectPicPopupWindow sheet with the avatar layout. Its take-photo button is wired as
 * the second caller-handled button, beside the local-picture one.
 */
package com.elmelor.didi.wigdet;

import android.app.Activity;
import android.view.View.OnClickListener;

import com.elmelor.didi.R;

/**
 * 更换头像的弹窗：拍照、本地相册、取消
 *
 */
public class SelectIconPopupWindow extends SelectPicPopupWindow {

	/**
	 * The take-photo and local-picture buttons share itemsOnClick, so the caller tells them
	 * apart by view id. Cancel only closes the window.
	 */
	public SelectIconPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context, itemsOnClick, R.layout.dialog_select_icon, R.id.btn_take_photo);
	}

}
