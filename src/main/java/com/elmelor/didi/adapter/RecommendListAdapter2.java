/*
 * Adapter for a NewsResult list that declares three row types: a normal row, a row with two
 * pictures and a row with three. getItemViewType alternates rows between the normal and
 * two-picture types by position parity. getView stores that type in currentType, logs it, and
 * returns convertView as passed. The list is supplied through setData and may be null, which
 * counts as zero rows.
 */
package com.elmelor.didi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelor.didi.R;
import com.elmelor.didi.data.mo.NewsResult;
import com.elmelor.didi.util.ImageDownloader;
import com.elmelor.didi.util.Log;
import com.elmelor.didi.wigdet.ImageLoaderView;

import java.util.List;

/**
 * 极度魔力版
 *
 */
public class RecommendListAdapter2 extends BaseAdapter {
	private static final int TYPE_NORMAL          = 0;//显示名字和图片
	private static final int TYPE_PICTURES_TWO    = 1;//不显示名字和图片,显示的文章列表中有两张图
	private static final int TYPE_PICTURES_THREE  = 2;//不显示名字和图片,显示的文章列表中有三张图
	/**
	 * ListView requires every value from getItemViewType to be at least 0 and below this count.
	 * Three covers TYPE_NORMAL, TYPE_PICTURES_TWO and TYPE_PICTURES_THREE, although
	 * getItemViewType returns only the first two.
	 */
	private static final int TYPE_COUNT           = 3;
	
	private List<NewsResult> newsList;
	private LayoutInflater  inflater;
	private Context         context;
	private ImageDownloader newImageLoader;
	/**
	 * Overwritten on each getView call with the type of the row being bound.
	 */
	private int   currentType;
	
	public RecommendListAdapter2(Context context){
		inflater     = LayoutInflater.from(context);
		this.context = context;
		newImageLoader = new ImageDownloader(context,R.drawable.ic_load_defaut);
	}
	
	public void setData(List<NewsResult> newsList) {
		this.newsList  = newsList;
	}
	
	public List<NewsResult> getNewsList() {
	    return newsList;
	}
	
	@Override
	public int getCount() {
		// A null list, as before setData, reports zero rows.
		return newsList != null ? newsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return newsList != null ? newsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return newsList != null ? position : 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		// odd rows use the two-picture layout, even rows the normal one
		if (position % 2 == 1) {
			// For example, position 3 gives 3 % 2 = 1 and the two-picture type, while position 4
			// gives 0 and the normal type.
			return TYPE_PICTURES_TWO;
		}else {
		    return TYPE_NORMAL;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    Log.e("aaaaaaaaa", "position_"+position+" convertView:"+convertView);
	    currentType                     =getItemViewType(position);
	    Log.e("position_", "position_"+currentType);
        return convertView;
	}
	
    private class ViewHolderNormal {
        ImageLoaderView newImage;
        TextView tvTitle;
        TextView tvContent;
        TextView tvComments;
    }
    private class ViewHolderTwo {
        ImageLoaderView ivNewLeft;
        TextView tvTitle;
        TextView tvContent;
        TextView tvComments;
    }
    private class ViewHolderThree {
        ImageView ivNewLeft;
        ImageView ivNewCenter;
        ImageView ivNewright;
        TextView tvTitle;
        TextView tvContent;
    }
}
