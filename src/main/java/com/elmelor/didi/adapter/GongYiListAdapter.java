/*
 * Binds a list of NewsResult records to charity list rows from item_gongyi_list, reusing each
 * inflated row through a ViewHolder stored in the view's tag. For each row, getView tints the card
 * background with the record's color string and sets the picture height to a third of
 * DataModel.screenWidth. It then loads the picture and shows the title, the target amount, the
 * liked amount and the percentage computed from those two. The shared DataModel font is applied
 * only when it has been loaded, and setData replaces the public list field wholesale.
 */
package com.elmelor.didi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmelor.didi.R;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.data.mo.NewsResult;
import com.elmelor.didi.util.Log;
import com.elmelor.didi.wigdet.ImageLoaderView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 公益列表
 * 
 */
public class GongYiListAdapter extends BaseAdapter {
	/**
	 * 图片宽与高的权值
	 */
	private static final int PIC_HEIGHT_WEIGHT = 3;

	Context context;
	LayoutInflater mLayoutInflater;
	/**
	 * Starts as an empty list in the constructor. getCount and getItem read it directly, so it
	 * must never be set to null.
	 */
	public List<NewsResult> data;
	/**
	 * Formats with exactly one decimal digit, using DecimalFormat's default half-even rounding, so
	 * 12.345 becomes 12.3.
	 */
	private DecimalFormat mDecimalFormat = new DecimalFormat("0.0");

	public GongYiListAdapter(Context c) {
		context = c;
		mLayoutInflater = LayoutInflater.from(c);
		data = new ArrayList<NewsResult>();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// Only a freshly inflated row looks up its child views. A recycled row gets the same
		// holder back from the tag set below.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_gongyi_list,
					null);
			viewholder.relItem = (RelativeLayout) convertView
					.findViewById(R.id.relItem);
			viewholder.ivPic = (ImageLoaderView) convertView
					.findViewById(R.id.ivPic);
			viewholder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			viewholder.tvCompleteness = (TextView) convertView
					.findViewById(R.id.tvCompleteness);
			viewholder.tvJinE = (TextView) convertView
					.findViewById(R.id.tvJinE);
			viewholder.tvActivityStation = (TextView) convertView
					.findViewById(R.id.tvActivityStation);
			viewholder.tvYiZan = (TextView) convertView
					.findViewById(R.id.tvYiZan);
			viewholder.tvYiWanCheng = (TextView) convertView
					.findViewById(R.id.tvYiWanCheng);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// 处理背景色
		GradientDrawable background = (GradientDrawable) viewholder.relItem
				.getBackground().mutate();
		// 解析颜色值
		NewsResult newsResult = data.get(position);
		// The background was taken through mutate() so that tinting this row does not change
		// drawable state shared with other rows inflated from the same layout. A color string that
		// Color.parseColor rejects is caught and printed, and the background then keeps its
		// current color.
		try {
			background.setColor(Color.parseColor(newsResult.getColor()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 设置宽与高
		viewholder.ivPic.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, DataModel.screenWidth
						/ PIC_HEIGHT_WEIGHT));
		Log.e("GongYiListAdapter", "position:" + position
				+ "newsResult.getPic():" + newsResult.getPic());
		Log.e("GongYiListAdapter", "position:" + position
				+ "newsResult.getTitle():" + newsResult.getTitle());
		// 进度
		String strYiZan = newsResult.getYizan();
		// Both amounts arrive as strings and are parsed here. Double.valueOf throws for null or
		// unparsable text, and getView does not catch this.
		double dZan = Double.valueOf(strYiZan);
		double dJinE = Double.valueOf(newsResult.getJine());
		// Percentage of the target reached: a yizan of 250 with a jine of 1000 gives 250 * 100 /
		// 1000 = 25.0, shown as 25.0%.
		double completeness = dZan * 100d / dJinE;

		// 显示图片and进度
		viewholder.ivPic.displayImage(newsResult.getPic(),
				R.drawable.ic_item_pic_defaut);
		if (DataModel.TF_CORESANS_FONT != null) {
			viewholder.tvTitle.setTypeface(DataModel.TF_CORESANS_FONT);
			viewholder.tvCompleteness.setTypeface(DataModel.TF_CORESANS_FONT);
			viewholder.tvJinE.setTypeface(DataModel.TF_CORESANS_FONT);
			viewholder.tvActivityStation
					.setTypeface(DataModel.TF_CORESANS_FONT);
			viewholder.tvYiZan.setTypeface(DataModel.TF_CORESANS_FONT);
			viewholder.tvYiWanCheng.setTypeface(DataModel.TF_CORESANS_FONT);
		}
		viewholder.tvTitle.setText(newsResult.getTitle());
		// With a zero target the quotient above is infinite or NaN, so a fixed 0.0% is shown
		// instead of formatting that value.
		if (dJinE == 0) {
			viewholder.tvCompleteness.setText("0.0%");
		} else {
			viewholder.tvCompleteness.setText(mDecimalFormat.format(completeness)
					+ "%");
		}
		viewholder.tvJinE.setText("¥" + newsResult.getJine());
		Log.e("GongYiListAdapter", "position:" + position
				+ "=========strYiZan():" + strYiZan);
		// The liked amount is re-formatted to one decimal, so 250 appears as 250.0. The target on
		// the line above is shown as its raw string.
		viewholder.tvYiZan.setText("滴滴点赞¥" + mDecimalFormat.format(dZan));
		// 1：活动进行中，2：活动准备中 3：活动已完成
		if (newsResult.getStation().equals("1")) {
			viewholder.tvActivityStation.setText("活动进行中");
		} else if (newsResult.getStation().equals("2")) {
			viewholder.tvActivityStation.setText("活动准备中");
		} else if (newsResult.getStation().equals("3")) {
			viewholder.tvActivityStation.setText("活动已完成");
		}
		return convertView;
	}

	class ViewHolder {
		RelativeLayout relItem;
		ImageLoaderView ivPic;
		TextView tvTitle;
		TextView tvCompleteness;
		TextView tvJinE;
		TextView tvActivityStation;
		TextView tvYiZan;
		TextView tvYiWanCheng;

	}

	/**
	 * Replaces the list reference without notifying observers, so the caller still has to trigger
	 * a refresh, for example through notifyDataSetChanged.
	 */
	public void setData(List<NewsResult> data) {
		this.data = data;
	}
}
