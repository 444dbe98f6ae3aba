/*
 * Shows one charity item passed in the intent: its title, a two-line summary, progress figures, a
 * picture carousel and a paged list of likes. initData fills the static views and sends two
 * requests through AppContext. callback parses each reply's "result" field and hands the list to
 * the handler as message 1 (pictures) or 4 (likes), or sends message 0 on failure. The handler
 * also drives the progress animation (message 2) and the carousel autoplay (message 3, every 5 s),
 * which pager touches, onStop and onRestart cancel or reschedule. Scrolling the like list down to
 * its footer asks for the next page, counted by mCurrentPageNum.
 */
package com.elmelor.didi.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmelor.appexception.AppException;
import com.elmelor.didi.R;
import com.elmelor.didi.adapter.ZanListAdapter;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.data.MyViewPager;
import com.elmelor.didi.data.mo.AuthorZanResult;
import com.elmelor.didi.data.mo.NewsPicResults;
import com.elmelor.didi.data.mo.NewsResult;
import com.elmelor.didi.main.AppContext;
import com.elmelor.didi.util.ConfigTools;
import com.elmelor.didi.util.ImageDownloader;
import com.elmelor.didi.util.Log;
import com.elmelor.didi.util.ScreenManager;
import com.elmelor.didi.util.StringUtil;
import com.elmelor.didi.wigdet.GongYiContentPopupWindow;
import com.elmelor.didi.wigdet.ImageLoaderView;
import com.elmelor.didi.wigdet.InnerListView;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公益细节页面
 */
public class GongYiDetailActivity extends SuperActivity implements AbsListView.OnScrollListener {

	private MyViewPager mViewPager;
	private CirclePageIndicator mCirclePageIndicator;
	private TextView mTvNewsTitle;
	private TextView mTvNewsContent;
	private TextView mTvComplete;
	private TextView mTvYizan;
	private TextView mTvJine;
	private TextView mTvStation;
	private ProgressBar mProgressBar;
	private TextView mTvShare;
	private ImageView mIvBack;
	private InnerListView mListView;
	private TextView mTvLoading;
	private ScrollView mParentScrollview;
	private ProgressBar mLoadProgressBar;
	private ZanListAdapter mZanListAdapter;
	private GongYiContentPopupWindow mContentWindow;
	private List<NewsPicResults> mNewsPicResults;
	private MyNewsPicViewPagerAdapter mViewPagerAdapter;
	private String TAG = "GongYiDetailActivity";
	private NewsResult mNewsResult;
	/**
	 * Next value that message 2 writes into the progress bar; it climbs from 0 by one per message.
	 */
	private int mIntProgress = 0;
	private DecimalFormat mDecimalFormat = new DecimalFormat("0.0");
	/**
	 * Set in onStop and cleared in onRestart; while it is set, newly arrived pictures do not start
	 * autoplay.
	 */
	private Boolean mBolStopPlay = false;
	private String mStrId;
	private String mStrMd5;
	private AppContext mAppContext;
	/**
	 * True while the current pager gesture is judged horizontal; ACTION_UP and ACTION_CANCEL read
	 * it to decide how to hand the gesture back.
	 */
	private boolean mIsBeingDragged = true;
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * The share link is this prefix, then the news id, then HTMLEnd, so id 12 gives the prefix
	 * followed by "12.html".
	 */
	private static final String HTMLSTART = "http://gongyi.example/";
	private static final String HTMLEnd = ".html";
	/**
	 * Type code sent with every like-list request from this screen.
	 */
	private static final String ZAN_TYPE = "4";
	private String mStrNewsId;
	private String mStrGongYiPic;
	private String mStrTitle;
	private View mLoadingView;
	/**
	 * Total horizontal and vertical movement summed since the last ACTION_DOWN on the pager.
	 */
	private float xDistance;
	private float yDistance;
	/**
	 * Every page of likes loaded so far is appended here, and the adapter is handed this whole
	 * list each time.
	 */
	private List<AuthorZanResult> mAuthorZanResult = new ArrayList<AuthorZanResult>();
	private int lastVisibileItem;

	/**
	 * Created together with the activity, so its messages run on the main thread, where views may
	 * be changed; the progress thread reaches the views only through it.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg != null) {
				Log.e("DevLog", "==========11111111:" + msg.what);
				switch (msg.what) {
				case 1:
					mNewsPicResults = (List<NewsPicResults>) msg.obj;
					mViewPagerAdapter.setData(mNewsPicResults);
					mViewPagerAdapter.notifyDataSetChanged();
					// Autoplay starts only after the pictures arrive and then reschedules itself
					// every 5 s. Pictures that arrive once the screen has stopped leave it to
					// onRestart.
					if (!mBolStopPlay) {
						handler.sendEmptyMessageDelayed(3, 5000);
					}
					break;
				case 2:
					mProgressBar.setProgress(mIntProgress);
					mIntProgress++;
					break;
				case 3:
					// Moves one page forward and wraps after the last, so three pictures play 0,
					// 1, 2, 0.
					int index = mViewPager.getCurrentItem();
					index++;
					if (index >= mNewsPicResults.size()) {
						index = 0;
					}
					mViewPager.setCurrentItem(index);
					handler.sendEmptyMessageDelayed(3, 5000);
					break;
				case 0:
					// A failed request puts the footer back, so scrolling to it asks again.
					mTvLoading.setVisibility(View.VISIBLE);
					mLoadProgressBar.setVisibility(View.GONE);
					break;
				case 4:
					int nCount;
					List<AuthorZanResult> listAdd = (List<AuthorZanResult>) msg.obj;
					nCount = listAdd.size();
					Log.e("DevLog", "==========listAdd.size()=:" + nCount);
					for (int i = 0; i < nCount; i++) {
						mAuthorZanResult.add(listAdd.get(i));
					}
					Log.e("DevLog", "==========bbbbbbbbb:");
					mZanListAdapter.setData(mAuthorZanResult);
					Log.e("DevLog", "==========ccccccccccccc:");
					// The first page attaches the adapter; later pages only refresh it and turn
					// the footer spinner back into text.
					if (mCurrentPageNum == 1) {
						mListView.setAdapter(mZanListAdapter);
					} else {
						mZanListAdapter.notifyDataSetChanged();
						mTvLoading.setVisibility(View.VISIBLE);
						mLoadProgressBar.setVisibility(View.GONE);
					}
					// A page with fewer than 10 rows is taken as the last one, so the footer is
					// removed and no longer leads to another load.
					if (nCount < 10) {
						mListView.removeFooterView(mLoadingView);
					}
					if (mCurrentPageNum == 1) {
						// Posted rather than called, so the jump to the top of the ScrollView runs
						// after this message has finished.
						handler.post(new Runnable() {
							public void run() {
								mParentScrollview.fullScroll(ScrollView.FOCUS_UP);
							} });
					}
					// Advanced only after a page has arrived, so a failed request asks for the
					// same page again.
					mCurrentPageNum++;
					Log.e("DevLog", "555555555555==========mCurrentPageNum:" + mCurrentPageNum);
					break;
				default:
					break;
				}
			}

		}
	};
	/**
	 * Page to ask for next; it starts at 1 and serves both the first request and the footer loads.
	 */
	private int mCurrentPageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "=========onCreate:");
		super.onCreate(savedInstanceState);
		// Registered with ScreenManager, whose popActivity closes this screen from the back button
		// and when the extra is missing.
		ScreenManager.getScreenManager().pushActivity(this);
		setContentView(R.layout.layout_gongyidetail);
		// Order matters: initData and setListener use the views found here.
		findView();
		initData();
		setListener();
	}

	@Override
	public void findView() {
		mIvBack = (ImageView) findViewById(R.id.back_gongyidetail);
		mTvNewsTitle = (TextView) findViewById(R.id.gongyi_title);
		mTvNewsContent = (TextView) findViewById(R.id.gongyi_content);
		mViewPager = (MyViewPager) findViewById(R.id.viewpager_gongyi_pic);
		mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator_gongyi);
		mTvComplete = (TextView) findViewById(R.id.tv_complete_percentage);
		mTvYizan = (TextView) findViewById(R.id.tv_Yizan);
		mTvJine = (TextView) findViewById(R.id.tv_target_jine);
		mTvStation = (TextView) findViewById(R.id.tvStation);
		mProgressBar = (ProgressBar) findViewById(R.id.gongyi_progress_bar);
		mListView = (InnerListView) findViewById(R.id.lvZan);
		mParentScrollview = (ScrollView) findViewById(R.id.parentscrollview);
		mListView.setParentScrollView(mParentScrollview);
		mZanListAdapter = new ZanListAdapter(GongYiDetailActivity.this);
		mZanListAdapter.setHideTitle(true);
		// Caps the list at 70% of the screen height, so 1920 pixels give 1344.
		mListView.setMaxHeight(DataModel.screenHeight * 7 / 10);
		// 添加更多
		mLoadingView = getLayoutInflater().inflate(R.layout.loading_more, null);
		mListView.addFooterView(mLoadingView);

		mLoadProgressBar = (ProgressBar) mLoadingView.findViewById(R.id.progressbar_moredata);
		mTvLoading = (TextView) mLoadingView.findViewById(R.id.textview_loading);
		mTvShare = (TextView) findViewById(R.id.share_gongyi);

		// 赋字体
		TextView constComplete = (TextView) findViewById(R.id.constComplete);
		TextView constState = (TextView) findViewById(R.id.constState);

		// The font is applied only when it has been loaded; otherwise the layout's font stays.
		if (DataModel.TF_CORESANS_FONT != null) {
			mTvNewsTitle.setTypeface(DataModel.TF_CORESANS_FONT);
			mTvNewsContent.setTypeface(DataModel.TF_CORESANS_FONT);
			mTvComplete.setTypeface(DataModel.TF_CORESANS_FONT);
			mTvYizan.setTypeface(DataModel.TF_CORESANS_FONT);
			mTvJine.setTypeface(DataModel.TF_CORESANS_FONT);
			mTvStation.setTypeface(DataModel.TF_CORESANS_FONT);

			mTvLoading.setTypeface(DataModel.TF_CORESANS_FONT);
			mTvShare.setTypeface(DataModel.TF_CORESANS_FONT);

			constComplete.setTypeface(DataModel.TF_CORESANS_FONT);
			constState.setTypeface(DataModel.TF_CORESANS_FONT);
		}
	}

	@Override
	public void setListener() {
		mIvBack.setOnClickListener(this);
		mTvNewsContent.setOnClickListener(this);

		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The pager's gesture detector sees every event before the drag tracking below.
				mViewPager.getGestureDetector().onTouchEvent(event);
				float x = event.getRawX();
				float y = event.getRawY();
				switch (event.getAction()) {
				// No break here: a down falls into the move case with zero distance, which counts
				// as horizontal, so touching the pager pauses autoplay at once.
				case MotionEvent.ACTION_DOWN:
					xDistance = yDistance = 0;
					mLastMotionX = x;
					mLastMotionY = y;
				case MotionEvent.ACTION_MOVE:
					float xDiff = Math.abs(x - mLastMotionX);
					float yDiff = Math.abs(y - mLastMotionY);
					xDistance += xDiff;
					yDistance += yDiff;
					float diff = xDistance - yDistance;
					// Horizontal movement wins ties; the parent ScrollView is then kept from
					// taking the gesture and the pending autoplay step is dropped. Moves of 30
					// pixels across and 10 down give 30 > 10, so the pager keeps the drag.
					if (xDistance > yDistance || (Math.abs(xDistance - yDistance) < 0.00001f)) {
						mIsBeingDragged = true;
						mLastMotionX = x;
						mLastMotionY = y;
						v.getParent().requestDisallowInterceptTouchEvent(true);
						handler.removeMessages(3);
					} else {
						// When vertical movement wins, the parent may scroll, and the last point
						// is not moved, so later moves are measured from where horizontal tracking
						// stopped.
						mIsBeingDragged = false;
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
					break;
				case MotionEvent.ACTION_UP:
					// Autoplay resumes 5 s after a horizontal drag ends.
					if (mIsBeingDragged) {
						handler.sendEmptyMessageDelayed(3, 5000);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					if (mIsBeingDragged) {
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
					// The parent took the gesture: autoplay resumes as after a drag.
					handler.sendEmptyMessageDelayed(3, 5000);
					break;
				default:
				}
				// Returning false lets the pager handle the event itself and turn pages as usual.
				return false;
			}
		});

		mListView.setOnScrollListener(this);
		mTvShare.setOnClickListener(this);

	}

	@SuppressLint("NewApi")
	@Override
	public void initData() {
		mNewsResult = (NewsResult) this.getIntent().getSerializableExtra("newsdetail");
		// Without the extra the screen closes at once.
		if (mNewsResult == null) {
			Log.e(TAG, "请传入 newsdetail");
			ScreenManager.getScreenManager().popActivity();
			return;
		}

		// Stored id and md5 read through ConfigTools and sent with every request below.
		mStrId = ConfigTools.getConfigValue("id", "");
		mStrMd5 = ConfigTools.getConfigValue("md5", "");

		mTvNewsTitle.setText(mNewsResult.getTitle());
		ViewTreeObserver vto = mTvNewsContent.getViewTreeObserver();
		// Runs after layout, because the width stays 0 until the view has been measured; the
		// listener removes itself once a width is known.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (mTvNewsContent.getWidth() > 0) {
					TextPaint paint = mTvNewsContent.getPaint();
					int l = mTvNewsContent.getPaddingLeft();
					int r = mTvNewsContent.getPaddingRight();
					// 预留显示"更多>"字符的空间
					int W = (int) paint.getTextSize() * 6;
					// 内容总共显示2行
					int maxW = (mTvNewsContent.getWidth() - l - r) * 2 - W;
					// The whole content is cut with an ellipsis to fit maxW pixels on one measured
					// line, which is about two lines less the room kept for the tag.
					String s = (String) TextUtils.ellipsize(mNewsResult.getContent(), paint, maxW, TextUtils.TruncateAt.END);

					String Tag = " 更多>";
					int start = s.length();
					int end = start + Tag.length();
					SpannableStringBuilder ssBuilder = new SpannableStringBuilder(s + Tag);
					ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.orange));
					// Only the appended tag is coloured orange; the content keeps its normal
					// colour.
					ssBuilder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mTvNewsContent.setText(ssBuilder);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						mTvNewsContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						mTvNewsContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			}
		});

		mNewsPicResults = new ArrayList<NewsPicResults>();
		mAppContext = (AppContext) getApplication();
		mStrNewsId = mNewsResult.getId();
		mStrTitle = mNewsResult.getTitle();
		mStrGongYiPic = mNewsResult.getPic();
		// 获取图片数据
		mAppContext.requestNewsPic(this, mStrId, mStrMd5, mNewsResult.getId(), "requestPic");
		mViewPagerAdapter = new MyNewsPicViewPagerAdapter(this);
		mViewPager.setAdapter(mViewPagerAdapter);
		mCirclePageIndicator.setViewPager(mViewPager);
		mContentWindow = new GongYiContentPopupWindow(this, mStrNewsId);

		// Station codes 1, 2 and 3 map to in progress, preparing and completed; any other code
		// leaves the text from the layout.
		if (mNewsResult.getStation().equals("1")) {
			mTvStation.setText("活动进行中");
		} else if (mNewsResult.getStation().equals("2")) {
			mTvStation.setText("活动准备中");
		} else if (mNewsResult.getStation().equals("3")) {
			mTvStation.setText("活动已完成");
		}
		double doubleYiZan = Double.valueOf(mNewsResult.getYizan());
		double dJinE = Double.valueOf(mNewsResult.getJine());
		// 目标金额为0时按0%处理
		final double dZan = dJinE == 0 ? 0 : 100 * doubleYiZan / dJinE;
		if (dJinE == 0)
			mTvComplete.setText("0.0%");
		else
		mTvComplete.setText(mDecimalFormat.format(dZan) + "%");
		mTvJine.setText("¥" + mNewsResult.getJine());
		mTvYizan.setText("滴滴点赞¥" + mDecimalFormat.format(doubleYiZan));

		// The thread waits 1 s, then sends one message 2 every 4 ms, (int)(dZan * 10) + 1 in all;
		// 30.0 gives 301 messages and leaves the bar at 300.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					for (int i = 0; i <= (int) (dZan * 10); i++) {
						Thread.sleep(4);
						handler.sendEmptyMessage(2);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

		// First page of likes; the reply comes back through callback with the type "AuthorZan".
		mAppContext.requesAuthorZanList(this, mStrId, mStrMd5, "AuthorZan", ZAN_TYPE, mStrNewsId, mCurrentPageNum);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_gongyidetail:
			ScreenManager.getScreenManager().popActivity();
			break;
		case R.id.share_gongyi:
			showShare(false, "", false);
			break;
		case R.id.gongyi_content:
			// Opens the full content in a popup at the bottom centre of the root layout.
			mContentWindow.showAtLocation((View) findViewById(R.id.llGongyiDetail), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}
	}

	/***
	 * 初始化分享信息
	 */
	private void showShare(boolean silent, String platform, final boolean captureView) {
		OnekeyShare oks = new OnekeyShare();
		String htmlUrl = HTMLSTART + mStrNewsId + HTMLEnd;
		oks.setTitle(mStrTitle);
		oks.setTitleUrl(htmlUrl);
		oks.setText(mNewsResult.getContent());
		oks.setImageUrl(mStrGongYiPic);
		oks.setUrl(htmlUrl);
		oks.setSite("滴滴公益");
		oks.setSiteUrl(htmlUrl);
		oks.setVenueName("滴滴公益");
		oks.setSilent(silent);
		oks.setShareFromQQAuthSupport(false);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.show(this);
	}

	@Override
	public boolean callback(String type, int position, Object obj, AppException appException) {
		Log.e("DevLog", "type:" + type + " position:" + position + " obj:" + obj);
		String result; // 请求后返回的结果字段
		try {
			result = (String) obj;
		} catch (Exception e) {
			e.printStackTrace();
			// Message 0 only puts the zan list's footer back from spinner to text.
			handler.sendEmptyMessage(0); // 网站请求错误
			return false;
		}
		Log.e("DevLog", "==========result:" + result);
		if (result != null && !result.equals("")) {
			// The reply goes through StringUtil.formatString before it is parsed as JSON.
			result = StringUtil.formatString(result);

			JSONObject jsonObj = null;

			String strJsonObject;
			try {
				jsonObj = new JSONObject(result);
				strJsonObject = jsonObj.get("result").toString();
			} catch (JSONException e) {
				handler.sendEmptyMessage(0); // 网站请求错误
				e.printStackTrace();
				return false;
			}
			Log.e("DevLog", "==========strJsonObject:" + strJsonObject);
			// An empty value or the literal text "null" counts as a failed request.
			if (strJsonObject != null && !strJsonObject.equals("") && !strJsonObject.equals("null")) {
				if ("requestPic".equals(type)) {
					Gson gson = new Gson();
					// The TypeToken keeps the element type, so Gson builds NewsPicResults objects
					// rather than plain maps.
					Type listType = new TypeToken<ArrayList<NewsPicResults>>() {
					}.getType();
					List<NewsPicResults> list = gson.fromJson(strJsonObject, listType);
					Log.e(TAG, "========== list.size():" + list.size());
					Message message = new Message();
					message.what = 1;
					message.obj = list;
					handler.sendMessage(message);
				} else if ("AuthorZan".equals(type)) {
					Gson gson = new Gson();
					Type listType = new TypeToken<ArrayList<AuthorZanResult>>() {
					}.getType();
					Log.e("DevLog", "==========111111111111111111:");
					List<AuthorZanResult> list = gson.fromJson(strJsonObject, listType);
					Log.e("DevLog", "==========222222222222222:");
					Message message = new Message();
					message.what = 4;
					message.obj = list;
					handler.sendMessage(message);
					Log.e(TAG, "send message");
				} else {
					// An unknown type returns false without sending message 0.
					return false;
				}
			} else {
				handler.sendEmptyMessage(0); // 网站请求错误
				return false;
			}
		} else {
			handler.sendEmptyMessage(0); // 网站请求错误
			return false;
		}
		return true;
	}

	/**
	 * Each page is an inflated view showing one picture, and that view itself serves as the page's
	 * key object.
	 */
	class MyNewsPicViewPagerAdapter extends PagerAdapter {
		private LayoutInflater mInflater;
		private List<NewsPicResults> newsPicList;
		private Context mContext;
		private ImageDownloader newImageLoader;

		public MyNewsPicViewPagerAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
			newImageLoader = new ImageDownloader(mContext, R.drawable.ic_loaded_before);
			newsPicList = new ArrayList<NewsPicResults>();
		}

		/**
		 * Replaces the list reference; the caller must then call notifyDataSetChanged, as message
		 * 1 does.
		 */
		public void setData(List<NewsPicResults> newsList) {
			newsPicList = newsList;
		}

		@Override
		public int getCount() {
			return newsPicList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so an identity check matches a page to
			// its key.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View viewContent = mInflater.inflate(R.layout.layout_slide_pic, null);
			ImageLoaderView imageView = (ImageLoaderView) viewContent.findViewById(R.id.ivSlidePic);
			// The placeholder drawable shows until the picture has loaded.
			imageView.displayImage(newsPicList.get(position).getPic(), R.drawable.ic_loaded_before);
			((ViewPager) container).addView(viewContent, 0);
			return viewContent; // 返回这个图片,将这个图片添加到容器中(在这里就是ViewPager)
		}
	}

	@Override
	protected void onStop() {
		// Setting the flag and dropping the pending step keep the carousel still while the screen
		// is not visible.
		mBolStopPlay = true;
		handler.removeMessages(3);
		super.onStop();
	}

	@Override
	protected void onRestart() {
		mBolStopPlay = false;
		// Autoplay resumes 5 s after the screen returns.
		handler.sendEmptyMessageDelayed(3, 5000);
		super.onRestart();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Index of the last row on screen, counting the footer; with first row 3 and 8 rows
		// visible it is 10.
		lastVisibileItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.e(TAG, "lastVisibileItem == " + lastVisibileItem + "mListView.getCount() == " + mListView.getCount());
		Log.d(TAG, "scrollState == " + scrollState + ", " + SCROLL_STATE_IDLE);
		if (scrollState == SCROLL_STATE_IDLE ) {
			// The count includes the footer, so this fires when the footer row becomes the last
			// visible item and the list has stopped.
			// The spinner shows while a page is out, so the same page is not asked for twice.
			if (lastVisibileItem + 1 == mListView.getCount() && mLoadProgressBar.getVisibility() != View.VISIBLE) {
				mLoadProgressBar.setVisibility(View.VISIBLE);
				mTvLoading.setVisibility(View.GONE);
				Log.e("DevLog", "onScrollStateChanged==========mCurrentPageNum:" + mCurrentPageNum);
				mAppContext.requesAuthorZanList(this, mStrId, mStrMd5, "AuthorZan", ZAN_TYPE, mStrNewsId, mCurrentPageNum);
			}
		} 
		
	}
}
