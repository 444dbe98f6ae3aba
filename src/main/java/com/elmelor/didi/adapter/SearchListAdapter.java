/*
 * Fills item_seach_list rows with search results from a NewsResult list. Each row shows a title,
 * an author, a content-type label, and like and report counts prefixed by string resources.
 * setData supplies the list, which may be null and then yields no rows. getView reuses rows
 * through a ViewHolder kept in the view's tag and applies the shared DataModel font when it has
 * been loaded.
 */
package com.elmelor.didi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmelor.didi.R;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.data.mo.NewsResult;
import com.elmelor.didi.util.Log;

import java.util.List;

public class SearchListAdapter extends BaseAdapter {

    private List<NewsResult> newsList;
    private LayoutInflater inflater;
    private Context mContext;

    public SearchListAdapter(Context c) {
        inflater = LayoutInflater.from(c);
        mContext = c;
    }

    public void setData(List<NewsResult> newsList) {
        this.newsList = newsList;
    }

    public List<NewsResult> getNewsList() {
        return newsList;
    }

    @Override
    public int getCount() {
        // A null list, as before the first setData call, yields zero rows, so getView is never
        // reached.
        return newsList != null ? newsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return newsList != null ? newsList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, or 0 when no list has been set.
        return newsList != null ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.e("LiAnPing", "-==============position:" + position);
        ViewHolder holder;
        // Only a newly inflated row looks up its five text views; a recycled row takes them back
        // from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_seach_list, null);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
            holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
            holder.tvZan = (TextView) convertView.findViewById(R.id.tvZan);
            holder.tvReport = (TextView) convertView.findViewById(R.id.tvReport);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTitle.setText(newsList.get(position).getTitle());
        holder.tvAuthor.setText(newsList.get(position).getAuthor());
        // typeid is compared with equals, so it must not be null for any item that is bound.
        String typeid = newsList.get(position).getTypeid();

        // Only codes 203 to 207 have a label; any other id shows none, not the text the recycled
        // view already had.
        if (typeid.equals("203")) {
            holder.tvType.setText("视频");
        } else if (typeid.equals("204")) {
            holder.tvType.setText("图片");
        } else if (typeid.equals("205")) {
            holder.tvType.setText("音乐");
        } else if (typeid.equals("206")) {
            holder.tvType.setText("文字");
        } else if (typeid.equals("207")) {
            holder.tvType.setText("公益");
        } else {
            holder.tvType.setText("");
        }
        // Each count is appended after its resource label and two spaces, so a count of 12 renders
        // as the label followed by "  12". The count values come straight from getZan and
        // getJubao.
        holder.tvZan.setText(mContext.getResources().getString(R.string.search_zan) + "  " + newsList.get(position).getZan());
        holder.tvReport.setText(mContext.getResources().getString(R.string.search_report) + "  " + newsList.get(position).getJubao());

        // The typeface is reapplied on every bind. When the font was never loaded, the views keep
        // the layout's default.
        if (DataModel.TF_CORESANS_FONT != null) {
            holder.tvTitle.setTypeface(DataModel.TF_CORESANS_FONT);
            holder.tvAuthor.setTypeface(DataModel.TF_CORESANS_FONT);
            holder.tvType.setTypeface(DataModel.TF_CORESANS_FONT);
            holder.tvZan.setTypeface(DataModel.TF_CORESANS_FONT);
            holder.tvReport.setTypeface(DataModel.TF_CORESANS_FONT);
        }
        return convertView;
    }

    class FavotiteListener implements View.OnClickListener {
        private int position;

        public FavotiteListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
        }
    }

    private class ViewHolder {
        TextView tvTitle;
        TextView tvAuthor;
        TextView tvType;
        TextView tvZan;
        TextView tvReport;
    }
}
