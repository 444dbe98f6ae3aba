/*
 * Shows a ranking of RankingListResult entries in layout_listitem_ranking rows, each with a round
 * avatar, a name and a score. getView reuses rows through a ViewHolder kept in the view's tag and
 * resets the avatar border thickness to zero on every bind. It hands the avatar URL to the
 * Universal Image Loader singleton, which must be initialized before the first row is bound. The
 * list starts empty and is replaced wholesale by setData.
 */
package com.elmelor.didi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmelor.didi.R;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.data.mo.RankingListResult;
import com.elmelor.didi.wigdet.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜
 * 
 */
public class RankingListAdapter extends BaseAdapter {
	Context context;
	LayoutInflater mLayoutInflater;
	public List<RankingListResult> data;

	public RankingListAdapter(Context c) {
		context = c;
		mLayoutInflater = LayoutInflater.from(c);
		// Begins as an empty list, so the adapter can be attached before any ranking is loaded.
		// setData must not pass null, because getCount calls size() directly.
		data = new ArrayList<RankingListResult>();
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
		// Child views are looked up only for a newly inflated row; recycled rows reuse the holder
		// from the tag.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.layout_listitem_ranking, null);
			viewholder.photo = (RoundImageView) convertView
					.findViewById(R.id.photo);
			viewholder.name = (TextView) convertView
					.findViewById(R.id.username);
			viewholder.num = (TextView) convertView.findViewById(R.id.score);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.photo.setThickness(0);
		viewholder.photo.setColor(R.color.transparent);
		viewholder.name.setText(data.get(position).getName());
		viewholder.num.setText(data.get(position).getNum());
		// The font is reapplied on every bind, and when it was never loaded the views keep the
		// layout's default typeface.
		if (DataModel.TF_CORESANS_FONT != null) {
			viewholder.name.setTypeface(DataModel.TF_CORESANS_FONT);
			viewholder.num.setTypeface(DataModel.TF_CORESANS_FONT);
		}
		// The library fills the view from the avatar URL asynchronously, so getView returns before
		// the image arrives.
		ImageLoader.getInstance().displayImage(data.get(position).getTouxiang(),
				viewholder.photo);
		Log.e("listitem", "name=" + data.get(position).getName()
				+ "  ,score=" + data.get(position).getNum());
		return convertView;
	}

	class ViewHolder {
		RoundImageView photo;
		TextView name;
		TextView num;
	}

	public void setData(List<RankingListResult> data) {
		this.data = data;
	}
}
