/*
 * Shows one article per phone shake, plus the latest charity campaign with its like total and
 * completion percentage, and lets the user like or report the shown article. A shake runs the
 * split-panel animation and sounds, then asks AppContext for one article. AppContext answers
 * through callback with a type string. callback parses the JSON "result" array with Gson and posts
 * the first item to handler under a what code (1 article, 2 campaign, 3 like, 4 report, 5 browsing
 * record, 0 failure), and handler updates the views. The shake listener is stopped while a request
 * is pending and restarted by the handler, so only one shake request runs at a time.
 */
package com.elmelor.didi.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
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
import com.elmelor.didi.wigdet.WordsDetailPopupWindow;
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

public class WordsActivity extends SuperActivity implements android.view.View.OnClickListener{
	private static final String TAG="WordsActivity";
	private RelativeLayout mRelMusicTop,mImgUp,mImgDn;
	private RelativeLayout mRelMusicBack,mRelInitUp;
	private TextView mTvDate,mTvDayOfWeek,mTvNewsType;
	private TextView mTvTitle,mTvOuther, mTvContent,mTvActivity;
	private TextView mTvCompleteness;
	private TextView mTvZan,mTvReport;
	private TextView mTvOne,mTvYiZan;
	/**
	 * Loaded from R.anim.nn in initData and played on the "+1" view each time a like succeeds.
	 */
	private Animation mAnimationOne;
	
	private ImageView mIvWall;

	/**
	 * Share of DataModel.screenHeight given to the top picture area in initData.
	 */
	private static final float PIC_HEIGHT_WEIGHT = 0.7f;

	/**
	 * Passed as the type argument of requestOneNew on every shake.
	 */
	private static final String NEW_TYPE = "206";
	private static final String NEW_GONG_YI = "207";

	/**
	 * Last argument of requestJilu, choosing the kind of record: a view of the article, a like or
	 * a report. The response type string, not this value, picks the handler branch.
	 */
	private static final String TYPE_BROWSING_HISTORY = "1";
	private static final String TYPE_ZAN = "2";
	private static final String TYPE_REPORT = "3";
	private static final String TYPE_GONGYI_ZAN="4";
	
	private ShakeListener mShakeListener = null;
	private SoundPool sndPool;
	/**
	 * Written from the sound-loading thread and read on the main thread at shake time, hence the
	 * concurrent map. Key 0 holds the shake sound and key 1 the match sound; a key is missing
	 * until its load has returned.
	 */
	private ConcurrentHashMap<Integer, Integer> soundPoolMap = new ConcurrentHashMap<Integer, Integer>();

	private AppContext mAppContext;

	private String mPictureUrl;
	private String mNewsId;


	private NewsResult mNewsResult;

	private Vibrator mVibrator;
	
	/**
	 * Read from the saved config in initData. An empty id is treated as not logged in, and shake,
	 * like and report then send no request.
	 */
	private String mStrId,mStrMd5;

	/**
	 * "0.0" shows the like total with one decimal, e.g. 12.34 becomes "12.3"; "0.00" shows the
	 * completion percentage with two.
	 */
	private DecimalFormat mDecimalFormat=new DecimalFormat("0.0");
	private DecimalFormat mDecimalFormat2=new DecimalFormat("0.00");

	/**
	 * Campaign like total parsed from the server's yizan string in case 2. It stays null until a
	 * campaign has been parsed, which the post-like update checks before adding to it.
	 */
	private Double mDoubleYiZan;
	/**
	 * Time of the last successful like. It is reset to null whenever a new article is shown, so
	 * the 60 s like limit applies per article.
	 */
	private Date mZanDate;
	private String mGongYiId;
	private String mStrContent;
	private WordsDetailPopupWindow mWordsDetailPopupWindow;

    protected Bitmap mBitmap; 

    /**
     * Created while the activity is constructed, so it is bound to the main looper and every
     * branch may touch views. callback posts here instead of changing views itself.
     */
    final Handler handler = new Handler()
    {
		// Keeps the last raw yizan string from a campaign response.
		private String strYiZan;
		@SuppressLint("NewApi") @Override
		public void handleMessage(Message msg)
		{
			if (msg != null)
			{
				Log.e(TAG, "==========msg.what:"+msg.what);
				switch (msg.what)
				{
				
				// Failure or empty response: closes the loading dialog and re-arms shaking so the
				// user can shake again.
				case 0:
					closeLoadingDialg();
					mVibrator.cancel();
					mShakeListener.start();
					break;
				// Article arrived. Shaking is re-armed right away, even when the station check
				// below fails and nothing is shown.
				case 1:
					// 配置抖一抖内容
				
					mVibrator.cancel();
					mShakeListener.start();
					
					
					
					NewsResult newsResult= (NewsResult) msg.obj;	
					final String strStation=newsResult.getStation();
					// Keeps the loading dialog up for one more second after the article arrives.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							closeLoadingDialg();
						}
					}, 1000);
					// An empty or null station leaves the previous article on screen.
					if (strStation != null && !strStation.equals("")) {

						mZanDate=null;
						try {
							// Scrolls the content view back to the top for the new text; the try
							// lets the rest of the update run if the call throws.
							mTvContent.setScrollY(0);
						} catch (Exception e) {
							e.printStackTrace();
						}
						mNewsId=newsResult.getId();
						mTvTitle.setText( newsResult.getTitle() );
						mTvOuther.setText( newsResult.getAuthor() );
						mTvContent.setText( newsResult.getContent() );
						Log.e(TAG, "newsResult.getContent()="+newsResult.getContent());
						String wallUrl = newsResult.getWall();
						// If the wall URL equals this fixed address, the bundled photo-wall
						// drawable is shown instead of loading it.
						if (!"http://didi.example".equals(wallUrl)) {
							ImageLoader.getInstance().displayImage(
									wallUrl, mIvWall);
						}else {
							mIvWall.setImageResource(R.drawable.ic_photo_wall);
						}

						mNewsResult=newsResult;


						mPictureUrl=newsResult.getPic();
						Log.e(TAG, "mPictureUrl:"+mPictureUrl);
						
						// Records the view of the newly shown article; the reply arrives as type
						// "RequestJilu" and ends in case 5.
						mAppContext.requestJilu(WordsActivity.this, mStrId, mStrMd5, mNewsId, "RequestJilu", TYPE_BROWSING_HISTORY); 

					}
					break;
				// Campaign arrived. Its id is kept even when the station is empty.
				case 2:
					// 配置公益活动UI
					Log.e(TAG, "==========2222222:");
					NewsResult gongYiResult= (NewsResult) msg.obj;	
					final String strGYStation=gongYiResult.getStation();
					mGongYiId=gongYiResult.getId();
					Log.e(TAG, "=========strGYStation:"+strGYStation);
					if (strGYStation != null && !strGYStation.equals("")) {

					 Log.e(TAG, "gongYiResult.getTitle():"+gongYiResult.getTitle());
	                  try {
	                	  Log.e(TAG, "==========2222222===1111111111");
	                	  mTvActivity.setText(gongYiResult.getTitle());
	                	  strYiZan=gongYiResult.getYizan();
	                	  Log.e(TAG, "==========strYiZan:"+strYiZan);
	                	  // A yizan or jine that is not a number throws here, and the catch leaves
	                	  // the campaign views as they were.
	                	  mDoubleYiZan=Double.valueOf(strYiZan);
	                	  double dJinE=Double.valueOf(gongYiResult.getJine());
	                	  
	                	  // Percentage truncated to two decimals. Example: yizan 1, jine 3 gives
	                	  // 1/3 × 10000 = 3333.3, cast to 3333, then 33.33, shown as "33.33%".
	                	  // With yizan 37.5 and jine 150 it shows "25.00%".
	                	  int zan=(int) (10000*(mDoubleYiZan/dJinE));
	                	  double dZan=zan/100.0;
	                	  mTvCompleteness.setText(mDecimalFormat2.format(dZan)+"%");
		                  mTvYiZan.setText(mDecimalFormat.format(mDoubleYiZan)+"");

					} catch (Exception e) {
						Log.e(TAG, "==========eeeeeeeeeeeeeeeeee:");
						e.printStackTrace();
					}
					}
					break;
				// Like result. Only a station exactly equal to "success" counts; any other value
				// shows the server message.
				case 3:
					// 公益业务
					Log.e(TAG, "==========3333333333:");
					mVibrator.cancel();
					mShakeListener.start();
					ZanResult zanResult= (ZanResult) msg.obj;	
					final String strZanStation=zanResult.getStation();
					closeLoadingDialg();
					Log.e(TAG, "==========strZanStation:"+strZanStation);
					if (strZanStation != null && strZanStation.equals("success")) {
						mTvOne.setVisibility(View.VISIBLE);
						mTvOne.startAnimation(mAnimationOne);
						// Starts the 60 s like limit checked in onClick.
						mZanDate=new Date();
						
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mTvOne.setVisibility(View.GONE);
								// Adds 0.1 to the shown total locally, one second after the "+1"
								// view appears, when a total is known. The gong yi refresh
								// requested below replaces mDoubleYiZan with the server value when
								// its case 2 runs.
								if (mDoubleYiZan != null) {
									mDoubleYiZan=mDoubleYiZan+0.1;
									mTvYiZan.setText(mDecimalFormat.format(mDoubleYiZan)+"");
								}
								mAppContext.requestLatestGongYi(WordsActivity.this, mStrId, mStrMd5, "RequestGongYi");
							}
						}, 1000);
						Toast.makeText(WordsActivity.this, "点赞成功！", Toast.LENGTH_SHORT).show();

					}else {
						Toast.makeText(WordsActivity.this, zanResult.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
				// Report result, handled like a like result but with no counter or "+1" view.
				case 4:
					// 举报结果
					Log.e(TAG, "==========44444444:");
					mVibrator.cancel();
					mShakeListener.start();
					ZanResult reportResult= (ZanResult) msg.obj;	
					final String strReportStation=reportResult.getStation();
					closeLoadingDialg();
					Log.e(TAG, "==========strReportStation:"+strReportStation);
					if (strReportStation != null && strReportStation.equals("success")) {
						Toast.makeText(WordsActivity.this, "举报成功！", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(WordsActivity.this, reportResult.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
				// Browsing-record result: only logged, with no change to the views.
				case 5:
	            	// 上传浏览记录结果
					Log.e(TAG, "==========5555555:");
					UploadJiluResult jiluResult= (UploadJiluResult) msg.obj;	
					Log.e(TAG, "上传浏览记录"+jiluResult.getMessage());
	            	break;
				// Any other code only closes the loading dialog.
				default:
					closeLoadingDialg();
					break;
				}
			}
		}

		
    };

    
    @Override
   	protected void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);
   		// The layout must be set before findView looks up the views.
   		setContentView(R.layout.layout_words);
   		ScreenManager.getScreenManager().pushActivity(this);
   		ConfigTools.getSharedPreferences(WordsActivity.this);
   		// An article passed by the caller under "newsdetail" is shown at once in initData, without
   		// a shake.
   		mNewsResult = (NewsResult) getIntent().getSerializableExtra(
				"newsdetail");
   		if (mNewsResult != null) {
			mStrContent = mNewsResult.getContent();
			
		}
		
   		// findView must run first because setListener and initData use the views. initData sets
   		// mAppContext and the credentials, which the shake callback reads only after a shake.
   		findView();
   		setListener();
   		initData();
   	}

   	/**
   	 * Looks up every view used by this activity and applies the shared typeface when DataModel has
   	 * one loaded.
   	 */
   	@Override
   	public void findView() {
   		// 顶部
   		mTvDate = (TextView) findViewById(R.id.tvDate);
   		mTvDate.getPaint().setFakeBoldText(true);
   		mTvDayOfWeek = (TextView) findViewById(R.id.tvDayOfWeek);
		mRelMusicTop=(RelativeLayout) findViewById(R.id.relMusicTop);
   		mRelMusicBack = (RelativeLayout) findViewById(R.id.relMusicBack);
		// 抖一抖
   		mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
   		mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);
   		mRelInitUp = (RelativeLayout) findViewById(R.id.relInitUp);
		// 抖一抖内容
   		mTvTitle = (TextView) findViewById(R.id.tvTitle);
   		mTvOuther = (TextView) findViewById(R.id.tvOuther);
   		mTvContent = (TextView) findViewById(R.id.tvContent);
   		// 公益
   		mTvActivity=(TextView) findViewById(R.id.tvActivity);
   		mTvCompleteness=(TextView) findViewById(R.id.tvCompleteness);
   		mTvZan=(TextView) findViewById(R.id.tvZan);
   		mTvReport=(TextView) findViewById(R.id.tvReport);
   		mTvOne=(TextView) findViewById(R.id.tv_one);
   		mTvYiZan=(TextView) findViewById(R.id.tvYiZan);
   		mIvWall=(ImageView) findViewById(R.id.ivPhotoWall);
   		mTvNewsType = (TextView) findViewById(R.id.tvNewsType);
   		if (DataModel.TF_CORESANS_FONT != null) {
   			mTvNewsType.setTypeface(DataModel.TF_CORESANS_FONT);
   			mTvDate.setTypeface(DataModel.TF_CORESANS_FONT);
   			mTvTitle.setTypeface(DataModel.TF_CORESANS_FONT);
   			mTvOuther.setTypeface(DataModel.TF_CORESANS_FONT);
   			mTvContent.setTypeface(DataModel.TF_CORESANS_FONT);
   			mTvActivity.setTypeface(DataModel.TF_CORESANS_FONT);
   			mTvCompleteness.setTypeface(DataModel.TF_CORESANS_FONT);
   			mTvZan.setTypeface(DataModel.TF_CORESANS_FONT);
   			mTvReport.setTypeface(DataModel.TF_CORESANS_FONT);
   			mTvOne.setTypeface(DataModel.TF_CORESANS_FONT);
   			mTvYiZan.setTypeface(DataModel.TF_CORESANS_FONT);
   		}
   	}

   	/**
   	 * Wires the click targets and the shake flow. Nothing is requested until a shake or a click
   	 * happens.
   	 */
   	@Override
   	public void setListener() {

    mRelMusicBack.setOnClickListener(this);

   		mShakeListener = new ShakeListener(this);
   		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
   			
   			public void onShake() {
   				startAnim();
   				mShakeListener.stop();
   				// Key 0 is the shake sound, played at rate 1.2. Key 1 is the match sound, played
   				// after the delay. A shake before they have loaded plays nothing.
   				playLoadedSound(sndPool, soundPoolMap, 0, 1.2f);
   				// After 500 ms the match sound plays, the initial panel is hidden, and
   				// connectivity and login are checked before any request.
   				new Handler().postDelayed(new Runnable() {
   					
   					@Override
   					public void run() {
   						playLoadedSound(sndPool, soundPoolMap, 1, 1f);
   						mRelInitUp.setVisibility(View.GONE);
   						if (InternetConnection.isConnectedToInternet(WordsActivity.this)) {

   							// Not logged in: only re-arms shaking, with no message shown to the
   							// user.
   							if (mStrId.equals("")) {

   								Log.v(TAG, "未登录！");

   								mVibrator.cancel(); 
   								mShakeListener.start();

   							}else{
   								// Closes an open full-text popup so it does not show the old
   								// article over the new one.
   								if (mWordsDetailPopupWindow != null) {
									mWordsDetailPopupWindow.dismiss();
								}
   								// The dialog stays up until handler case 0 or the delayed close in
   								// case 1; the listener stays stopped until then.
   								onCreateDialog(LOADING_DIALOG).show();
								mShakeListener.stop();
								mAppContext.requestOneNew(WordsActivity.this, mStrId, mStrMd5, "RequestWord", NEW_TYPE);
							}
   							
						}else {
							Toast.makeText(WordsActivity.this, "未连接到网络！", Toast.LENGTH_SHORT).show();
							mVibrator.cancel(); 
							mShakeListener.start();
						}
   						
						
   						
   					}
   				},500);
   				
   				
   			}
   		});
   		// tvContent opens the full-text popup; tvZan and tvReport send a like or a report for the
   		// shown article.
   		mTvZan.setOnClickListener(this);
   		mTvReport.setOnClickListener(this);
   		mTvContent.setOnClickListener(this);



   	}

   	/**
   	 * Loads the animation and sounds, sizes the picture area, reads the credentials and asks for
   	 * the latest campaign. It then shows the article from the intent, if any.
   	 */
   	@Override
   	public void initData() {

   		mAnimationOne = AnimationUtils.loadAnimation(this, R.anim.nn);
   		mAppContext = (AppContext) getApplication();
   		mTvDate.setText(DateUtil.StringYearMonthDay());
   		mTvDayOfWeek.setText(DateUtil.StringDayOfWeek());
   		// Example: a screen height of 1920 px gives a top area 1344 px high at full width.
   		mRelMusicTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 
				(int) (DataModel.screenHeight * PIC_HEIGHT_WEIGHT)));
   		mVibrator = (Vibrator) getApplication().getSystemService(
   				Context.VIBRATOR_SERVICE);
   		loadSound();
   		mWordsDetailPopupWindow=new WordsDetailPopupWindow(WordsActivity.this);
   		// Missing keys give empty strings, which the request paths treat as not logged in.
   		mStrId=ConfigTools.getConfigValue("id", "");
   		mStrMd5=ConfigTools.getConfigValue("md5", "");
   		// 请求最新公益活动
		mAppContext.requestLatestGongYi(WordsActivity.this, mStrId, mStrMd5, "RequestGongYi");
		// Uses the same display steps as handler case 1, but with no station check and without
		// resetting mZanDate or the scroll position.
		if (mNewsResult != null) {
			mRelInitUp.setVisibility(View.GONE);
			mNewsId=mNewsResult.getId();
			mTvTitle.setText( mNewsResult.getTitle() );
			mTvOuther.setText( mNewsResult.getAuthor() );
			mTvContent.setText( mNewsResult.getContent() );
			Log.e(TAG, "mNewsResult.getContent()="+mNewsResult.getContent());
			String wallUrl = mNewsResult.getWall();
			if (!"http://didi.example".equals(wallUrl)) {
				ImageLoader.getInstance().displayImage(
						wallUrl, mIvWall);
			}else {
				mIvWall.setImageResource(R.drawable.ic_photo_wall);
			}
			mPictureUrl=mNewsResult.getPic();
			mNewsId=mNewsResult.getId();
			Log.e(TAG, "mPictureUrl:"+mPictureUrl);
			
			mAppContext.requestJilu(this, mStrId, mStrMd5, mNewsId, "RequestJilu", TYPE_BROWSING_HISTORY); 
			
	          
		}
   	}

   	/**
   	 * Routes clicks by view id. Like and report need mNewsId, which is set only after an article
   	 * has been shown.
   	 */
   	@Override
   	public void onClick(View v) {

   		switch (v.getId()) {
   		// Opens EnlargeImageActivity with the current picture URL under "picUrl".
   		case R.id.ivPicture:
   			Intent intent=new Intent();
   			intent.putExtra("picUrl", mPictureUrl);
   			intent.setClass(WordsActivity.this, EnlargeImageActivity.class);
   			startActivity(intent);
   			break;
   		// The popup shows the full content of the current article, centred over relInitUp.
   		case R.id.tvContent:
   			if (mNewsResult != null) {
				mWordsDetailPopupWindow.setContent(mNewsResult.getContent());
			}
   			mWordsDetailPopupWindow.showAtLocation((View) findViewById(R.id.relInitUp), Gravity.CENTER, 0, 0);
   			     
   		
   			break;

   		case R.id.tvZan:
   			if (mNewsId != null) {
   				// 点赞
			
				if (InternetConnection.isConnectedToInternet(WordsActivity.this)) {
					// The check uses whole seconds: 60999 ms gives 60 and is refused, while 61000
					// ms gives 61 and is allowed.
					if (mZanDate != null) {
						Date date=new Date();
						long timeDifference=date.getTime()-mZanDate.getTime();
						Log.e(TAG, "=============timeDifference:"+timeDifference);
						// 小于60s 不能点赞
						if (timeDifference/1000<=60) {
							
							Toast.makeText(WordsActivity.this, "此文章您已赞！请赞后60s再赞或摇一摇欣赏其它文章！", Toast.LENGTH_SHORT).show();
							return;
						}
						
					}
					
					if (mStrId.equals("")) {

						Log.v(TAG, "未登录！");

					}else{

						// The reply comes back as type "Zan" and reaches handler case 3.
						onCreateDialog(LOADING_DIALOG).show();
						mShakeListener.stop();
						mAppContext.requestJilu(this, mStrId, mStrMd5, mNewsId, "Zan", TYPE_ZAN); 
					}
				}else {
					Toast.makeText(WordsActivity.this, "未连接到网络！", Toast.LENGTH_SHORT).show();
				}
				
   			}

   			
   			break;
   		case R.id.tvReport:
   			// Same guards as a like but with no time limit. The reply comes back as type "Report"
   			// and reaches handler case 4.
   			if (mNewsId != null) {
   				// 举报
   				if (InternetConnection.isConnectedToInternet(WordsActivity.this)) {
					if (mStrId.equals("")) {

						Log.v(TAG, "未登录！");

					}else{
						onCreateDialog(LOADING_DIALOG).show();
						mShakeListener.stop();
						mAppContext.requestJilu(this, mStrId, mStrMd5, mNewsId, "Report", TYPE_REPORT); 
					}
				}else {
					Toast.makeText(WordsActivity.this, "未连接到网络！", Toast.LENGTH_SHORT).show();
				}
				
   			}

   			
   			break;
   		// Removes the current activity from ScreenManager's stack before finishing.
   		case R.id.relMusicBack:
	   			ScreenManager.getScreenManager().popActivity(ScreenManager.getScreenManager().currentActivity());
	   			WordsActivity.this.finish();
   			break;
   		default:
   			break;
   		}

   	}

   	/**
   	 * Pairs with onPause so the listener is paused only while the activity is in the background.
   	 */
   	@Override
   	protected void onResume() {
   		super.onResume();
   		if (mShakeListener != null)
   			mShakeListener.resume();
   	}

   	@Override
   	protected void onPause() {
   		super.onPause();
   		if (mShakeListener != null)
   			mShakeListener.pause();
   	}

   	/**
   	 * Builds the SoundPool and fills soundPoolMap off the main thread.
   	 */
   	private void loadSound() {

   		// At most 2 streams at once on the system stream; the last argument is the sample-rate
   		// converter quality.
   		sndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);

   		new Thread() {
   			@Override
   			public void run() {
   				try {
   					soundPoolMap.put(0, loadAssetSound(sndPool, "sound/shake_sound_male.mp3"));
   					soundPoolMap.put(1, loadAssetSound(sndPool, "sound/shake_match.mp3"));
   				} catch (IOException e) {
   					// On an IO failure the keys that did not load stay absent, so those sounds
   					// never play.
   					e.printStackTrace();
   				}
   			}
   		}.start();
   	}

   	//  抖动动画
   	public void startAnim() {



   		// The upper panel slides up by half its height over 1 s, then down the same amount over
   		// the next second, ending where it began; the lower panel does the mirror image. Together
   		// this takes 2 s.
   		AnimationSet animup = new AnimationSet(true);
   		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
   				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
   				0f, Animation.RELATIVE_TO_SELF, 0f,
   				Animation.RELATIVE_TO_SELF, -0.5f);
   		mytranslateanimup0.setDuration(1000);
   		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
   				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
   				0f, Animation.RELATIVE_TO_SELF, 0f,
   				Animation.RELATIVE_TO_SELF, 0.5f);
   		mytranslateanimup1.setDuration(1000);
   		// The offset makes the return move start after the first move ends instead of at the same
   		// time.
   		mytranslateanimup1.setStartOffset(1000);
   		animup.addAnimation(mytranslateanimup0);
   		animup.addAnimation(mytranslateanimup1);

   		mImgUp.startAnimation(animup);

   		AnimationSet animdn = new AnimationSet(true);
   		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
   				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
   				0f, Animation.RELATIVE_TO_SELF, 0f,
   				Animation.RELATIVE_TO_SELF, 0.5f);
   		mytranslateanimdn0.setDuration(1000);
   		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
   				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
   				0f, Animation.RELATIVE_TO_SELF, 0f,
   				Animation.RELATIVE_TO_SELF, -0.5f);
   		mytranslateanimdn1.setDuration(1000);
   		mytranslateanimdn1.setStartOffset(1000);
   		animdn.addAnimation(mytranslateanimdn0);
   		animdn.addAnimation(mytranslateanimdn1);

   		mImgDn.startAnimation(animdn);

   	}


   	/**
   	 * Turns a raw AppContext response into a handler message. Any parse failure or empty data
   	 * sends code 0 so the dialog closes and shaking resumes. It returns true only when a first
   	 * list item was posted.
   	 */
   	@Override
   	public boolean callback(String type, int position, Object obj,
   			AppException e) {
   		Log.e(TAG, "======type:"+type+" obj"+obj);
   		String strJsonObject;
   		try {
   			// A non-String obj throws here and is treated as a failure. A null obj passes the cast
   			// and is caught by the next check.
   			strJsonObject = (String) obj;
   		} catch (Exception el) {
   			el.printStackTrace();
   			handler.sendEmptyMessage(0);
   			return false;
   		}
   		if (strJsonObject == null || strJsonObject.equals("")) {
   			handler.sendEmptyMessage(0);
   			return false;
   		}else {
   			strJsonObject=StringUtil.formatString(strJsonObject);
   		}
   		String strNewslistJson = null;
   		try {
   			// A body with no "result" key throws JSONException and ends as code 0.
   			strNewslistJson = new JSONObject(strJsonObject).get("result")
   					.toString();

   		} catch (JSONException el) {
   			el.printStackTrace();

   			// 数据解析出错，关闭加载框
   			handler.sendEmptyMessage(0);
   			return false;
   		}
   		if (strNewslistJson == null || strNewslistJson.equals("")) {

   			handler.sendEmptyMessage(0);
   			return false;
   		}

   		// The type string is the tag the request was sent with, e.g. "RequestWord" from a shake.
   		// Each branch parses the array into its own result class and posts only the first element.
   		if ("RequestWord".equals(type)) {

   			List<NewsResult> newslist;
   			Gson gson = new Gson();
   			Type textListType = new TypeToken<ArrayList<NewsResult>>() {
   			}.getType();
   			newslist = gson.fromJson(strNewslistJson, textListType);
   			int infoListSize = 0;
   			if (newslist != null) {
   				infoListSize = newslist.size();
   				Log.e(TAG, "========== list.size():"+newslist.size());		
   			}

   			// An empty array ends as code 0, so the shake listener is re-armed.
   			if (infoListSize > 0) {
   				Message message = new Message();
   				message.what = 1;
   				message.obj = newslist.get(0);
   				handler.sendMessage(message);
   				return true;
   			} else {

   				// 无数据，关闭加载框
   				handler.sendEmptyMessage(0);
   				return false;
   			}

   		}
   		// Campaign data parsed as NewsResult; handler case 2 reads its title, yizan and jine.
   		if ("RequestGongYi".equals(type)) {

   			List<NewsResult> newslist;
   			Gson gson = new Gson();
   			Type textListType = new TypeToken<ArrayList<NewsResult>>() {
   			}.getType();
   			newslist = gson.fromJson(strNewslistJson, textListType);
   			int infoListSize = 0;
   			if (newslist != null) {
   				infoListSize = newslist.size();
   				Log.e(TAG, "========== list.size():"+newslist.size());		
   			}

   			if (infoListSize > 0) {
   				Message message = new Message();
   				message.what = 2;
   				message.obj = newslist.get(0);
   				handler.sendMessage(message);
   				return true;
   			} else {

   				// 无数据，关闭加载框
   				handler.sendEmptyMessage(0);
   				return false;
   			}

   		}
   		// "Zan" and "Report" both parse as ZanResult and differ only in the what code, 3 or 4.
   		if ("Zan".equals(type)) {

   			List<ZanResult> newslist;
   			Gson gson = new Gson();
   			Type textListType = new TypeToken<ArrayList<ZanResult>>() {
   			}.getType();
   			newslist = gson.fromJson(strNewslistJson, textListType);
   			int infoListSize = 0;
   			if (newslist != null) {
   				infoListSize = newslist.size();
   				Log.e(TAG, "========== list.size():"+newslist.size());		
   			}

   			if (infoListSize > 0) {
   				Message message = new Message();
   				message.what = 3;
   				message.obj = newslist.get(0);
   				handler.sendMessage(message);
   				return true;
   			} else {

   				// 无数据，关闭加载框
   				handler.sendEmptyMessage(0);
   				return false;
   			}

   		}
   		if ("Report".equals(type)) {

   			List<ZanResult> newslist;
   			Gson gson = new Gson();
   			Type textListType = new TypeToken<ArrayList<ZanResult>>() {
   			}.getType();
   			newslist = gson.fromJson(strNewslistJson, textListType);
   			int infoListSize = 0;
   			if (newslist != null) {
   				infoListSize = newslist.size();
   				Log.e(TAG, "========== list.size():"+newslist.size());		
   			}

   			if (infoListSize > 0) {
   				Message message = new Message();
   				message.what = 4;
   				message.obj = newslist.get(0);
   				handler.sendMessage(message);
   				return true;
   			} else {

   				// 无数据，关闭加载框
   				handler.sendEmptyMessage(0);
   				return false;
   			}

   		}
   		// The browsing record sent on each shown article; its reply goes to case 5, which only
   		// logs it.
   		if ("RequestJilu".equals(type)) {

   			List<UploadJiluResult> newslist;
   			Gson gson = new Gson();
   			Type textListType = new TypeToken<ArrayList<UploadJiluResult>>() {
   			}.getType();
   			newslist = gson.fromJson(strNewslistJson, textListType);

   			if (newslist != null && newslist.size() > 0) {
   				Message message = new Message();
   				message.what = 5;
   				message.obj = newslist.get(0);
   				handler.sendMessage(message);
   				return true;
   			} else {

   				// 无数据，关闭加载框
   				handler.sendEmptyMessage(0);
   				return false;
   			}

   		}
   		// An unknown type posts nothing, so the loading dialog and shake state are left as they
   		// are.
   		return false;

   	}

   	/**
   	 * Stops shake detection, frees the sound pool and closes the popup when the activity is
   	 * destroyed.
   	 */
   	@Override
   	protected void onDestroy() {
   		super.onDestroy();
   		if (mShakeListener != null) {
   			mShakeListener.stop();
   		}
   		// Frees the loaded sounds, so no sound may play after this point.
   		sndPool.release();
   		if (mWordsDetailPopupWindow != null) {
			mWordsDetailPopupWindow.dismiss();
		}    	
   	}


}
