/*
 * Lists AuthorZanResult likes in item_zan_list rows with a round avatar, a user name, a title, and
 * the time split into a date part and a clock part. getView reuses rows through a ViewHolder kept
 * in the view's tag. It loads the avatar through the Universal Image Loader singleton and applies
 * the shared DataModel font when it has been loaded. setHideTitle sets a flag that getView reads
 * on each bind to collapse the title view.
 */
package com.elmelor.didi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmelor.didi.R;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.data.mo.AuthorZanResult;
import com.elmelor.didi.wigdet.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞列表
 * 
 */
public class ZanListAdapter extends BaseAdapter {
	Context context;
	/**
	 * false:不要隐藏Title true:要隐藏Title
	 */
	private boolean mBolHideTitle = false;
	LayoutInflater mLayoutInflater;
	/**
	 * Starts empty. setData replaces it and must not pass null, because getCount calls size()
	 * directly.
	 */
	public List<AuthorZanResult> data;

	public ZanListAdapter(Context c) {
		context = c;
		mLayoutInflater = LayoutInflater.from(c);
		data = new ArrayList<AuthorZanResult>();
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
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_zan_list, null);
			viewholder.photo = (RoundImageView) convertView
					.findViewById(R.id.photo);
			viewholder.tvUserName = (TextView) convertView
					.findViewById(R.id.tvUserName);
			viewholder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			viewholder.tvDate = (TextView) convertView
					.findViewById(R.id.tvDate);
			viewholder.tvTime = (TextView) convertView
					.findViewById(R.id.tvTime);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// Read on every bind, so the flag has to be set before the rows are drawn.
		if (mBolHideTitle) {
			viewholder.tvTitle.setVisibility(View.GONE);
		}
		AuthorZanResult authorZanResult = data.get(position);
		ImageLoader.getInstance().displayImage(authorZanResult.getTouxiang(),
				viewholder.photo);
		viewholder.tvUserName.setText(authorZanResult.getAuthor());
		viewholder.tvTitle.setText(authorZanResult.getTitle());
		// split "date time" into its two parts
		String[] strList = authorZanResult.getShijian().replace(" ", "#")
				.split("#");
		// Spaces become '#' before the split, so a value shaped like "Y-M-D h:m" yields ["Y-M-D",
		// "h:m"] and the date shows as "Y/M/D". Two consecutive spaces leave an empty second part.
		// A value with no space or '#' gives one element, and the fixed placeholder text below is
		// shown instead.
		if (strList.length > 1) {
			viewholder.tvDate.setText(strList[0].replace("-", "/"));
			viewholder.tvTime.setText(strList[1]);
		} else {
			viewholder.tvDate.setText("2015/01/01");
			viewholder.tvTime.setText("10:22");
		}
		// The font is applied only when DataModel has loaded it; otherwise the layout's typeface
		// stays.
		if (DataModel.TF_CORESANS_FONT != null) {
			viewholder.tvUserName.setTypeface(DataModel.TF_CORESANS_FONT);
			viewholder.tvTitle.setTypeface(DataModel.TF_CORESANS_FONT);
			viewholder.tvDate.setTypeface(DataModel.TF_CORESANS_FONT);
			viewholder.tvTime.setTypeface(DataModel.TF_CORESANS_FONT);
		}
		return convertView;
	}

	class ViewHolder {
		RoundImageView photo;
		TextView tvUserName;
		TextView tvTitle;
		TextView tvDate;
		TextView tvTime;
	}

	public void setData(List<AuthorZanResult> data) {
		this.data = data;
	}

	/**
	 * 设置隐藏Title
	 * @param bolHideTitle
	 */
	public void setHideTitle(Boolean bolHideTitle) {
		// Takes a boxed Boolean, so passing null throws a NullPointerException when it is unboxed
		// into the primitive field.
		mBolHideTitle = bolHideTitle;
	}
}
