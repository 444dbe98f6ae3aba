/*
 * Shows a pull-to-refresh list of entries of type "207", fetched through AppContext.requesNewList
 * under the tag "GongYiList", and opens GongYiDetailActivity when a row is tapped. onCreateView
 * fires the first request, and pull-down and pull-up gestures fire later ones. Each reply comes
 * back through callback, which parses the JSON "result" array into NewsResult objects and posts it
 * to handler. handleMessage then either replaces the list (DISPLAY_NEWS_NORMAL) or appends to it
 * (ADD_NEWS_NORMAL). The shared state is isRefresh and dataShowednum: they decide which message
 * callback posts, and dataShowednum also sets the page number of the next pull-up request.
 */
package com.elmelor.didi.wigdet;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.elmelor.appexception.AppException;
import com.elmelor.didi.R;
import com.elmelor.didi.activities.GongYiDetailActivity;
import com.elmelor.didi.adapter.GongYiListAdapter;
import com.elmelor.didi.data.mo.NewsResult;
import com.elmelor.didi.main.AppContext;
import com.elmelor.didi.pullrefresh.ui.PullToRefreshBase;
import com.elmelor.didi.pullrefresh.ui.PullToRefreshListView;
import com.elmelor.didi.util.ConfigTools;
import com.elmelor.didi.util.Log;
import com.elmelor.didi.util.StringUtil;
import com.elmelor.netty.data.net.CallbackListener;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GongYiFragment extends Fragment implements CallbackListener{

	/**
	 * Backing list for the adapter: replaced by DISPLAY_NEWS_NORMAL, appended to by
	 * ADD_NEWS_NORMAL, and indexed by row position on item click.
	 */
	private List<NewsResult> mListNewsNormal;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Set only by a pull-down and cleared after its reply is displayed, so callback posts a full
	 * replace instead of an append while a refresh is pending.
	 */
	private boolean isRefresh;
	private ListView mListView;
	private GongYiListAdapter mGongYiListAdapter;
	private AppContext mAppContext;
	
	private String mStrId;
	private String mStrMd5;
	/**
	 * Count of pages shown so far; requests ask for page dataShowednum + 1, and 0 means nothing
	 * has been displayed yet.
	 */
	private int dataShowednum = 0;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private static final String TAG = "GongYiFragment";
	private static final String NEW_TYPE = "207";
	
	public final static int DISPLAY_NEWS_NORMAL = 1;
	public final static int ADD_NEWS_NORMAL = 2;

	private TextView tvPreviousVedio,tvNextVedio;
	private int curNewsPosition = 0;
	private LinearLayout linPreviousVedio,linNextVedio;
	private ScrollView svVideoDetail;
	
	private final String URL_START = "http://video.example/";
	private final String URL_END = ".html";
	private int videosNum;
	
	public static GongYiFragment newInstance() {
		Log.e(TAG, "newInstance");
		return new GongYiFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate");
		// The id and md5 read here are sent unchanged with every list request this fragment makes.
		ConfigTools.getSharedPreferences(getActivity());
		mStrId = ConfigTools.getConfigValue("id", "");
		mStrMd5 = ConfigTools.getConfigValue("md5", "");
		mGongYiListAdapter = new GongYiListAdapter(getActivity());
		mAppContext = (AppContext) getActivity().getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.e(TAG, "onCreateView");
		
		View view = inflater.inflate(R.layout.fragment_gong_yi, container,
				false);
		
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setPullLoadEnabled(false);
		mPullRefreshListView.setScrollLoadEnabled(true);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e(TAG, "===============onPullDownToRefresh");
				// Set before the request so the reply is treated as a replace and handleMessage
				// stops both refresh indicators.
				isRefresh = true;
				mAppContext.requesNewList(GongYiFragment.this, mStrId, mStrMd5,
						"GongYiList", NEW_TYPE, "", 1, "");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e(TAG, "===============onPullUpToRefresh");
				// Example: after the first display dataShowednum is 1, so this asks for page 2; a
				// full reply raises it to 2 and the next pull-up asks for page 3.
				mAppContext.requesNewList(GongYiFragment.this, mStrId, mStrMd5,
						"GongYiList", NEW_TYPE, "",
						(dataShowednum + 1), "");
			}
		});

		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDivider(getResources().getDrawable(R.color.bg_main_screen));  
        mListView.setDividerHeight(20);  
		Drawable selector = getResources().getDrawable(R.color.transparent);
		mListView.setSelector(selector);

		mListView.setAdapter(mGongYiListAdapter);

		// Initial load; dataShowednum is still 0 here, so page 1 is requested and callback will
		// post DISPLAY_NEWS_NORMAL.
		mAppContext.requesNewList(GongYiFragment.this, mStrId, mStrMd5,
				"GongYiList", NEW_TYPE, "", dataShowednum + 1, "");

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), GongYiDetailActivity.class);
				Bundle b = new Bundle();
				// The click position indexes mListNewsNormal directly, so placeholder rows added
				// by handleMessage are passed to the detail screen too.
				b.putSerializable("newsdetail", mListNewsNormal.get(arg2));
				intent.putExtras(b);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}

		});
		
		return view;
	}


	private void initUI() {

	}

	protected void updateUI() {
		initUI();
	}

	/**
	 * Handles only the "GongYiList" type and returns true only when a parsed list was posted. Every
	 * failure path posts message 0, which just stops the refresh indicators.
	 */
	@Override
	public boolean callback(String type, int position, Object obj,
			AppException appException) {
		List<NewsResult> objNewsResults;
		boolean bValue = false;
		if ("GongYiList".equals(type)) {
			String strData;
			try {
				// A non-String reply throws ClassCastException here; a null reply passes the cast
				// and is caught by the empty check below.
				strData = (String) obj;
			} catch (Exception e1) {
				e1.printStackTrace();
				handler.sendEmptyMessage(0);
				return bValue;
			}

			if (strData == null || strData.equals("")) {
				handler.sendEmptyMessage(0);
				return bValue;
			}
			
			strData = StringUtil.formatString(strData);

			String result;
			try {
				// JSONObject.get throws JSONException when "result" is missing; toString turns the
				// array back into JSON text for Gson.
				result = new JSONObject(strData).get("result").toString();

			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
				return bValue;
			}

			if (result == null || result.equals("")) {
				handler.sendEmptyMessage(0);
				return bValue;
			}

			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<NewsResult>>() {
			}.getType();
			try {
				objNewsResults = gson.fromJson(result, listType);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
				return bValue;
			}

			if(objNewsResults != null){
				int iSize = objNewsResults.size();
				Log.e(TAG, "========== list.size():" + iSize);
			} else {
				// A result of JSON null gives no list.
				handler.sendEmptyMessage(0);
				return bValue;
			}
			Message msg = new Message();
			// The first reply, or any reply after a pull-down, replaces the list; every later
			// reply is appended as a further page.
			if (dataShowednum == 0 || isRefresh) {
				msg.what = DISPLAY_NEWS_NORMAL;
			} else {
				msg.what = ADD_NEWS_NORMAL;
			}
			
			msg.obj = objNewsResults;
			handler.sendMessage(msg);
			bValue = true;
		}

		return bValue;
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullRefreshListView.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 gives an empty label instead of a formatted epoch date.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * Receives the results callback posts; every view and list change happens in handleMessage,
	 * and message 0 from failed replies falls to the default branch.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg == null)
				return;
			Log.e(TAG, "==========msg.what:"+msg.what );
			switch (msg.what) {
			case DISPLAY_NEWS_NORMAL:
				Log.e(TAG, "==========111111111111:");
				mListNewsNormal = (List<NewsResult>) msg.obj;	
				// Pad short result lists with placeholder entries
				if(mListNewsNormal.size() <= 0){
					NewsResult _NewsResult = new NewsResult();
					_NewsResult.setTitle("一张桌子的等待");
					_NewsResult.setJine("210");
					_NewsResult.setYizan("5.6");
					_NewsResult.setPic("http://images.example/upload/20150427/20150427131516_28627.png");
					mListNewsNormal.add(_NewsResult);
					
					_NewsResult = new NewsResult();
					
					_NewsResult.setTitle("一个眼睛的呼唤");
					_NewsResult.setJine("370");
					_NewsResult.setYizan("0");
					_NewsResult.setPic("http://images.example/upload/20150427/20150427131516_28627.png");
					mListNewsNormal.add(_NewsResult);
				}else if(mListNewsNormal.size() == 1){
					NewsResult _NewsResult = new NewsResult();
					_NewsResult.setTitle("一副眼镜的期望");
					_NewsResult.setJine("370");
					_NewsResult.setYizan("0");
					_NewsResult.setPic("http://images.example/upload/20150427/20150427131516_28627.png");
					mListNewsNormal.add(_NewsResult);
				}
				mGongYiListAdapter.setData(mListNewsNormal);
				mGongYiListAdapter.notifyDataSetChanged();
				
				// After a full replace the count is always 1, so the next pull-up asks for page 2.
				dataShowednum = 0;
				dataShowednum++;
				// Indicators are stopped and the update time is stamped only for a pull-down; the
				// initial load leaves them as they are.
				if (isRefresh) {
					mPullRefreshListView.onPullDownRefreshComplete();
					mPullRefreshListView.onPullUpRefreshComplete();
					setLastUpdateTime();
					isRefresh = false;
				}
				break;
			case ADD_NEWS_NORMAL:
				Log.e(TAG, "==========111111111111:");
				List<NewsResult> objNewsResultsAdd = (List<NewsResult>) msg.obj;
				
				int iSize = objNewsResultsAdd.size();

				// An empty page breaks before the count is increased, so a later pull-up asks for
				// the same page number again.
				if (iSize <= 0) {
					mPullRefreshListView.onPullDownRefreshComplete();
					mPullRefreshListView.onPullUpRefreshComplete();
					mPullRefreshListView.setHasMoreData(false);
					break;
				} else if (iSize < 10) {
					mPullRefreshListView.onPullDownRefreshComplete();
					mPullRefreshListView.onPullUpRefreshComplete();
					mPullRefreshListView.setHasMoreData(false);
				} else {
					mPullRefreshListView.setHasMoreData(true);
				}
				dataShowednum++;
				for (int i = 0; i < iSize; i++) {
					mListNewsNormal.add(objNewsResultsAdd.get(i));
				}
				mGongYiListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onPullDownRefreshComplete();
				mPullRefreshListView.onPullUpRefreshComplete();

				break;
			default:
				// Reached for message 0, which callback posts on every failed reply, so a failed
				// request still ends any running refresh animation.
				mPullRefreshListView.onPullDownRefreshComplete();
				mPullRefreshListView.onPullUpRefreshComplete();
				break;
			}

		}
	};

	private Runnable runnable = new Runnable() {
		public void run() {
			svVideoDetail.scrollTo(0, 0); 
		}
	};

}
