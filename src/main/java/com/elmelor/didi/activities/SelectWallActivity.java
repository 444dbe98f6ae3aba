/*
 * Shows a paged grid of walls fetched from the server and lets the user pick one to hand back to
 * the caller. initData checks connectivity and login, then requests the first page through
 * AppContext. AppContext answers through callback, which parses the JSON "result" array with Gson
 * and posts the list to handler. The handler appends each page to mWallListResult, which the
 * adapter shares by reference, then advances page and ends the pull-up spinner. Tapping a tile
 * toggles mSelected, and the finish button returns the chosen item as the WallSelected extra with
 * RESULT_OK.
 */
package com.elmelor.didi.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.elmelor.appexception.AppException;
import com.elmelor.didi.R;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.data.mo.WallListResult;
import com.elmelor.didi.main.AppContext;
import com.elmelor.didi.util.ConfigTools;
import com.elmelor.didi.util.InternetConnection;
import com.elmelor.didi.util.Log;
import com.elmelor.didi.util.ScreenManager;
import com.elmelor.didi.util.StringUtil;
import com.elmelor.didi.wigdet.ImageLoaderView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectWallActivity extends SuperActivity {

	String TAG = "SelectWallActivity";
	private TextView mUserName;
	private ImageView mBack;
	private Button mBtnFinish;
	private Bundle mData;
	private String mStrId;
	private String mStrMd5;
	private int mSelected = -1;// 未选中时为-1
	private MyWallGridViewAdapter mWallAdapter;
	private GridView mGridView;
	private PullToRefreshGridView mPullToRefreshGridView;
	private AppContext appContext;
	/**
	 * Shared by reference with mWallAdapter through setData, so appending here and then calling
	 * notifyDataSetChanged is enough to show new tiles.
	 */
	private List<WallListResult> mWallListResult;
	private Boolean isLoad = false;
	/**
	 * Next page to request on pull-up. The handler increments it after each non-empty page, so
	 * after the first load of page 1 the next pull-up asks for page 2.
	 */
	private int page = 1;
	private Boolean mBolHasMore = true; //判断是否有更多数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_wall);
		ScreenManager.getScreenManager().pushActivity(this);
		// Called before initData, which reads the stored id and md5 through ConfigTools.
		ConfigTools.getSharedPreferences(this);
		Intent intent = getIntent();
		mData = intent.getExtras();
		// findView must run before initData, which writes into mUserName and uses
		// mPullToRefreshGridView.
		findView();
		initData();
		setListener();
	}

	@Override
	public void findView() {
		mUserName = (TextView) findViewById(R.id.titlebar_name);
		mBack = (ImageView) findViewById(R.id.back_select_wall);
		mBtnFinish = (Button) findViewById(R.id.btn_select_wall_finish);
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.select_wall_gridview);
		if(DataModel.TF_CORESANS_FONT != null){
			mUserName.setTypeface(DataModel.TF_CORESANS_FONT);
		}
	}

	@Override
	public void setListener() {
		mBtnFinish.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void initData() {
		appContext = (AppContext)getApplication();
		mStrId = ConfigTools.getConfigValue("id", "");
		mStrMd5 = ConfigTools.getConfigValue("md5", "");
		// A missing username extra gives an empty title rather than null.
		mUserName.setText(mData.getString("username", ""));
		// 从服务器获取wall list
		mWallListResult = new ArrayList<WallListResult>();
		if(InternetConnection.isConnectedToInternet(SelectWallActivity.this)){
			// An empty stored id means nobody is logged in, so LoginActivity opens with request
			// code 5 and the method returns before the adapter and grid listeners are set up.
			if(mStrId.equals("")){
				Log.v(TAG,"未登录！");
				Intent intent = new Intent();
				intent.setClass(SelectWallActivity.this, LoginActivity.class);
				startActivityForResult(intent, 5);
				return;
			}
			// The handler hides this dialog on both its success and failure messages.
			onCreateDialog(LOADING_DIALOG).show();
			// The "10" matches the handler's rule that a page shorter than ten entries is the last
			// one, and "1" is the first page. The RequestWallList tag comes back as type in
			// callback.
			appContext.requestWallList(this, mStrId, mStrMd5, "0", "10", "1", "RequestWallList");
		}else{
			Toast.makeText(this, "未连接到网络！", Toast.LENGTH_SHORT).show();
		}
		mWallAdapter = new MyWallGridViewAdapter(this);
		mWallAdapter.setData(mWallListResult);

		mGridView = mPullToRefreshGridView.getRefreshableView();

		mPullToRefreshGridView.setRefreshingLabel("正在载入图片...");
		mPullToRefreshGridView.setReleaseLabel("松开开始加载");
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Once a short or empty page has cleared mBolHasMore, no request is sent. The
				// labels switch to the end-of-list text and the spinner closes after one second,
				// so the pull gesture still finishes.
				if(mBolHasMore){
					appContext.requestWallList(SelectWallActivity.this, mStrId, mStrMd5, "0", "10", page+"", "RequestWallList");
				}else {
					mPullToRefreshGridView.setReleaseLabel("已到底！");
					mPullToRefreshGridView.setRefreshingLabel("已到底！");
					new Handler().postDelayed(new Runnable() {
						public void run() {
							mPullToRefreshGridView.onRefreshComplete();
						}
					}, 1000);
				}
			}});//设置刷新监听
		mPullToRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){

			@Override
			public void onLastItemVisible() {
			}
			
		});

		mGridView.setAdapter(mWallAdapter);
		// Starting with nothing selected keeps the finish button gray until a tile is tapped.
		mSelected = -1;
		mBtnFinish.setTextColor(getResources().getColor(R.color.gray));
		mWallAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		Log.e(TAG,"==============v.getId():"+v.getId());
		switch(v.getId()){
		case R.id.back_select_wall:
			break;
		case R.id.btn_select_wall_finish:
			Log.e(TAG,"==============mSelected:"+mSelected);
			// mSelected is -1 when nothing is chosen, so the button does nothing until a tile is
			// selected. The chosen WallListResult is passed as a serializable extra.
			if (mSelected >= 0) {
				Intent intent = new Intent();
				Bundle data = new Bundle();
				data.putSerializable("WallSelected", mWallListResult.get(mSelected));
				intent.putExtras(data);
				intent.setClass(SelectWallActivity.this, HomePageActivity.class);
				setResult(RESULT_OK, intent);
				ScreenManager.getScreenManager().popActivity(this);
			} else {
				return;
			}
			break;
		default:
			return;
		}
		ScreenManager.getScreenManager().popActivity(this);
	}

	/**
	 * A what of 0 means failure and only ends the pull-up, while 1 carries a parsed page in obj.
	 * Both cases hide the loading dialog first.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				hideProgressDialog();
				Log.e("DevLog", "==========11111111:" + msg.what);
				switch (msg.what) {
				case 0:
					// 请求失败也要结束上拉刷新
					mPullToRefreshGridView.onRefreshComplete();
					break;
				case 1:
					Log.e("DevLog", "==========111111111:");
					
					List<WallListResult> wlistresult = (List<WallListResult>)msg.obj;
					// An empty page marks the end: further requests stop and the spinner closes
					// after one second, with page left unchanged.
					if(wlistresult.size()<=0){
						mBolHasMore = false;
						mPullToRefreshGridView.setReleaseLabel("已到底！");
						mPullToRefreshGridView.setRefreshingLabel("已到底！");
						new Handler().postDelayed(new Runnable() {
							public void run() {
								mPullToRefreshGridView.onRefreshComplete();
							}
						}, 1000);
						break;
					}
					// A page of fewer than ten is also the last, but its entries are still added.
					// For example, seven results add seven tiles, move page from 2 to 3 and block
					// further pull-ups.
					if(wlistresult.size()<10){
						mBolHasMore = false;
					}
					page++;
					for(int i = 0; i < wlistresult.size(); i++){
						mWallListResult.add(wlistresult.get(i));
						Log.e(TAG,"wall list add"+i);
					}
					mWallAdapter.notifyDataSetChanged();
					mPullToRefreshGridView.onRefreshComplete();
					break;
					
				}
			}
		}
	};
	
	@Override
	public boolean callback(String type, int position, Object obj,
			AppException exception) {
		Log.e("DevLog", "type:"+type+" position:"+position+" obj:"+obj);
		
		// Every failure path sends what 0, so the handler still hides the dialog and finishes the
		// pull-up. The method returns true only when a list was posted.
		String result;
		try {
			result = (String) obj;
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
			return false;
		}
		Log.e("DevLog", "==========result:"+result);
		if (result == null || result.equals("")) {
			handler.sendEmptyMessage(0);
			return false;
		}
		// The body goes through StringUtil.formatString before parsing, and the value under result
		// is taken as text. A literal null value counts as no data.
		result = StringUtil.formatString(result);
		String strJsonObject;
		try {
			strJsonObject = new JSONObject(result).get("result").toString();
		} catch (JSONException e) {
			handler.sendEmptyMessage(0);
			e.printStackTrace();
			return false;
		}
		Log.e("DevLog", "==========strJsonObject:"+strJsonObject);
		if (strJsonObject == null || strJsonObject.equals("") || strJsonObject.equals("null")) {
			handler.sendEmptyMessage(0);
			return false;
		}
		// Only replies tagged RequestWallList are parsed. Other types reach return false without
		// posting any message.
		if ("RequestWallList".equals(type)) {
			Gson gson = new Gson();
			
			// The TypeToken keeps the generic element type, so Gson builds WallListResult objects
			// instead of maps.
			Type stype = new TypeToken<ArrayList<WallListResult>>() {
			}.getType();
			
			List<WallListResult> list = gson.fromJson(strJsonObject, stype);
			if (list.size() >= 0) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = list;
				handler.sendMessage(msg);
				Log.e(TAG,"send message");
				return true;
			} else
				handler.sendEmptyMessage(0);
		}
		return false;
	}
	
	/**
	 * Draws one tile per wall and handles selection toggling. It reads and writes mSelected and
	 * mBtnFinish of the enclosing activity.
	 */
	class MyWallGridViewAdapter extends BaseAdapter {

		Context context;
		LayoutInflater mLayoutInflater;
		List<WallListResult> wallList;

		public MyWallGridViewAdapter(Context context) {
			this.context = context;
			mLayoutInflater = LayoutInflater.from(context);
			wallList = new ArrayList<WallListResult>();
		}

		@Override
		public int getCount() {
			return wallList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewholder;
			// Views are recycled through ViewHolder tags, so every call sets both selection
			// overlays explicitly instead of only showing them.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.item_select_wall, null);
				viewholder.imgview = (ImageLoaderView) convertView.findViewById(R.id.img_wall);
				viewholder.sedview = (ImageView) convertView.findViewById(R.id.selected_wall_view);
				viewholder.sedbg = (ImageView) convertView.findViewById(R.id.selected_wall_bg);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			ImageLoaderView imgv = viewholder.imgview;
			imgv.displayImage(wallList.get(position).getPic(), R.drawable.ic_loaded_before);
			if (mSelected == position) {
				viewholder.sedview.setVisibility(View.VISIBLE);
				viewholder.sedbg.setVisibility(View.VISIBLE);
			} else {
				viewholder.sedview.setVisibility(View.GONE);
				viewholder.sedbg.setVisibility(View.GONE);
			}
			imgv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the selected tile clears the selection and grays the button. Tapping
					// when none is selected enables the button's color selector. Tapping another
					// tile just moves the selection. notifyDataSetChanged then redraws, so only
					// one tile keeps the overlay.
					if (mSelected == position) {
						mBtnFinish.setTextColor(getResources().getColor(R.color.gray));
						mSelected = -1;
					} else if (mSelected < 0) {
						mBtnFinish.setTextColor(getResources().getColorStateList(R.drawable.selector_btn_changewall_textcolor));
						mSelected = position;
					} else {
						mSelected = position;
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		/**
		 * Keeps the caller's list rather than a copy, which is how the activity's appends reach
		 * the grid.
		 */
		public void setData(List<WallListResult> data) {
			wallList = data;
		}
	}
	
	class ViewHolder {
		ImageLoaderView imgview;
		ImageView sedview;
		ImageView sedbg;
	}
}
