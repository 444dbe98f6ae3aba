/*
 * Builds a full-width popup from the dialog_select_upload layout that offers four upload types
 * (picture, video, music and words) as image icons. The constructor inflates the layout, looks up
 * its views and applies the shared DataModel typeface to the six labels when one is loaded. It
 * then wires clicks: the four icons all report to the one listener the caller passes in, while
 * taps on the top view or the bottom bar just dismiss the popup. Window size, focus and a
 * translucent background are set last, once the content view exists.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmelor.didi.R;
import com.elmelor.didi.data.DataModel;

/**
 * 上传选择类型的弹窗样式
 *
 */
public class SelectUploadPopupWindow extends PopupWindow {

	private View mMenuView;

	private RelativeLayout mRelBottom;

	private ImageView mIvBack;
	private ImageView mIvPicture;
	private ImageView mIvVedio;
	private ImageView mIvMusic;
	private ImageView mIvWords;

	private TextView mTvUpload;
	private TextView mTvSelectType;
	private TextView mTvPicture;
	private TextView mTvVideo;
	private TextView mTvMusic;
	private TextView mTvWords;

	private Button btn_take_photo, btn_choose_local, btn_cancel;
	private View mViewTop;

	/**
	 * itemsOnClick receives clicks from all four type icons, so it has to tell them apart, for
	 * example by the clicked view's id.
	 */
	public SelectUploadPopupWindow(Activity context,
                                   OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with no parent drops the root's layout params, which is why width and height
		// are set on the window below instead.
		mMenuView = inflater.inflate(R.layout.dialog_select_upload, null);

		// 设置按钮样式动画
		this.setAnimationStyle(R.style.AnimPopupWindow);

		
		this.mViewTop = mMenuView.findViewById(R.id.viewTop);

		this.mRelBottom = (RelativeLayout) mMenuView
				.findViewById(R.id.relBottom);

		this.mIvBack = (ImageView) this.mMenuView.findViewById(R.id.ivBack);
		this.mIvPicture = (ImageView) this.mMenuView
				.findViewById(R.id.ivPicture);
		this.mIvVedio = (ImageView) this.mMenuView.findViewById(R.id.ivVedio);
		this.mIvMusic = (ImageView) this.mMenuView.findViewById(R.id.ivMusic);
		this.mIvWords = (ImageView) this.mMenuView.findViewById(R.id.ivWords);

		this.mTvUpload = (TextView) this.mMenuView.findViewById(R.id.tvUpload);
		this.mTvSelectType = (TextView) this.mMenuView
				.findViewById(R.id.tvSelectType);
		this.mTvPicture = (TextView) this.mMenuView
				.findViewById(R.id.tvPicture);
		this.mTvVideo = (TextView) this.mMenuView.findViewById(R.id.tvVideo);
		this.mTvMusic = (TextView) this.mMenuView.findViewById(R.id.tvMusic);
		this.mTvWords = (TextView) this.mMenuView.findViewById(R.id.tvWords);
		// 资源字体改变
		if (DataModel.TF_CORESANS_FONT != null) {
			this.mTvUpload.setTypeface(DataModel.TF_CORESANS_FONT);
			this.mTvSelectType.setTypeface(DataModel.TF_CORESANS_FONT);
			this.mTvPicture.setTypeface(DataModel.TF_CORESANS_FONT);
			this.mTvVideo.setTypeface(DataModel.TF_CORESANS_FONT);
			this.mTvMusic.setTypeface(DataModel.TF_CORESANS_FONT);
			this.mTvWords.setTypeface(DataModel.TF_CORESANS_FONT);
		}

		// Tapping the area above the choices closes the popup without notifying itemsOnClick.
		this.mViewTop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});
		this.mRelBottom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});

		this.mIvPicture.setOnClickListener(itemsOnClick);

		this.mIvVedio.setOnClickListener(itemsOnClick);

		this.mIvMusic.setOnClickListener(itemsOnClick);

		this.mIvWords.setOnClickListener(itemsOnClick);

		// 设置PopupWindow的View
		this.setContentView(mMenuView);
		// 设置PopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// The colour is ARGB: alpha 0xb0 (176 of 255, about 69% opaque) over black, so the popup's
		// area shows as dark and translucent.
		this.setBackgroundDrawable(dw);

	}

}
