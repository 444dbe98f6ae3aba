/*
 * Shows one video article on a shake screen and lets the user like or report it, play the video,
 * and see the latest charity project's progress. When opened with a "newsdetail" extra it fills
 * the title, author, wall image and video URL at once; otherwise a shake animates the two image
 * halves, plays two sounds and requests a new article. Each server reply comes back through
 * callback, which reads the JSON "result" array with Gson and posts a message whose what code (0
 * to 5) picks the UI update in handler. Shake detection is stopped before a shake, like or report
 * request and started again by handler cases 0, 1, 3 and 4. Likes and reports both go through
 * requestJilu, told apart by the type code.
 */
package com.elmelor.didi.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmelor.appexception.AppException;
import com.elmelor.didi.R;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.data.mo.NewsResult;
import com.elmelor.didi.data.mo.UploadJiluResult;
import com.elmelor.didi.data.mo.ZanResult;
import com.elmelor.didi.main.AppContext;
import com.elmelor.didi.util.ConfigTools;
import com.elmelor.didi.util.DateUtil;
import com.elmelor.didi.util.InternetConnection;
import com.elmelor.didi.util.Log;
import com.elmelor.didi.util.ScreenManager;
import com.elmelor.didi.util.StringUtil;
import com.elmelor.interpolator.ShakeListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends SuperActivity implements View.OnClickListener {
	private static final String TAG = "VideoActivity";
	/**
	 * mImgUp and mImgDn are the halves that startAnim moves apart; mRelInitUp is hidden once an
	 * article is shown.
	 */
	private RelativeLayout mImgUp, mImgDn, mRelInitUp, mRelMusicTop, mRelMusicBack;
	private ImageView mIvPlay, mIvPhotoWall;
	private Animation mAnimationOne;
	private TextView mTvReport,mTvDate,mTvDayOfWeek,mTvTitle, mTvOuther, mTvActivity, mTvCompleteness, mTvZan, mTvOne, mTvYiZan;
	private Vibrator mVibrator;
	private ShakeListener mShakeListener = null;
	private SoundPool sndPool;
	private NewsResult mNewsResult;
	private AppContext mAppContext;
	/**
	 * mStrId and mStrMd5 are read from config in initData, and an empty id is treated as not
	 * logged in. mNewsId is the shown article sent with each requestJilu. mGongYiId is set by
	 * handler case 2, and likes are ignored until then.
	 */
	private String mStrId, mStrMd5,mNewsId,mGongYiId,mStrNewType;
	/**
	 * Project amount parsed in handler case 2 and raised locally by 0.1 after a like; stays null
	 * until a reply has been parsed.
	 */
	private Double mDoubleYiZan;
	/**
	 * Time of the last successful like, used for the 60 s limit; cleared whenever a new article
	 * arrives in case 1.
	 */
	private Date mZanDate;
	private TextView mTvNewsType;
	private DecimalFormat mDecimalFormat = new DecimalFormat("0.0");//小数不足1位时以0补足
	private DecimalFormat mDecimalFormat2 = new DecimalFormat("0.00");//小数不足2位时以0补足
	
	/**
	 * Type codes passed as the last argument of requestJilu.
	 */
	private static final String TYPE_BROWSING_HISTORY = "1";
	private static final String TYPE_ZAN = "2";
	private static final String TYPE_REPORT = "3";
	private static final String TYPE_GONGYI_ZAN = "4";
	
    /**
     * Keys 0 and 1 hold sound ids; written by the loadSound thread and read on the main thread.
     */
    private ConcurrentHashMap<Integer, Integer> soundPoolMap = new ConcurrentHashMap<Integer, Integer>();
	private static final String NEW_TYPE = "203";
	/**
	 * Share of screen height given to the top area, e.g. a 1920 px screen gives (int)(1920*0.7) =
	 * 1344 px.
	 */
	private static final float PIC_HEIGHT_WEIGHT = 0.7f;
	protected String mVideoUrl;
	protected Bitmap mBitmap;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findView must run first, since setListener and initData use its views; initData then
		// sets mStrId, mVibrator and mAppContext, which the shake handler reads.
		super.onCreate(savedInstanceState);
		Log.e(TAG,"============onCreate");
		setContentView(R.layout.layout_video);
		// 添加Activity到堆栈
		ScreenManager.getScreenManager().pushActivity(this);
		ConfigTools.getSharedPreferences(this);
		// Null when the extra is absent; then the cover stays and only a shake loads an article.
		mNewsResult = (NewsResult) getIntent().getSerializableExtra("newsdetail");
		findView();
		setListener();
		initData();
	}

	@Override
	public void findView() {
		Log.e(TAG,"============findView");
		mTvDate = (TextView) findViewById(R.id.tvDate);
		mTvDayOfWeek = (TextView) findViewById(R.id.tvDayOfWeek);
		mRelMusicTop = (RelativeLayout) findViewById(R.id.relMusicTop);
		mIvPhotoWall = (ImageView) findViewById(R.id.ivPhotoWall);
		mRelMusicBack = (RelativeLayout) findViewById(R.id.relMusicBack);
		mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);
		mRelInitUp = (RelativeLayout) findViewById(R.id.relInitUp);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvOuther=(TextView) findViewById(R.id.tvOuther);
		mIvPlay = (ImageView) findViewById(R.id.ivPlay);
		mTvActivity = (TextView) findViewById(R.id.tvActivity);
		mTvCompleteness = (TextView) findViewById(R.id.tvCompleteness);
		mTvZan = (TextView) findViewById(R.id.tvZan);
		mTvReport=(TextView) findViewById(R.id.tvReport);
		mTvOne = (TextView) findViewById(R.id.tv_one);
		mTvYiZan = (TextView) findViewById(R.id.tvYiZan);
		mTvNewsType = (TextView) findViewById(R.id.tvNewsType);

		// The font is applied only if DataModel has one loaded; otherwise the views keep the
		// default typeface.
		if (DataModel.TF_CORESANS_FONT != null) {
			mTvDate.setTypeface(DataModel.TF_CORESANS_FONT);
			mTvDayOfWeek.setTypeface(DataModel.TF_CORESANS_FONT);
			mTvTitle.setTypeface(DataModel.TF_CORESANS_FONT);
			mTvOuther.setTypeface(DataModel.TF_CORESANS_FONT);
			mTvActivity.setTypeface(DataModel.TF_CORESANS_FONT);
			mTvCompleteness.setTypeface(DataModel.TF_CORESANS_FONT);
			mTvZan.setTypeface(DataModel.TF_CORESANS_FONT);
			mTvReport.setTypeface(DataModel.TF_CORESANS_FONT);
			mTvOne.setTypeface(DataModel.TF_CORESANS_FONT);
			mTvYiZan.setTypeface(DataModel.TF_CORESANS_FONT);
			mTvNewsType.setTypeface(DataModel.TF_CORESANS_FONT);
		}
	}

	@Override
	public void setListener() {
		mRelMusicBack.setOnClickListener(this);
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				startAnim(); // 开始 摇一摇手掌动画
				// Stopping here ignores further shakes until handler case 0 or 1 starts it again,
				// or until one of the early exits below does.
				mShakeListener.stop();
				// Keys 0 and 1 are filled by the thread that loadSound starts; a shake before then
				// plays nothing.
				playLoadedSound(sndPool, soundPoolMap, 0, 1.2f);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						playLoadedSound(sndPool, soundPoolMap, 1, 1f);
						mRelInitUp.setVisibility(View.GONE);
						
						boolean connect = InternetConnection.isConnectedToInternet(VideoActivity.this);
						if (connect) {//判断网络连接
							// With no id nothing is requested, so the listener is started again
							// here or it would stay stopped.
							if(mStrId.equals("")){
								Log.v(TAG,"未登录！");
							mVibrator.cancel();
							mShakeListener.start();
							}else{
								// The dialog is closed by handler case 1 after 1 s, or at once by
								// case 0 on any failed reply.
								onCreateDialog(LOADING_DIALOG).show();
							mAppContext.requestOneNew(VideoActivity.this, mStrId, mStrMd5, "RequestVideo", NEW_TYPE);	
							}
						} else {
							Toast.makeText(VideoActivity.this, "未连接到网络！", Toast.LENGTH_SHORT).show();
							mVibrator.cancel();
							mShakeListener.start();
						}
					}
				}, 500);
			}
		});
		mIvPlay.setOnClickListener(this);
		mTvZan.setOnClickListener(this);
		mTvReport.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initData() {
		mAnimationOne = AnimationUtils.loadAnimation(this, R.anim.nn);
		mAppContext=(AppContext)getApplication();
		mTvDate.setText(DateUtil.StringYearMonthDay());
		mTvDayOfWeek.setText(DateUtil.StringDayOfWeek());
		mRelMusicTop.setLayoutParams(new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.FILL_PARENT,(int)(DataModel.screenHeight*PIC_HEIGHT_WEIGHT)));
		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		loadSound();	
		mStrId = ConfigTools.getConfigValue("id", "");
		mStrMd5 = ConfigTools.getConfigValue("md5", "");
		// Requested on every start, with or without an article; the reply updates the project
		// views in handler case 2.
		mAppContext.requestLatestGongYi(this, mStrId, mStrMd5, "RequestGongYi");
		if(mNewsResult != null){
			mRelInitUp.setVisibility(View.GONE);
			mTvTitle.setText(mNewsResult.getTitle());
			mTvOuther.setText(mNewsResult.getAuthor());
			mVideoUrl=mNewsResult.getPic();
			mNewsId=mNewsResult.getId();
			Log.e(TAG,"mVideoUrl:"+mVideoUrl);
			String wallUrl = mNewsResult.getWall();
			// A wall equal to this fixed URL shows the bundled drawable instead of loading an
			// image.
			if(!"http://app.example".equals(wallUrl)){
				ImageLoader.getInstance().displayImage(wallUrl, mIvPhotoWall);
			}else{
				mIvPhotoWall.setImageResource(R.drawable.ic_photo_wall);
			}
			// Records a browsing entry for the opened article; the reply only reaches handler case
			// 5, which logs it.
			mAppContext.requestJilu(VideoActivity.this, mStrId, mStrMd5, mNewsId,"RequestJilu", TYPE_BROWSING_HISTORY);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvZan:
			// Likes do nothing until the charity project id has come back in handler case 2.
			if(mGongYiId != null){
				Date currentDate = new Date();
				long timeDifference = 0;
				boolean connected = InternetConnection.isConnectedToInternet(VideoActivity.this);
				if (connected) {
					if(mZanDate != null){
						timeDifference = currentDate.getTime() - mZanDate.getTime();
						Log.e(TAG, "=============timeDifference:" + timeDifference);
						// Integer division allows a new like only after a full 61 s: 60999 ms
						// gives 60 and is refused, 61000 ms gives 61 and passes.
						if (timeDifference / 1000 <= 60) {
							Toast.makeText(VideoActivity.this, "此文章您已赞！请赞后60s再赞或摇一摇欣赏其它文章！",Toast.LENGTH_SHORT).show();
							// break leaves the switch, so the like request below is skipped.
							break;
						}
					}
					if(mStrId.equals("")){
						Log.v(TAG,"未登录！");
						break;
					}
					onCreateDialog(LOADING_DIALOG).show();
					// Shake stays off until the reply is handled in case 3, or in case 0 on
					// failure.
					mShakeListener.stop();
					mAppContext.requestJilu(VideoActivity.this, mStrId, mStrMd5, mNewsId, "Zan", TYPE_ZAN);
				}else {
					Toast.makeText(VideoActivity.this, "未连接到网络！", Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
		case R.id.tvReport:
			boolean connected = InternetConnection.isConnectedToInternet(VideoActivity.this);
			if(connected){
				if(mStrId.equals("")){
					Log.v(TAG,"未登录！");
					break;
				}
				onCreateDialog(LOADING_DIALOG).show();
				mShakeListener.stop();
				// Same flow as a like but with TYPE_REPORT; there is no time limit, and the reply
				// is shown by handler case 4.
				mAppContext.requestJilu(VideoActivity.this,mStrId, mStrMd5, mNewsId, "Report", TYPE_REPORT);
			}else {
				Toast.makeText(VideoActivity.this, "未连接到网络！", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.relMusicBack:
			// Removes from ScreenManager the activity pushed in onCreate, then finishes.
			ScreenManager.getScreenManager().popActivity(ScreenManager.getScreenManager().currentActivity());
			this.finish();
			break;
		case R.id.ivPlay:
			Intent intent = new Intent();
			intent.putExtra("strFlv", mVideoUrl);
			intent.setClass(VideoActivity.this,VideoLandscapeActivity.class);
			// No break here, so control falls into default, which only breaks.
			VideoActivity.this.startActivity(intent);
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mShakeListener.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mShakeListener.pause();
	}

	private void loadSound() {
		// At most 2 streams play at once on the system stream; the third argument is the SoundPool
		// source quality value.
		sndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
		new Thread() {
			public void run() {
				try {
					// Loading runs off the main thread; an IOException on the first file leaves
					// both keys unset.
					soundPoolMap.put(0, loadAssetSound(sndPool, "sound/shake_sound_male.mp3"));
					soundPoolMap.put(1, loadAssetSound(sndPool, "sound/shake_match.mp3"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void startAnim() {
		// Each half moves half its own height away over 1 s (up by -0.5, down by +0.5) and then
		// back over the next 1 s through the 1000 ms start offset; the set adds the two moves, so
		// after 2 s the net shift is -0.5 + 0.5 = 0.
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-0.5f);
		mytranslateanimup0.setDuration(1000);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mytranslateanimup1.setDuration(1000);
		mytranslateanimup1.setStartOffset(1000);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);

		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mytranslateanimdn0.setDuration(1000);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);
	}

	/**
	 * Finishes without popping from ScreenManager, unlike the relMusicBack click.
	 */
	public void shake_activity_back(View v) {
		this.finish();
	}
	@Override
	public boolean callback(String type, int index, Object object, AppException e) {
		// Runs for every request type started here; each path posts one message to handler, so the
		// UI work happens there.
		Log.e(TAG, "======type:" + type + " obj" + object);
		String json = null;
		try {
			// A non-String object throws ClassCastException and goes to case 0; a null object
			// casts and then fails the empty check below.
			json = (String) object;
		} catch (Exception e1) {
			e1.printStackTrace();
			handler.sendEmptyMessage(0);
			return false;
		}
		if (json != null && !json.equals("")) {
			// The text is passed through StringUtil.formatString before it is parsed.
			json = StringUtil.formatString(json);
			String result = null;
			try {
				JSONObject obj1 = new JSONObject(json);
				// A reply without a "result" key throws JSONException and goes to case 0.
				result = obj1.get("result").toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
				handler.sendEmptyMessage(0);
				return false;
			}
			if (result != null && !result.equals("")) {
				// Each type block parses "result" as a list and posts only its first element, with
				// what 1 for an article, 2 for the project, 3 for a like, 4 for a report and 5 for
				// a record; an empty list posts 0. A type that matches no block posts nothing and
				// returns false.
				if("RequestVideo".equals(type)){
					Gson gson = new Gson();
					Type listType = new TypeToken<ArrayList<NewsResult>>() {}.getType();
					List<NewsResult> list = gson.fromJson(result, listType);
					int size = 0;
					if (list != null) {
						size = list.size();
						Log.e(TAG, "========== list.size():" + list.size());
					}
					if(size > 0){
						Message msg = new Message();
						msg.what = 1;
						msg.obj = list.get(0);
						handler.sendMessage(msg);
						// true is returned only after a message carrying data was posted.
						return true;
					}else{
						handler.sendEmptyMessage(0);
					}
				}
				if("RequestGongYi".equals(type)){
					Gson gson = new Gson();
					Type listType = new TypeToken<ArrayList<NewsResult>>() {}.getType();
					List<NewsResult> list = gson.fromJson(result, listType);
					int size = 0;
					if (list != null) {
						size = list.size();
						Log.e(TAG, "========== list.size():" + list.size());
					}
					if(size > 0){
						Message msg = new Message();
						msg.what = 2;
						msg.obj = list.get(0);
						handler.sendMessage(msg);
						return true;
					}else{
						handler.sendEmptyMessage(0);
					}
				}
				if("Zan".equals(type)){
					Gson gson = new Gson();
					Type listType = new TypeToken<ArrayList<ZanResult>>() {}.getType();
					List<ZanResult> list = gson.fromJson(result, listType);
					int size = 0;
					if (list != null) {
						size = list.size();
						Log.e(TAG, "========== list.size():" + list.size());
					}
					if(size > 0){
						Message msg = new Message();
						msg.what = 3;
						msg.obj = list.get(0);
						handler.sendMessage(msg);
						return true;
					}else{
						handler.sendEmptyMessage(0);
					}
				}
				if("Report".equals(type)){
					Gson gson = new Gson();
					Type listType = new TypeToken<ArrayList<ZanResult>>() {}.getType();
					List<ZanResult> list = gson.fromJson(result, listType);
					int size = 0;
					if (list != null) {
						size = list.size();
						Log.e(TAG, "========== list.size():" + list.size());
					}
					if(size > 0){
						Message msg = new Message();
						msg.what = 4;
						msg.obj = list.get(0);
						handler.sendMessage(msg);
						return true;
					}else{
						handler.sendEmptyMessage(0);
					}

				}
				if ("RequestJilu".equals(type)) {
					Gson gson = new Gson();
					Type listType = new TypeToken<ArrayList<UploadJiluResult>>(){}.getType();
					List<UploadJiluResult> list = gson.fromJson(result, listType);
					if (list != null && list.size() > 0) {
						Message msg = new Message();
						msg.what = 5;
						msg.obj = list.get(0);
						handler.sendMessage(msg);
						return true;
					} else {
						handler.sendEmptyMessage(0);
					}
				}
			} else {
				handler.sendEmptyMessage(0);
			}
		} else {
			handler.sendEmptyMessage(0);
		}
		return false;
	}

	/**
	 * Made during construction on the main thread, so every message from callback is handled
	 * there.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String strYiZan;
			if (msg != null) {
				Log.e(TAG, "==========msg.what:" + msg.what);
				switch (msg.what) {
					case 0:
						// Failure path for any request: the dialog closes and shaking is allowed
						// again.
						closeLoadingDialg();
						mVibrator.cancel();
						mShakeListener.start();
						break;
					case 1:
						Log.e(TAG, "==========111111111111:");
						// Cleared before the station check, so the like limit is reset even when
						// no new article is shown.
						mZanDate = null;
					mVibrator.cancel();
					mShakeListener.start();
					NewsResult newsResult = (NewsResult) msg.obj;
					// With an empty station the id, title, author and wall stay from the previous
					// article.
					String strStation = newsResult.getStation();
						// The dialog closes 1 s after the reply, whether or not the article
						// changed.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								closeLoadingDialg();
							}
						}, 1000);
						Log.e(TAG, "==========strStation:" + strStation);
						Log.e(TAG, "==========author:" + newsResult.getAuthor());
					if (strStation != null && !strStation.equals("")){
						//返还文字部分显示
						mZanDate = null;
						mNewsId = newsResult.getId();
						mTvTitle.setText(newsResult.getTitle());
						mTvOuther.setText(newsResult.getAuthor());
						mVideoUrl=newsResult.getPic();
						Log.e(TAG, "mVideoUrl:"+mVideoUrl);
						String wallUrl = newsResult.getWall();
						if(!"http://app.example".equals(wallUrl)){
							ImageLoader.getInstance().displayImage(wallUrl, mIvPhotoWall);
						}else{
							mIvPhotoWall.setImageResource(R.drawable.ic_photo_wall);
						}
						// The new article's browsing entry is recorded the same way initData
						// records the first.
						mAppContext.requestJilu(VideoActivity.this, mStrId, mStrMd5, mNewsId, "RequestJilu",TYPE_BROWSING_HISTORY);
					}
					break;
				case 2:
					Log.e(TAG, "==========2222222:");
					NewsResult gyResult = (NewsResult) msg.obj;
					String strGYStation = gyResult.getStation();
					// The id is kept even when the station is empty, which enables likes.
					mGongYiId =gyResult.getId();
						Log.e(TAG, "=========strGYStation:" + strGYStation);
					if(strGYStation != null && !strGYStation.equals("")){
						Log.e(TAG, "gongYiResult.getTitle():"+gyResult.getTitle());
						try {
							Log.e(TAG, "==========2222222===1111111111");
							mTvActivity.setText(gyResult.getTitle());
							strYiZan = gyResult.getYizan();
							Log.e(TAG, "==========strYiZan:" + strYiZan);
							mDoubleYiZan = Double.valueOf(strYiZan);
							double jine = Double.valueOf(gyResult.getJine());
							// Progress is yizan/jine in hundredths of a percent, truncated: 12.345
							// of 100 gives 1234, then 12.34 and "12.34%". The amount shows one
							// decimal, e.g. "12.3".
							int rate = (int)((mDoubleYiZan / jine) * 10000);
							double percentCompleted = (double)rate / 100;
							mTvCompleteness.setText(mDecimalFormat2.format(percentCompleted) + "%");
							mTvYiZan.setText(mDecimalFormat.format(mDoubleYiZan) + "");
						} catch (Exception e) {
							Log.e(TAG, "==========eeeeeeeeeeeeeeeeee:");
							e.printStackTrace();
						}
						}
					break;
				case 3:
					Log.e(TAG, "==========3333333333:");
					mVibrator.cancel();
					mShakeListener.start();
					ZanResult zanResult = (ZanResult)msg.obj;
					String strZanStation = zanResult.getStation();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							closeLoadingDialg();
						}
					}, 1000);
					Log.e(TAG, "==========strZanStation:" + strZanStation);
					// Only the exact station "success" counts; any other reply shows the server's
					// message.
					if(strZanStation != null && strZanStation.equals("success")){
						mTvOne.setVisibility(View.VISIBLE);
						mTvOne.startAnimation(mAnimationOne);
						// Starts the 60 s limit checked in onClick.
						mZanDate = new Date();
						// A local +0.1 is shown after 1 s when a total is known, then a fresh
						// project total is requested, which case 2 shows.
						
						new Handler().postDelayed(new Runnable() {
							public void run() {
								mTvOne.setVisibility(View.GONE);
								if (mDoubleYiZan != null) {
									mDoubleYiZan = mDoubleYiZan + 0.1;
									mTvYiZan.setText(mDecimalFormat.format(mDoubleYiZan) + "");
								}
								mAppContext.requestLatestGongYi(VideoActivity.this, mStrId, mStrMd5, "RequestGongYi");
							}
						}, 1000);
						Toast.makeText(VideoActivity.this, "点赞成功！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(VideoActivity.this, zanResult.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
				// Same dialog and shake handling as case 3, but success only shows a toast.
				case 4:
					Log.e(TAG, "==========44444444:");
					mVibrator.cancel();
					mShakeListener.start();
					ZanResult reportResult = (ZanResult)msg.obj;
					String strReportStation = reportResult.getStation();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							closeLoadingDialg();
						}
					}, 1000);
					Log.e(TAG, "==========strReportStation:" + strReportStation);
					if(strReportStation != null && strReportStation.equals("success")){
						Toast.makeText(VideoActivity.this, "举报成功！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(VideoActivity.this, reportResult.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
			case 5:
				Log.e(TAG, "==========5555555:");
				// Closes the dialog shown by a like or report that reached here; shake is not
				// restarted in this case.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						closeLoadingDialg();
					}
				}, 1000);
				UploadJiluResult jiluResult = (UploadJiluResult) msg.obj;
				Log.e(TAG,"上传浏览记录" +  jiluResult.getMessage());
				break;
				default:
					// An unknown code only closes the dialog.
					closeLoadingDialg();
					break;
			}
		}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopped here as well as in onPause; the null check covers destruction before setListener
		// has run. The shake sounds are released.
		if (mShakeListener!= null) {
			mShakeListener.stop();
		}
		sndPool.release();
	}

}
