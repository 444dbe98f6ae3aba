/*
 * Fragment that shows four category tiles (video, music, picture, words), each with an index image
 * and an item count, and opens the matching activity when a tile is tapped. When its view is
 * created it fires two requests through AppContext, tagged "IndexPic" and "Total". Their results
 * return through callback, which parses the JSON "result" field with Gson. callback then posts a
 * Message to handler: what 1 carries the image list, what 2 carries the first count record, and
 * what 0 marks any failure. handler then writes the data into the tile views found in
 * onCreateView.
 */
package com.elmelor.didi.wigdet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmelor.appexception.AppException;
import com.elmelor.didi.R;
import com.elmelor.didi.activities.MusicActivity;
import com.elmelor.didi.activities.PictureActivity;
import com.elmelor.didi.activities.VideoActivity;
import com.elmelor.didi.activities.WordsActivity;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.data.mo.IndexPicResult;
import com.elmelor.didi.data.mo.TotalResult;
import com.elmelor.didi.main.AppContext;
import com.elmelor.didi.util.ConfigTools;
import com.elmelor.didi.util.Log;
import com.elmelor.didi.util.StringUtil;
import com.elmelor.netty.data.net.CallbackListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiDiFragment extends Fragment implements View.OnClickListener,CallbackListener {
	private static final String TAG = "DiDiFragment";
	/**
	 * Each type number matches the numeric id string carried by an IndexPicResult entry, and
	 * setIndexPic uses it to pick which tile image gets the picture.
	 */
	public final static int TYPE_VEDIO = 1;
	public final static int TYPE_MUSIC = 2;
	public final static int TYPE_PICTURE = 3;
	public final static int TYPE_WORDS = 4;
	private String mStrId;
	private String mStrMd5;
	private AppContext mAppContext;
	private Context mContext;
	
	private LinearLayout mLinVideo;
	private LinearLayout mLinMusic;
	private LinearLayout mLinPic;
	private LinearLayout mLinWords;
	
	private ImageView mIvMusic;
	private ImageView mIvPicture;
	private ImageView mIvVedio;
	private ImageView mIvWord;
	
	private TextView mTvPicNum;
	private TextView mTvVedioNum;
	private TextView mTvMusicNum;
	private TextView mTvWordsNum;

	private ScrollView svVideoDetail;
	private WebView myWebView;// webview定义
	private LinearLayout linPreviousVedio;
	private LinearLayout linNextVedio;
	private TextView tvPreviousVedio;
	private TextView tvNextVedio;

	public static DiDiFragment newInstance() {
        Log.e(TAG, "newInstance");
		return new DiDiFragment();
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for building the tile intents in onClick; it is set on attach, before any view or
		// click exists.
		mContext = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Runs ahead of the two getConfigValue reads below, each of which passes an empty string
		// as its default.
		ConfigTools.getSharedPreferences(getActivity());
		mStrId = ConfigTools.getConfigValue("id", "");
		mStrMd5 = ConfigTools.getConfigValue("md5", "");
		// The application is cast to AppContext because onCreateView issues both data requests
		// through it.
		mAppContext = (AppContext)getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_didi, container, false);
		mLinVideo = (LinearLayout) view.findViewById(R.id.linVideo);
		mLinVideo.setOnClickListener(this);
		mLinMusic = (LinearLayout) view.findViewById(R.id.linMusic);
		mLinMusic.setOnClickListener(this);
		mLinPic = (LinearLayout) view.findViewById(R.id.linPic);
		mLinPic.setOnClickListener(this);
		mLinWords = (LinearLayout) view.findViewById(R.id.linWords);
		mLinWords.setOnClickListener(this);
		
		mIvMusic = (ImageView) view.findViewById(R.id.ivMusicIndex);
		mIvPicture = (ImageView) view.findViewById(R.id.ivPictureIndex);
		mIvVedio = (ImageView) view.findViewById(R.id.ivVedioIndex);
		mIvWord = (ImageView) view.findViewById(R.id.ivWordIndex);
		
		mTvPicNum = (TextView) view.findViewById(R.id.tvPicNum);
		mTvVedioNum = (TextView) view.findViewById(R.id.tvVedioNum);
		mTvMusicNum = (TextView) view.findViewById(R.id.tvMusicNum);
		mTvWordsNum = (TextView) view.findViewById(R.id.tvWordsNum);
		
		// The custom font is applied only when DataModel holds one; otherwise the count texts keep
		// the layout's typeface.
		if (DataModel.TF_CORESANS_FONT != null) {
			mTvPicNum.setTypeface(DataModel.TF_CORESANS_FONT);
			mTvVedioNum.setTypeface(DataModel.TF_CORESANS_FONT);
			mTvMusicNum.setTypeface(DataModel.TF_CORESANS_FONT);
			mTvWordsNum.setTypeface(DataModel.TF_CORESANS_FONT);
		}
		// The tiles and count views are looked up first so handler has targets when results
		// arrive. The tag strings come back as the type argument of callback and choose its
		// parsing branch. Both requests run again each time the view is recreated.
		mAppContext.requestIndexPic(this, "IndexPic");
		mAppContext.requestTotal(this, "Total");
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		Log.e(TAG, "onClick");
		// A single Intent is reused and only its target class is set per tile; a click from any
		// other view id starts nothing.
		Intent intent = new Intent();
		Log.e(TAG, "11111111111111");
		switch (v.getId()) {
		case R.id.linPic:
			intent.setClass(mContext, PictureActivity.class);
			startActivity(intent);
			break;
		case R.id.linVideo:
			intent.setClass(mContext, VideoActivity.class);
			startActivity(intent);
			break;
		case R.id.linMusic:
			intent.setClass(mContext, MusicActivity.class);
			startActivity(intent);
			break;
		case R.id.linWords:
			intent.setClass(mContext, WordsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The id is a numeric string; for example "3" equals TYPE_PICTURE, so the url loads into the
	 * picture tile. An unknown number is ignored, while a non-numeric id makes Integer.valueOf
	 * throw NumberFormatException.
	 */
	public void setIndexPic(String url,String id){
		int picId = Integer.valueOf(id);
		switch (picId) {
		case TYPE_VEDIO:
			ImageLoader.getInstance().displayImage(url, mIvVedio);
			break;
		case TYPE_MUSIC:
			ImageLoader.getInstance().displayImage(url, mIvMusic);
			break;
		case TYPE_PICTURE:
			ImageLoader.getInstance().displayImage(url, mIvPicture);
			break;
		case TYPE_WORDS:
			ImageLoader.getInstance().displayImage(url, mIvWord);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns true only when a list was parsed and posted to handler. Every failure in either
	 * branch posts an empty message with what 0 and returns false, and an unrecognised type
	 * returns false without posting anything.
	 */
	@SuppressWarnings("unused")
	@Override
	public boolean callback(String type, int position, Object obj,
			AppException e) {
		Log.e(TAG, "======type:" + type + " obj:" + obj);
		if ("IndexPic".equals(type)) {	
			String strJsonResult;
			String strResultValue;
			try {
				// A non-String obj throws ClassCastException here and takes the failure path; a
				// null obj passes the cast and is caught by the check below.
				strResultValue  = (String) obj;
			} catch (Exception e1) {
				e1.printStackTrace();
				handler.sendEmptyMessage(0); 
				return false;
			}
			if (strResultValue == null || strResultValue.equals("")) {
				handler.sendEmptyMessage(0); 
				return false;
			}
			// The raw text goes through StringUtil.formatString before it is parsed as JSON.
			strResultValue = StringUtil.formatString(strResultValue);
			try {
				JSONObject jsonObject = new JSONObject(strResultValue);
				// JSONObject.get throws JSONException when "result" is absent, so a missing key
				// also takes the failure path; toString turns the JSON array back into text for
				// Gson.
				strJsonResult = jsonObject.get("result").toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
				handler.sendEmptyMessage(0); 
				return false;
			}
			if (strJsonResult == null || strJsonResult.equals("")) {
				handler.sendEmptyMessage(0); 
				return false;
			}
			Gson gson = new Gson();
			Type type1 = new TypeToken<ArrayList<IndexPicResult>>() {
			}.getType();
			List<IndexPicResult> piclist = gson.fromJson(strJsonResult, type1);
			// Only null is rejected here, so an empty list is still posted and simply sets no
			// images, unlike the Total branch.
			if (piclist == null) {
				handler.sendEmptyMessage(0); 
				return false;
			} else {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = piclist;
				handler.sendMessage(msg); 
				return true;
			}
		}else if ("Total".equals(type)) {
			String strJsonResult;
			String strResultValue;
			try {
				strResultValue  = (String) obj;
			} catch (Exception e1) {
				e1.printStackTrace();
				handler.sendEmptyMessage(0); 
				return false;
			}
			if (strResultValue == null || strResultValue.equals("")) {
				handler.sendEmptyMessage(0); 
				return false;
			}
			// The same pipeline as the IndexPic branch: cast, empty check, formatString, then
			// extract "result".
			strResultValue = StringUtil.formatString(strResultValue);
			try {
				JSONObject jsonObject = new JSONObject(strResultValue);
				strJsonResult = jsonObject.get("result").toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
				handler.sendEmptyMessage(0); 
				return false;
			}
			if (strJsonResult == null || strJsonResult.equals("")) {
				handler.sendEmptyMessage(0); 
				return false;
			}
			Gson gson = new Gson();
			Type type1 = new TypeToken<ArrayList<TotalResult>>() {
			}.getType();
			List<TotalResult> totalList = gson.fromJson(strJsonResult, type1);
			// An empty list counts as a failure here, and only the first record is passed on.
			if (totalList == null || totalList.size() <= 0) {
				handler.sendEmptyMessage(0); 
				return false;
			} else {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = totalList.get(0);
				handler.sendMessage(msg); 
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Scrolls svVideoDetail back to its top-left corner when run.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			svVideoDetail.scrollTo(0, 0);
		}
	};
	
	/**
	 * The Handler is built when the fragment object is constructed, so it binds to that thread's
	 * looper and the tile views are updated there. Messages with what 0 fall into default and
	 * change nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (null != msg) {
				switch (msg.what) {
				case 1:
					List<IndexPicResult> piclist = (List<IndexPicResult>)msg.obj;
					// At most the first four entries are used, and each entry chooses its tile by
					// its own id rather than by its position. For example, an entry with id "2" at
					// index 0 fills the music tile.
					for (int i = 0; i < 4 && i < piclist.size(); i++) {						
						setIndexPic(piclist.get(i).getPic(), piclist.get(i).getId());
					}
					break;
				case 2:
					TotalResult totalResult = (TotalResult) msg.obj;
					String strStation = totalResult.getStation();
					Log.e(TAG, "=========totalResult.getStation():" + totalResult.getStation());
					// The counts are shown only when station is exactly "success"; otherwise the
					// four count texts keep their previous values.
					if (strStation == null || !strStation.equals("success")) {
						return;
					}
					// The s-fields follow the TYPE numbering: s3 goes to picture, s1 to video, s2
					// to music and s4 to words.
					mTvPicNum.setText(totalResult.getS3());
					mTvVedioNum.setText(totalResult.getS1());
					mTvMusicNum.setText(totalResult.getS2());
					mTvWordsNum.setText(totalResult.getS4());
					break;
				default:
					break;
				}
			}
		}
	};
}
