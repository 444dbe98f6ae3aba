/*
 * Runs a shake-to-get-music page: each shake plays two effect sounds and animates the split
 * background, and when the device is online and logged in it asks the application object for one
 * news item of type 205, whose audio then streams through Player. Every server reply comes back
 * through callback, which parses the "result" JSON array and posts a numbered message to handler.
 * Handler then updates the views on the main thread and restarts the shake listener that the shake
 * or a click stopped. A charity campaign is fetched at start and again after each like, to show
 * its like total and completion percentage. Likes, reports and browsing records all go through
 * requestJilu with different type codes.
 */
package com.elmelor.didi.activities;

import android.app.Service;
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
import android.widget.SeekBar;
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
import com.elmelor.didi.wigdet.Player;
import com.elmelor.interpolator.PlayCompletedListener;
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

/*********************************************************************************************************
 * 
 摇一摇音乐页面
 * 
 *********************************************************************************************************
 */
public class MusicActivity extends SuperActivity implements View.OnClickListener, PlayCompletedListener{
	private static final String TAG = "MusicActivity";
	private final static float PIC_HEIGHT_WEIGHT = 0.75f;// 顶部视图占屏幕高度的比例
	private final static String NEW_TYPE = "205";// 音乐摇一摇接口的新闻类型
	/**
	 * Type codes passed as the last argument of requestJilu; this class sends the first three of
	 * them.
	 */
	private final static String TYPE_BROWSING_HISTORY = "1";//浏览历史
	private final static String TYPE_ZAN = "2";//赞
	private final static String TYPE_REPORT = "3";//报
	private final static String TYPE_GONGYI_ZAN = "4";//公益慈悲赞
	
	private RelativeLayout mRelMusicTop;//新闻顶部视图
	private RelativeLayout mRelMusicBack;//返回按钮
	private RelativeLayout mRelInitUp;//起始界面视图
	private RelativeLayout mRelMusic;//音乐视图
	private RelativeLayout mImgUp;//背景图上
	private RelativeLayout mImgDn;//背景图下
	private ImageView mIvPhotoWall;//新闻图片墙
	private ImageView mIvMusicPlay;//音乐播放按钮
	private TextView mTvTitle;//标题
	private TextView mTvOuther;//来自
	private TextView mTvDate;//日期
	private TextView mTvDayOfWeek;//星期
	private SeekBar skbProgress;//歌曲进度
	private TextView mTvActivity;//公益慈悲活动标题
	private TextView mTvCompleteness;//公益慈悲进度
	private TextView mTvZan;//赞
	private TextView mTvReport;//举报
	private TextView mTvOne;//一个赞
	private TextView mTvYiZan;//总点赞数
	private TextView mTvNewsType;//新闻类型
	
	private Vibrator mVibrator;
	private ShakeListener mShakeListener = null;// 摇一摇监听
	private Animation mAnimationOne;// 点赞动画的“一”
	private Player player;// 音频播放器
	
	private NewsResult mNewsResult;// 单条新闻结果集
	private String mMusicUrl;// 音乐路径
	private int mNewType;// 新闻类型
	private AppContext mAppContext;
	private String mNewsId;// 新闻ID
	/**
	 * Both are read from saved config in initData; an empty id counts as not logged in, which
	 * blocks shake requests, likes and reports.
	 */
	private String mStrId;// id
	private String mStrMd5;// md5
	private String mGongYiId;//公益慈悲id
	/**
	 * Set by a successful like and cleared when a new item arrives, so the 60-second limit in
	 * onClick is kept per item.
	 */
	private Date mZanDate;// 点赞日期
	/**
	 * Stays null until a charity reply parses; the local +0.1 after a like is skipped while it is
	 * null.
	 */
	private Double mDoubleYiZan;// 总点赞数
	
	private boolean stopThread;//页面销毁标记

	protected Bitmap mBitmap;// 音乐墙图片
	/**
	 * One decimal place for the like total, two for the completion percentage.
	 */
	private DecimalFormat mDecimalFormat = new DecimalFormat("0.0");// 格式化
	private DecimalFormat mDecimalFormat2 = new DecimalFormat("0.00");// 格式化
	
	private SoundPool sndPool;// 音频池
	/**
	 * Keys 0 and 1 hold the ids of the two shake sounds; the map is filled on a background thread
	 * in loadSound and read on the main thread.
	 */
	private ConcurrentHashMap<Integer, Integer> soundPoolMap = new ConcurrentHashMap<Integer, Integer>();// 音频池集合
	
	/**
	 * True only after the play button paused playback or the track ended; the play button resumes
	 * only in that state, so it does nothing before any track has started.
	 */
	private boolean pauseFlag = false;// 播放状态标记
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_music);
		ScreenManager.getScreenManager().pushActivity(MusicActivity.this);
		ConfigTools.getSharedPreferences(this);

		// May be null; when present, initData shows and plays this item at once instead of waiting
		// for a shake.
		mNewsResult = (NewsResult) this.getIntent().getSerializableExtra("newsdetail");// 获取Intent中携带的信息
		// Views must be found before setListener attaches listeners to them and before initData
		// fills them.
		findView();
		setListener();
		initData();
	}

	@Override
	public void findView() {
		mTvDate = (TextView) findViewById(R.id.tvDate);
		mTvDayOfWeek = (TextView) findViewById(R.id.tvDayOfWeek);
		mRelMusicTop = (RelativeLayout) findViewById(R.id.relMusicTop);
		mIvPhotoWall = (ImageView) findViewById(R.id.ivPhotoWall);
		mIvMusicPlay = (ImageView) findViewById(R.id.ivMusicPlay);
		mRelMusicBack = (RelativeLayout) findViewById(R.id.relMusicBack);
		mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);
		mRelInitUp = (RelativeLayout) findViewById(R.id.relInitUp);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvOuther = (TextView) findViewById(R.id.tvOuther);
		skbProgress = (SeekBar) findViewById(R.id.skbProgress);
		mRelMusic = (RelativeLayout) findViewById(R.id.relMusic);
		mTvActivity = (TextView) findViewById(R.id.tvActivity);
		mTvCompleteness = (TextView) findViewById(R.id.tvCompleteness);
		mTvZan = (TextView) findViewById(R.id.tvZan);
		mTvReport = (TextView) findViewById(R.id.tvReport);
		mTvOne = (TextView) findViewById(R.id.tv_one);
		mTvYiZan = (TextView) findViewById(R.id.tvYiZan);
		mTvNewsType = (TextView)findViewById(R.id.tvNewsType);
		
		// Each text view keeps its default font unless the shared font has been loaded.
		if(DataModel.TF_CORESANS_FONT != null){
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
		mIvMusicPlay.setOnClickListener(this);
		mRelMusicBack.setOnClickListener(this);
		
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				startAnim(); // 开始 摇一摇手掌动画
				mShakeListener.stop();  //每次摇动完以后，必须先关闭，在请求结束以后再打开
				// A shake before the sounds have loaded plays nothing.
				playLoadedSound(sndPool, soundPoolMap, 0, 1.2f);
				// After 500 ms the second sound plays and the request is decided; each path that
				// makes no request restarts the shake listener here, while a sent request leaves
				// it stopped until handler gets a reply.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						playLoadedSound(sndPool, soundPoolMap, 1, 1.0f);
						mRelInitUp.setVisibility(View.GONE);
						
						if (InternetConnection.isConnectedToInternet(MusicActivity.this)) {
							// An empty id means no saved login: the listener is simply re-armed,
							// with no message to the user.
							if (mStrId.equals("")) {
								Log.v(TAG, "未登录！");
								mVibrator.cancel();
								mShakeListener.start();
							} else {
								onCreateDialog(LOADING_DIALOG).show();
								mAppContext.requestOneNew(MusicActivity.this, mStrId, mStrMd5, "RequestMusic", NEW_TYPE);
							}
						}else{
							Toast.makeText(MusicActivity.this, "未连接到网络！", Toast.LENGTH_SHORT).show();
							mVibrator.cancel();
							mShakeListener.start();
						}
					}
				}, 500);
			}
		});

		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		
		mTvZan.setOnClickListener(this);
		mTvReport.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Loaded once and replayed on mTvOne after each successful like.
		mAnimationOne = AnimationUtils.loadAnimation(this, R.anim.nn);
		mAppContext = (AppContext) getApplication();
		mTvDate.setText(DateUtil.StringYearMonthDay());
		mTvDayOfWeek.setText(DateUtil.StringDayOfWeek());

		// The top view takes three quarters of the screen height, e.g. a 1920-pixel screen gives
		// 1920 * 0.75 = 1440 pixels.
		mRelMusicTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (DataModel.screenHeight * PIC_HEIGHT_WEIGHT)));

		// 震动需要从系统服务中获取android.os.Vibrator对象
		mVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		
		// Sound loading starts here so the ids are usually in the map before the first shake.
		loadSound();
		
		mStrId = ConfigTools.getConfigValue("id", "");
		mStrMd5 = ConfigTools.getConfigValue("md5", "");
		
		/* 实例化播放器 */
		player = new Player(skbProgress);
		// The activity is told when a track ends, through onCompleted.
		player.setOnPlayCompletedListener(MusicActivity.this);
		
		// 请求最新一期公益慈悲
		mAppContext.requestLatestGongYi(this, mStrId, mStrMd5, "RequestGongYi");
		
		if(mNewsResult != null){
			mRelInitUp.setVisibility(View.GONE);
			mTvTitle.setText(mNewsResult.getTitle());
			mTvOuther.setText(mNewsResult.getAuthor());

			String wall = mNewsResult.getWall();
			// Any wall value other than this fixed address is loaded by ImageLoader; that exact
			// value shows the bundled photo-wall drawable instead.
			if(!"http://app.example".equals(wall)){
				ImageLoader.getInstance().displayImage(wall, mIvPhotoWall);
			}else{
				mIvPhotoWall.setImageResource(R.drawable.ic_photo_wall);
			}

			/*停止当前播放*/
			if (mMusicUrl != null && !mMusicUrl.equals("")) {
				mIvMusicPlay.setBackgroundResource(R.drawable.btn_music_play);
				skbProgress.setProgress(0);
				this.player.pause();
				pauseFlag = false;
			}
			
			mMusicUrl = mNewsResult.getPic();
			
			/* 有音乐地址则开始播放 */
			if (mMusicUrl != null && !mMusicUrl.equals("")) {
				// A failure in playUrl is only printed; the pause icon is still shown and the
				// browsing record is still sent.
				try {
Log.e(TAG, "==========eeeeeeeeeeeeee:");
					player.playUrl(mMusicUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mNewsId  = mNewsResult.getId();
				mIvMusicPlay.setBackgroundResource(R.drawable.btn_music_pause);
				// 上传浏览记录
				mAppContext.requestJilu(this, mStrId, mStrMd5, mNewsId, "RequestJilu", TYPE_BROWSING_HISTORY);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ivPicture:
			intent = new Intent();
			intent.putExtra("picUrl", mMusicUrl);
			intent.setClass(MusicActivity.this, EnlargeImageActivity.class);
			startActivity(intent);
			break;
		case R.id.tvZan:// 赞
			// Likes are ignored until handler case 2 has set mGongYiId from a charity reply.
			if(mGongYiId != null){
				if (InternetConnection.isConnectedToInternet(MusicActivity.this)) {
					// 一分钟只能点一次赞
					if (mZanDate != null) {
						Date date = new Date();
						long timeDifference = date.getTime() - mZanDate.getTime();
Log.e(TAG, "=============timeDifference:"+timeDifference);					
							// Whole seconds are compared, e.g. 60999 ms gives 60 and is refused,
							// while 61000 ms gives 61 and is allowed.
							if(timeDifference/1000 <= 60){
								Toast.makeText(MusicActivity.this, "此文章您已赞！请赞后60s再赞或摇一摇欣赏其它文章！", Toast.LENGTH_SHORT).show();
								return ;
							}
						}
					
					// When not logged in the click is only logged, with no toast.
					if (mStrId.equals("")) {
						Log.v(TAG, "未登录！");
					} else {
						onCreateDialog(LOADING_DIALOG).show();
						// The shake listener stays off while the like request runs, so a shake
						// cannot start a second request; handler cases 0 and 3 turn it back on.
						mShakeListener.stop();
						mAppContext.requestJilu(this, mStrId, mStrMd5, mNewsId, "Zan", TYPE_ZAN);
					}
				}else{
					Toast.makeText(MusicActivity.this, "未连接到网络！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.tvReport:// 举报
			if (InternetConnection.isConnectedToInternet(MusicActivity.this)) {
				if (mStrId.equals("")) {
					Log.v(TAG, "未登录！");
				} else {
					onCreateDialog(LOADING_DIALOG).show();
					mShakeListener.stop();
					mAppContext.requestJilu(this, mStrId, mStrMd5, mNewsId, "Report", TYPE_REPORT);
				}
			}else{
				Toast.makeText(MusicActivity.this, "未连接到网络！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.relMusicBack:
			// The current activity is popped from ScreenManager's stack before finishing.
			ScreenManager.getScreenManager().popActivity(ScreenManager.getScreenManager().currentActivity());
			MusicActivity.this.finish();
			break;
		case R.id.ivMusicPlay:
			// Three states: playing pauses, paused resumes the same track, and no track yet
			// (pauseFlag false) does nothing.
			if (player.mediaPlayer.isPlaying()) {// 正在播放
				player.pause();
				pauseFlag = true;
				mIvMusicPlay.setBackgroundResource(R.drawable.btn_music_play);
			} else if (pauseFlag) {//暂停
				player.mediaPlayer.start();
				pauseFlag = false;
				mIvMusicPlay.setBackgroundResource(R.drawable.btn_music_pause);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Turns the bar position into milliseconds for the media player; the seek happens only when
	 * the user lets go of the bar.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Integer maths, multiplied before dividing, e.g. position 50 of max 100 on a 200000
			// ms track gives 50 * 200000 / 100 = 100000 ms.
			this.progress = progress * player.mediaPlayer.getDuration() / seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			player.mediaPlayer.seekTo(progress);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shake listener follows the activity's visible lifecycle, paused in onPause and
		// resumed here.
		mShakeListener.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mShakeListener.pause();
	}
	
	//加载摇一摇特效声音 
	private void loadSound() { 
	      // At most two sounds play at once, on the system stream; the third argument is the
	      // sample-rate conversion quality.
	      sndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
	      // Loading runs off the main thread; an IOException on the first file also skips the
	      // second, leaving that key absent from the map.
	      new Thread(){
			public void run() {
		    	  try {
					soundPoolMap.put(0, loadAssetSound(sndPool, "sound/shake_sound_male.mp3"));
					soundPoolMap.put(1, loadAssetSound(sndPool, "sound/shake_match.mp3"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		}.start();		
	}
	
	//页面摇一摇特效动画
	public void startAnim()
	{
		//true表示组内动画共享同一个插值器
		//上半部分：先上移，一秒后移回
		AnimationSet animup = new AnimationSet(true);
		//相对自身，Y方向移动半个自身高度
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		// Both halves run for 2 seconds: the first move covers half the view's height in one
		// second, the second starts at 1000 ms and moves it back by the same amount, so each half
		// ends where it began.
		mytranslateanimup0.setDuration(1000);//动画时间
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, +0.5f);
		mytranslateanimup1.setDuration(1000);
		mytranslateanimup1.setStartOffset(1000);//一秒后开始下移
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);

		//下半部分：先下移，一秒后移回
		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, +0.5f);
		mytranslateanimdn0.setDuration(1000);//动画时间
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);//一秒后开始上移
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);
	}

	@Override
	public boolean callback(String type, int position,
			Object obj, AppException appException) {
// Gets every server reply and turns it into one handler message: 0 for any failure, 1 music item,
// 2 charity campaign, 3 like, 4 report, 5 browsing record.
Log.e(TAG, "======type:"+type+" obj"+obj);
		String objData = null;
		try {
			// A reply that is not a String is treated as a failure and sends message 0.
			objData = (String) obj;
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
			return false;
		}
		if (objData == null || objData.equals("")){
			handler.sendEmptyMessage(0);
			return false;
		}
		objData = StringUtil.formatString(objData);
		String strJsonObject;
		try {
			JSONObject jsonObj = new JSONObject(objData);
			// A reply without a "result" key throws JSONException and becomes message 0.
			strJsonObject = jsonObj.get("result").toString();
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
			return false;
		}
		if (strJsonObject != null && !strJsonObject.equals("")) {
			// type is the tag given to the request method; each branch parses the result as a list
			// and forwards only its first element.
			if ("RequestMusic".equals(type)) {
				Gson gson = new Gson();
				// TypeToken keeps the generic list type so Gson can build NewsResult elements.
				Type listType = new TypeToken<ArrayList<NewsResult>>() {	}.getType();
				List<NewsResult> lNewsResult = gson.fromJson(strJsonObject,listType);
				int count = 0;
				if (lNewsResult != null) {
					count = lNewsResult.size();
				}
				if (count > 0) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = lNewsResult.get(0);
					handler.sendMessage(msg);
					return true;
				} else {
					handler.sendEmptyMessage(0);
				}
			}
			// The charity campaign is parsed with the same NewsResult model as a music item.
			if("RequestGongYi".equals(type)){
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<NewsResult>>() {	}.getType();
				List<NewsResult> lNewsResult = gson.fromJson(strJsonObject,listType);
				int count = 0;
				if (lNewsResult != null) {
					count = lNewsResult.size();
Log.e(TAG, "========== list.size():"+lNewsResult.size());
				}
				if (count > 0) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = lNewsResult.get(0);
					handler.sendMessage(msg);
					return true;
				} else {
					handler.sendEmptyMessage(0);
				}
			}
			// Likes and reports both reply with ZanResult lists and differ only in the message
			// code.
			if("Zan".equals(type)){
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<ZanResult>>() {	}.getType();
				List<ZanResult> lZanResult = gson.fromJson(strJsonObject,listType);
				int count = 0;
				if (lZanResult != null) {
					count = lZanResult.size();
Log.e(TAG, "========== list.size():"+lZanResult.size());
				}
				if (count > 0) {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = lZanResult.get(0);
					handler.sendMessage(msg);
					return true;
				} else {
					handler.sendEmptyMessage(0);
				}
			}
			if("Report".equals(type)){
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<ZanResult>>() {	}.getType();
				List<ZanResult> lZanResult = gson.fromJson(strJsonObject,listType);
				int count = 0;
				if (lZanResult != null) {
					count = lZanResult.size();
Log.e(TAG, "========== list.size():"+lZanResult.size());
				}
				if (count > 0) {
					Message msg = new Message();
					msg.what = 4;
					msg.obj = lZanResult.get(0);
					handler.sendMessage(msg);
					return true;
				} else {
					handler.sendEmptyMessage(0);
				}
			}
			if("RequestJilu".equals(type)){
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<UploadJiluResult>>() {	}.getType();
				List<UploadJiluResult> lJiluResult = gson.fromJson(strJsonObject,listType);
				// A JSON null result gives a null list, handled as no data.
				if (lJiluResult != null && lJiluResult.size()>0) {
					Message msg = new Message();
					msg.what = 5;
					msg.obj = lJiluResult.get(0);
					handler.sendMessage(msg);
					return true;
				} else {
					handler.sendEmptyMessage(0);
				}
			}
			// A known type with an empty list has already sent message 0; a type matching no
			// branch returns false with no message.
			return false;
		}else{
			handler.sendEmptyMessage(0);
			return false;
		}
	}
	
	/**
	 * Created with the activity, so handleMessage runs on the main thread and may touch views for
	 * replies from callback.
	 */
	final Handler handler = new Handler() {
		// Keeps the last raw like total received in case 2.
		String strYiZan;
		
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
Log.e(TAG, "==========msg.what:"+msg.what);
				switch (msg.what) {
				// Failure: closes the loading dialog, stops vibration and re-arms shaking so the
				// user can try again.
				case 0:
					closeLoadingDialg();
					mVibrator.cancel();
					mShakeListener.start();
					break;
				case 1:// 推送一条最新的数据
Log.e(TAG, "==========111111111111:");
					// Clearing the like time lets the new item be liked at once.
					mZanDate = null;// 点赞时间
					mVibrator.cancel();
					mShakeListener.start();
					NewsResult musicResult = (NewsResult) msg.obj;
					final String strStation = musicResult.getStation();
					// The dialog closes one second later, whether or not the reply carried a
					// station.
					handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									closeLoadingDialg();
								}
							}, 1000);
Log.e(TAG, "==========strStation:"+strStation);
Log.e(TAG, "==========author:"+musicResult.getAuthor());
					// An empty station leaves the current item and playback unchanged, though
					// shaking is already re-armed.
					if (strStation != null && !strStation.equals("")) {
						mTvTitle.setText(musicResult.getTitle());
						mTvOuther.setText(musicResult.getAuthor());

						String wall = musicResult.getWall();
						if(!"http://app.example".equals(wall)){
							ImageLoader.getInstance().displayImage(wall, mIvPhotoWall);
						}else{
							mIvPhotoWall.setImageResource(R.drawable.ic_photo_wall);
						}

						/*停止当前播放*/
						if (mMusicUrl != null && !mMusicUrl.equals("")) {
							mIvMusicPlay.setBackgroundResource(R.drawable.btn_music_play);
							skbProgress.setProgress(0);
							player.pause();
							pauseFlag = false;
						}
						
						mMusicUrl = musicResult.getPic();
						// mNewsId is updated even when the new item has no audio, so likes and
						// reports then refer to it.
						mNewsId = musicResult.getId();
						
						/* 有音乐地址则开始播放 */
						if (mMusicUrl != null && !mMusicUrl.equals("")) {
							try {
Log.e(TAG, "==========eeeeeeeeeeeeee:");
								player.playUrl(mMusicUrl);
							} catch (Exception e) {
								e.printStackTrace();
								// Nothing plays: no pause button and no browsing record.
								break;
							}
							mIvMusicPlay.setBackgroundResource(R.drawable.btn_music_pause);
							// 上传浏览记录
							mAppContext.requestJilu(MusicActivity.this, mStrId, mStrMd5, mNewsId,"RequestJilu", TYPE_BROWSING_HISTORY);
						}
					}
					break;
				case 2:// 最新一期公益慈悲
Log.e(TAG, "==========2222222:");
					NewsResult gongYiResult = (NewsResult) msg.obj;
					String strGYStation = gongYiResult.getStation();
					// The campaign id is stored before the station check, so a reply with an empty
					// station still enables likes.
					mGongYiId = gongYiResult.getId();
Log.e(TAG, "=========strGYStation:"+strGYStation);
					if (strGYStation != null && !strGYStation.equals("")) {
Log.e(TAG, "gongYiResult.getTitle():"+gongYiResult.getTitle());
						try{
Log.e(TAG, "==========2222222===1111111111");
							mTvActivity.setText(gongYiResult.getTitle());
							strYiZan = gongYiResult.getYizan();
Log.e(TAG, "==========strYiZan:"+strYiZan);
							// Completion is total likes over the amount, cut to two decimals, e.g.
							// 250 / 1000 = 0.25, then 2500, then 25.0, shown as "25.00%"; 0.123456
							// becomes 1234 and "12.34%".
							mDoubleYiZan = Double.valueOf(strYiZan);
							double jine = Double.valueOf(gongYiResult.getJine());
							double zan = mDoubleYiZan/jine;
							int i = (int) (zan*10000);
							double pro = i/100.0;
							mTvCompleteness.setText(mDecimalFormat2.format(pro)+"%");
							mTvYiZan.setText(""+mDecimalFormat.format(mDoubleYiZan));
						}catch (Exception e) {
Log.e(TAG, "==========eeeeeeeeeeeeeeeeee:");
							e.printStackTrace();
						}
					}
					break;
				case 3:// 赞
Log.e(TAG, "==========3333333333:");
					mVibrator.cancel();
					mShakeListener.start();
					ZanResult zanResult = (ZanResult) msg.obj;
					String strZanStation = zanResult.getStation();
					handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									closeLoadingDialg();
								}
							}, 1000);
Log.e(TAG, "==========strZanStation:"+strZanStation);
					// Only the exact station "success" counts; any other value shows the server's
					// message.
					if (strZanStation != null && strZanStation.equals("success")) {
						mTvOne.setVisibility(View.VISIBLE);
						mTvOne.startAnimation(mAnimationOne);
						mZanDate = new Date();// 记录上次赞的时间
						// After one second the "+1" view hides and the campaign is fetched again.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mTvOne.setVisibility(View.GONE);
								// Adds 0.1 locally one second after a successful like. The total
								// fetched again below replaces it when case 2 runs. No total is
								// shown while no charity reply has given one.
								if (mDoubleYiZan != null) {
									mDoubleYiZan += 0.1;
									mTvYiZan.setText(""+mDecimalFormat.format(mDoubleYiZan));
								}
								// 再次请求最新一期公益慈悲
								mAppContext.requestLatestGongYi(MusicActivity.this, mStrId, mStrMd5, "RequestGongYi");
							}
						}, 1000);
						Toast.makeText(MusicActivity.this, "点赞成功！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(MusicActivity.this, zanResult.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
				case 4:// 举报
Log.e(TAG, "==========44444444:");
					mVibrator.cancel();
					mShakeListener.start();
					ZanResult reportResult = (ZanResult) msg.obj;
					String strReportStation = reportResult.getStation();
					handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									closeLoadingDialg();
								}
							}, 1000);
Log.e(TAG, "==========strReportStation:"+strReportStation);
					if (strReportStation != null && strReportStation.equals("success")) {
						Toast.makeText(MusicActivity.this, "举报成功！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(MusicActivity.this, reportResult.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
				// Browsing-record reply: it is only logged, and the dialog closes one second
				// later.
				case 5:
					handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									closeLoadingDialg();
								}
							}, 1000);
					UploadJiluResult jiluResult = (UploadJiluResult) msg.obj;
Log.e(TAG, "上传浏览记录"+jiluResult.getMessage());
					break;
				default:
					closeLoadingDialg();
					break;
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.stopThread = true;
		// Releases playback and the shake sounds when the page goes away. The shake listener is
		// stopped too, in case onPause did not.
		this.player.stop();
		sndPool.release();
		if(mShakeListener != null){
			mShakeListener.stop();
		}
	}

	/**
	 * Resets the bar and button, and sets pauseFlag so the next play tap restarts the track
	 * through mediaPlayer.start().
	 */
	@Override
	public void onCompleted() {
Log.e(TAG, "===============onCompleted()");
		MusicActivity.this.mIvMusicPlay.setBackgroundResource(R.drawable.btn_music_play);
		skbProgress.setProgress(0);
		player.pause();
		pauseFlag = true;
	}
	/**
	 * Finishes without popping ScreenManager's stack, unlike the back button handled in onClick.
	 */
	public void shake_activity_back(View v){
		finish();
	}
}
