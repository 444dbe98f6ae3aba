/*
 * Binds BeesNewApp news items to item_news_list rows, each showing a picture, a title, a content
 * preview and a comment count. The list is supplied by setData and may be null, in which case the
 * adapter reports no rows. getView reuses rows through a ViewHolder kept in the view's tag and
 * turns the title grey for items flagged as clicked.
 */
package com.elmelor.didi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmelor.didi.R;
import com.elmelor.didi.data.mo.BeesNewApp;
import com.elmelor.didi.util.Log;
import com.elmelor.didi.wigdet.ImageLoaderView;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {

	private List<BeesNewApp> newsList;
	private LayoutInflater  inflater;
	private Context         context;
	
	
	public NewsListAdapter(Context context){
		inflater     = LayoutInflater.from(context);
		this.context = context;
	}
	
	public void setData(List<BeesNewApp> newsList) {
		this.newsList  = newsList;
	}
	
	public List<BeesNewApp> getNewsList() {
	    return newsList;
	}
	
	@Override
	public int getCount() {
		// A null list, as before the first setData call, yields zero rows, so the list view never
		// asks getView for a position.
		return newsList != null ? newsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return newsList != null ? newsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position; it is 0 only when there is no list.
		return newsList != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("LiAnPing", "-==============position:"+position);
		 ViewHolder holder;
		 if (convertView == null) {
			 convertView = inflater.inflate(R.layout.item_news_list, null);
			 holder      = new ViewHolder();
			 holder.newImage  = (ImageLoaderView) convertView.findViewById(R.id.ivNew);
			 holder.tvTitle   = (TextView) convertView.findViewById(R.id.tvTitle);
			 holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			 holder.tvComments= (TextView) convertView.findViewById(R.id.tvComments);
			 convertView.setTag(holder);
		 } else {
			 holder = (ViewHolder) convertView.getTag();
		 }
     
		 holder.tvTitle.setText(newsList.get(position).getApptitle());
		 holder.newImage.displayImage(newsList.get(position).getPic(), R.drawable.bg_logo_70x70);
		 holder.tvComments.setText(newsList.get(position).getPinglunnum()+"评论");
		 
		 // Content longer than 35 characters is cut to its first 35 and followed by " ...". A
		 // 50-character text therefore shows 35 characters plus the marker, while shorter text is
		 // shown whole.
		 if(newsList.get(position).getContent().length() > 35){
			 holder.tvContent.setText(newsList.get(position).getContent().substring(0, 35)+" ...");
		 }else
			 holder.tvContent.setText(newsList.get(position).getContent());
		 // Only the exact string "true" marks an item as read, and null or any other value counts
		 // as unread. Both branches set a color because a recycled row still carries the previous
		 // item's title color.
		 String strClicked = newsList.get(position).getIsClicked();
		 if( strClicked != null && strClicked.equals("true")){
			 holder.tvTitle.setTextColor(context.getResources().getColor(R.color.gray));
		 }else{
			 holder.tvTitle.setTextColor(Color.BLACK);
		 }
		return convertView;
	}
	
	class FavotiteListener implements View.OnClickListener{
		private int position;
		
		public FavotiteListener(int pos){
			position = pos;
		}
		
		@Override
		public void onClick(View v) {
		}	
	}

	private class ViewHolder {
		ImageLoaderView newImage;
		TextView tvTitle;
		TextView tvContent;
		TextView tvComments;
	}
}
