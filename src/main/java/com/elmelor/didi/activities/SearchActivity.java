/*
 * Takes a keyword from the keyboard's search key, the search button or the saved-keyword list,
 * records it in the keyword database and asks AppContext for page 1 of matching news, sending the
 * stored id and md5 along. The reply comes back through callback, which unpacks the JSON "result"
 * array and posts it to handler. Handler appends each page to mNewsResult, refreshes the result
 * list and uses the page size to decide whether scrolling to the bottom should fetch the next
 * page. mStrSearch and mCurrentPageNum carry the query between these steps. Tapping a result opens
 * a screen picked by the item's type id.
 */
package com.elmelor.didi.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmelor.appexception.AppException;
import com.elmelor.didi.R;
import com.elmelor.didi.adapter.SearchListAdapter;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.data.database.DBSearchKeyWordHandler;
import com.elmelor.didi.data.mo.NewsResult;
import com.elmelor.didi.main.AppContext;
import com.elmelor.didi.pullrefresh.ui.PullToRefreshBase;
import com.elmelor.didi.pullrefresh.ui.PullToRefreshListView;
import com.elmelor.didi.util.ConfigTools;
import com.elmelor.didi.util.InputTools;
import com.elmelor.didi.util.Log;
import com.elmelor.didi.util.ScreenManager;
import com.elmelor.didi.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 搜索Activity
 */
public class SearchActivity extends SuperActivity {
	private TextView mTvSearch; // 搜索
	private ImageView mIvDeleteText; // 删除文本
	private EditText mEtSearch; // 搜索关键字输入框
	private PullToRefreshListView mPullRefreshListView; // 搜索结果List上拉下拉刷新
	private ListView mLvSearchResult; // 搜索结果List
	private ListView mLvSearchKeyword; // 搜索关键字List
	private AppContext mAppContext;
	String TAG = "SearchActivity";

	/**
	 * Holds the raw text only briefly, then the keywordToSend form; paging requests reuse this
	 * filtered value.
	 */
	private String mStrSearch; // 搜索关键字
	private String mStrId;
	private String mStrMd5;

	private DBSearchKeyWordHandler mDBkeywordHandler; // 数据库Handler
	private KeyWordListAdapter mKeyWordListAdapter;
	private List<String> mListKeyWord;

	private SearchListAdapter mSearchListAdapter;
	private Boolean mBolHasMore = true; // 是否有分页的标志
	/**
	 * Each accepted page is appended here, and onItemClick indexes it by list position; a typed or
	 * button search replaces it with an empty list.
	 */
	private List<NewsResult> mNewsResult = new ArrayList<NewsResult>();
	/**
	 * Each new search resets this to 1, and handler advances it only after a page is accepted, so
	 * a dropped page does not move it on.
	 */
	private int mCurrentPageNum = 1; // 要加载的页数
	private boolean isRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		Log.e(TAG, "oncreate1");
		
				// Order matters: findView needs the inflated layout, initData needs the views
				// found by findView, and setListener needs mLvSearchResult, the adapters and the
				// database handler that initData creates.
				setContentView(R.layout.layout_search);
				ScreenManager.getScreenManager().pushActivity(this);
				ConfigTools.getSharedPreferences(this); // 取得配置文件
				
				findView();
				initData();
				setListener();

	}

	@Override
	public void findView() {

		// 搜索
		mTvSearch = (TextView) findViewById(R.id.tvSearch);
		mIvDeleteText = (ImageView) findViewById(R.id.ivDeleteText);

		// 搜索的关键字输入框
		mEtSearch = (EditText) findViewById(R.id.etSearch);
		// 搜索结果List
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lvSearchResult);
		// 搜索关键字List
		mLvSearchKeyword = (ListView) findViewById(R.id.lvSearchKeyword);

	}

	@Override
	public void setListener() {
		mTvSearch.setOnClickListener(this);
		
		// Clearing the text fires afterTextChanged with length 0, which brings the keyword history
		// back.
		mIvDeleteText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEtSearch.setText("");
			}
		});
		
		mEtSearch.setOnClickListener(this); // 搜索的关键字输入框

		mEtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// With the box empty, the clear icon is hidden, the history is reloaded from the
				// database and the shown results are emptied, so the history list takes over the
				// screen again.
				if(s.length() == 0){					
					mIvDeleteText.setVisibility(View.GONE);					
					mKeyWordListAdapter.setData(mDBkeywordHandler
							.getKeyWordsAll());
					mNewsResult.clear();
					mSearchListAdapter.notifyDataSetChanged();
					mKeyWordListAdapter.notifyDataSetChanged();
					mLvSearchKeyword.setVisibility(View.VISIBLE);
					return;
				}
				else{
					mIvDeleteText.setVisibility(View.VISIBLE);
				}
				
			}
		});

		mEtSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the keyboard's search key is handled; returning false leaves every
						// other action to default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							// Unlike the search button, this path neither rejects an empty keyword
							// nor shows the loading dialog.
							mStrSearch = mEtSearch.getText().toString();
							InputMethodManager imm = (InputMethodManager) mEtSearch
									.getContext().getSystemService(
											INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

							// Turns loading more back on, since an earlier short or empty page may
							// have switched it off.
							mPullRefreshListView.setHasMoreData(true);
							mLvSearchKeyword.setVisibility(View.GONE);
							// The keyword is stored as typed, before keywordToSend strips it, and
							// any row for it is deleted before it is inserted again.
							mDBkeywordHandler.deleteRowFromTable(mStrSearch);
							mDBkeywordHandler.insertDataIntoDatabase(mStrSearch);//添加进数据库

							// A fresh list keeps the new results from being appended to the
							// previous search's results; the adapter is handed this list when page
							// 1 arrives.
							mNewsResult = new ArrayList<NewsResult>();
							mLvSearchResult.setVisibility(View.VISIBLE);
							mStrSearch = keywordToSend(mStrSearch);
							mCurrentPageNum = 1;
							mAppContext.requesNewList(SearchActivity.this,
									mStrId, mStrMd5, "RequestSearch", "", "",
									mCurrentPageNum, mStrSearch);
							return true;
						}
						return false;
					}
				});

		mLvSearchKeyword.setOnItemClickListener(this); // 搜索关键字LIst的item
		
		mLvSearchResult.setOnItemClickListener(this);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.e(TAG, "===============onPullDownToRefresh");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.e(TAG, "===============onPullUpToRefresh");
						// Asks for mCurrentPageNum, which handler has already moved past the last
						// accepted page, using the filtered keyword of the current search.
						mAppContext.requesNewList(SearchActivity.this, mStrId,
								mStrMd5, "RequestSearch", "", "",
								mCurrentPageNum, mStrSearch);
					}
				});

	}

	@SuppressLint("NewApi")
	@Override
	public void initData() {
		mAppContext = (AppContext) getApplication();
		mStrSearch = "";
		mStrId = ConfigTools.getConfigValue("id", "");
		mStrMd5 = ConfigTools.getConfigValue("md5", "");
		// Only scrolling to the bottom loads more; pulling in either direction is off, so
		// onPullDownToRefresh only logs.
		mPullRefreshListView.setPullLoadEnabled(false);// 禁止上拉加载
		mPullRefreshListView.setScrollLoadEnabled(true);// 滚动到底部自动加载更多
		mPullRefreshListView.setPullRefreshEnabled(false);

		// 搜索的内容的Listview
		mLvSearchResult = mPullRefreshListView.getRefreshableView();
		// The inner ListView stays hidden until the first search.
		mLvSearchResult.setVisibility(View.GONE);
		mSearchListAdapter = new SearchListAdapter(this);
		mLvSearchResult.setAdapter(mSearchListAdapter);

		mDBkeywordHandler = new DBSearchKeyWordHandler(SearchActivity.this); // 初始化数据库
		// Opened here and closed in onDestroy; every keyword read and write in this activity goes
		// through this handler.
		mDBkeywordHandler.open(); // 打开
		mKeyWordListAdapter = new KeyWordListAdapter(this);
		mKeyWordListAdapter.setData(mDBkeywordHandler.getKeyWordsAll());
		mLvSearchKeyword.setAdapter(mKeyWordListAdapter);

	}

	/**
	 * The keyword as a search sends it: without any whitespace and filtered. If filtering fails,
	 * the request still goes out, with an empty keyword.
	 */
	private static String keywordToSend(String keyword) {
		try {
			// Example: "red  rose " becomes "redrose" before stringFilter sees it, because every
			// whitespace character is removed.
			return StringUtil.stringFilter(keyword.replaceAll("\\s*", ""));
		} catch (PatternSyntaxException e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public void onClick(View view) {

		Log.e(TAG, "==============view.getId():" + view.getId());

		// Clicks on the search box also arrive here and match no case.
		switch (view.getId()) {
		case R.id.back_select_wall:
			ScreenManager.getScreenManager().popActivity(this);
			break;
		case R.id.tvSearch: // 搜索
			mStrSearch = mEtSearch.getText().toString();
			// getText().toString() gives a string, so only the empty string is rejected; text of
			// only spaces passes and reaches keywordToSend with nothing left after stripping.
			if (mStrSearch == null || mStrSearch.equals("")) {
				Toast.makeText(SearchActivity.this, "请输入搜索内容！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			InputTools.HideKeyboard(mEtSearch);
			// Handler hides this dialog on any message, success or not.
			onCreateDialog(LOADING_DIALOG).show();

			mPullRefreshListView.setHasMoreData(true);
			mLvSearchKeyword.setVisibility(View.GONE);
			mDBkeywordHandler.deleteRowFromTable(mStrSearch);
			mDBkeywordHandler.insertDataIntoDatabase(mStrSearch);

			mNewsResult = new ArrayList<NewsResult>();
			mLvSearchResult.setVisibility(View.VISIBLE);
			mStrSearch = keywordToSend(mStrSearch);
			mCurrentPageNum = 1;
			mAppContext.requesNewList(SearchActivity.this, mStrId, mStrMd5,
					"RequestSearch", "", "", mCurrentPageNum, mStrSearch);
			break;

		}

	}

	@Override
	public boolean callback(String type, int position, Object obj,
			AppException exception) {
		Log.e("ZhaoLei", "type:" + type + " position:" + position + " obj:"
				+ obj);
		boolean bolResult = false;
		String result;
		try {
			// A reply that is not a String is handled like an empty one: message 0 stops further
			// loading.
			result = (String) obj;
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
			return false;
		}
		Log.e("ZhaoLei", "==========result:" + result);

		if (result == null || result.equals("")) {
			handler.sendEmptyMessage(0);
		} else {
			result = StringUtil.formatString(result);
			String strJsonObject = "";
			try {
				JSONObject jsonobject = new JSONObject(result);
				// A missing "result" key also throws JSONException, so it is handled like
				// unparseable JSON.
				strJsonObject = jsonobject.get("result").toString();
			} catch (JSONException e) {
				handler.sendEmptyMessage(0);
				e.printStackTrace();
				return false;
			}
			Log.e("ZhaoLei", "==========strJsonObject:" + strJsonObject);

			// An empty JSON array, or a null result, means no more results. Case 0 then stops
			// further loading.
			if (strJsonObject == null || strJsonObject.equals("[]") || strJsonObject.equals("null")) {
				handler.sendEmptyMessage(0);
			} else {
				// For any other request type, no message is posted and false is returned.
				if ("RequestSearch".equals(type)) {
					Gson gson = new Gson();
					Type type2 = new TypeToken<ArrayList<NewsResult>>() {
					}.getType();
					Log.e("ZhaoLei", "==========111111111111111111:");
					// Gson maps each array element to a NewsResult; an element that does not fit
					// throws here, and nothing catches it.
					List<NewsResult> newlist = gson.fromJson(
							strJsonObject, type2);
					Log.e("ZhaoLei", "==========222222222222222:");

					// The page is posted, not applied here, so the list and views are changed on
					// the handler's thread.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = newlist;
					handler.sendMessage(msg);

					Log.e(TAG, "send message");
					bolResult = true;
				}

			}
		}

		return bolResult;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A history tap sends the same request as a typed search, but this path neither replaces
		// mNewsResult nor resets the has-more flag.
		if (parent == mLvSearchKeyword) {
			mStrSearch = mKeyWordListAdapter.getKeyword(position);
			mEtSearch.setText(mStrSearch);
			mEtSearch.setSelection(mEtSearch.getText().length());
			mLvSearchKeyword.setVisibility(View.GONE);
			mDBkeywordHandler.deleteRowFromTable(mStrSearch);
			mDBkeywordHandler.insertDataIntoDatabase(mStrSearch);
			mLvSearchResult.setVisibility(View.VISIBLE);
			mStrSearch = keywordToSend(mStrSearch);
			mCurrentPageNum = 1;
			mAppContext.requesNewList(SearchActivity.this, mStrId, mStrMd5,
					"RequestSearch", "", "", mCurrentPageNum, mStrSearch);
		}else{
			// The position indexes mNewsResult directly, the same list the search adapter was
			// given.
			String typeid = mNewsResult.get(position).getTypeid();
			Log.e(TAG, "=========typeid:" + typeid);
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putSerializable("newsdetail", mNewsResult.get(position));
			intent.putExtras(b);

			// Each type id picks a detail screen, and the item travels with it as the Serializable
			// extra "newsdetail".
			if (typeid.equals("207")) {
				intent.setClass(SearchActivity.this, GongYiDetailActivity.class);
			} else if (typeid.equals("203")) {
				intent.setClass(SearchActivity.this, VideoActivity.class);
			} else if (typeid.equals("204")) {
				intent.setClass(SearchActivity.this, PictureActivity.class);
			} else if (typeid.equals("205")) {
				intent.setClass(SearchActivity.this, MusicActivity.class);
			} else if (typeid.equals("206")) {
				intent.setClass(SearchActivity.this, WordsActivity.class);
			} else {
				// No screen shows other types.
				return;
			}
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}

	}

	/**
	 * Created on the thread that builds the activity, so its messages run there. Callback sends 0
	 * for missing or bad data, and 1 with a List<NewsResult> page.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg == null) {
			} else {
				// Every message closes the loading dialog, so each outcome of a search ends it.
				hideProgressDialog();
				Log.e("ZhaoLei", "==========msg.what:" + msg.what);
				switch (msg.what) {
				case 0:
					mPullRefreshListView.onPullDownRefreshComplete();
					mPullRefreshListView.onPullUpRefreshComplete();
					mPullRefreshListView.setHasMoreData(false);
					break;
				case 1: { // 收到搜索结果
					hideProgressDialog();
					Log.e("ZhaoLei", "==========111111111:");
					mLvSearchKeyword.setVisibility(View.GONE);
					List<NewsResult> listAdd = (List<NewsResult>) msg.obj;
					// Appending "" turns a null station into the string "null", so only a literal
					// "fail" drops the page.
					String strStation = listAdd.get(0).getStation() + "";
					// If the first item's station is "fail", the whole page is dropped: nothing is
					// appended and the page number does not advance; the indicators still stop.
					if (strStation.equals("fail")) {
						mPullRefreshListView.onPullDownRefreshComplete();
						mPullRefreshListView.onPullUpRefreshComplete();
					} else {
						int size = listAdd.size();
						Log.e("ZhaoLei", "==========listAdd.size()=:" + size);
						Log.e("ZhaoLei", "==========aaaaaaaaaaa:");
						for (int i = 0; i < size; i++) {
							mNewsResult.add(listAdd.get(i));
						}
						Log.e("ZhaoLei", "==========bbbbbbbbb:");
						mSearchListAdapter.setData(mNewsResult);
						Log.e("ZhaoLei", "==========ccccccccccccc:");
						// For the first page the adapter is set again, which also returns the list
						// to the top; later pages only notify, so the scroll position stays.
						if (mCurrentPageNum == 1) {
							mLvSearchResult.setAdapter(mSearchListAdapter);
						} else {
							mSearchListAdapter.notifyDataSetChanged();
						}

						// Page size is taken as 10. A reply of 7 items marks the last page and
						// stops scroll loading, while 10 items keeps loading on, and the next
						// scroll asks for page 2.
						if (size < 10) {
							mPullRefreshListView.onPullDownRefreshComplete();
							mPullRefreshListView.onPullUpRefreshComplete();
							mPullRefreshListView.setHasMoreData(false);
						} else {
							mPullRefreshListView.setHasMoreData(true);
							mPullRefreshListView.onPullDownRefreshComplete();
							mPullRefreshListView.onPullUpRefreshComplete();
						}
						mCurrentPageNum++;
					}
				}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Lists the saved keywords, each with a delete icon; rows are recycled through ViewHolder.
	 */
	private class KeyWordListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Context context;
		List<String> keywords;

		public KeyWordListAdapter(Context c) {
			this.context = c;
			this.inflater = LayoutInflater.from(c);
			this.keywords = new ArrayList<String>();
		}

		public int getCount() {
			return keywords.size();
		}

		/**
		 * Returns the position, not the keyword; callers use getKeyword for the text.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_keyword_list, null);
				holder = new ViewHolder();
				holder.tvKeyword = (TextView) convertView.findViewById(R.id.tvKeyword);
				holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelKeyword);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvKeyword.setText(keywords.get(position));
			if (DataModel.TF_CORESANS_FONT != null) {
				holder.tvKeyword.setTypeface(DataModel.TF_CORESANS_FONT);
			}
			
			// Set again on every bind because a recycled row may now show a different position. A
			// click deletes that keyword, reloads the whole list from the database and redraws.
			holder.ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDBkeywordHandler.deleteRowFromTable(keywords.get(position));
					setData(mDBkeywordHandler.getKeyWordsAll());
					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		// 设置数据
		public void setData(List<String> list) {
			// Replaces the list reference; notifyDataSetChanged must follow before the view
			// updates.
			this.keywords = list;
		}

		public String getKeyword(int position) {
			return keywords.get(position);
		}

		private class ViewHolder {
			TextView tvKeyword;
			ImageView ivDelete;
		}

	}
	
	@Override
	protected void onDestroy() {
		// Closes the handle opened in initData; the null check covers an activity destroyed before
		// initData ran.
		if (mDBkeywordHandler != null) {
			mDBkeywordHandler.close();
		}
		super.onDestroy();
	}
}
