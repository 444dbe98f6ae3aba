/*
 * Runs the two-tab home screen and lets the user take a photo, record a video or voice clip, or
 * type text, then send it with a title as an upload request. For a photo, createImageFile sets the
 * target path before the camera starts. For video and recordings, onActivityResult stores the file
 * path in mCurrentPhotoPath and mCurrentPhotoName; each result then gets an upload dialog whose
 * confirm button calls uploadManuscript. The reply comes back through callback, which parses it
 * and posts message 0 or 1 to handler. Handler closes the dialogs on the main thread and shows the
 * server's message. The back key opens an exit prompt that resets the shared Constant fields and
 * ends the process.
 */
package com.elmelor.didi.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.elmelor.appexception.AppException;
import com.elmelor.didi.R;
import com.elmelor.didi.constant.Constant;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.data.mo.ContributeResult;
import com.elmelor.didi.data.mo.PagerTitle;
import com.elmelor.didi.main.AppContext;
import com.elmelor.didi.recorder.SoundRecorderActivity;
import com.elmelor.didi.util.ConfigTools;
import com.elmelor.didi.util.DateUtil;
import com.elmelor.didi.util.FileUtil;
import com.elmelor.didi.util.InternetConnection;
import com.elmelor.didi.util.Log;
import com.elmelor.didi.util.PictureUtil;
import com.elmelor.didi.util.ScreenManager;
import com.elmelor.didi.util.StringUtil;
import com.elmelor.didi.util.TimeUtils;
import com.elmelor.didi.wigdet.DiDiFragment;
import com.elmelor.didi.wigdet.GongYiFragment;
import com.elmelor.didi.wigdet.SelectUploadPopupWindow;
import com.elmelor.netty.data.net.DataProcessor;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All clicks go through onClick: those on its own views, and those from SelectUploadPopupWindow,
 * which is given this activity as its listener.
 */
public class MainActivity extends SuperActivity implements View.OnClickListener{
	
	private static final String TAG = "MainActivity";
	
	// request code
	private static final int NONE = 0; // 初始状态
	private static final int PHOTO_GRAPH = 1; // 拍照
	private static final int REQUEST_TAKE_VIDEO = 4;//拍摄视频
	private static final int REQUEST_SOUND_RECORDER = 5;//录音
	
	/**
	 * Type ids passed to requestUploadNew as strTypeid, one per upload area: picture, video, music
	 * and text.
	 */
	private static final String UPLOAD_PICTURE = "204";//上传图片
	private static final String UPLOAD_VEDIO = "203";//上传视频
	private static final String UPLOAD_MUSIC = "205";//上传音乐
	private static final String UPLOAD_CIRCLE = "206";//上传我的圈子
	
	private ViewPager mPager;
	private TabPageIndicator mIndicator;
	private TextView mTvDate;//标题上的时间
	private TextView mTvDayOfWeek;//星期
	private ImageView mIvFastUpload;//快速上传“+”号
	
	private RelativeLayout mRelMember;//会员主界面
	private Button mBtnRanking;//标题排行按钮
	
	private RelativeLayout mRelMainSearch;//搜索按钮

	/**
	 * Tab titles, kept in step with mFragments: the title at each index labels the fragment at the
	 * same index.
	 */
	private List< PagerTitle > mPagerTitleList = new ArrayList<PagerTitle>();
	
	private AppContext mAppContext;
	/**
	 * Path of the file that the next media upload sends. It is set by createImageFile, by the
	 * video branch or by the recorder branch of onActivityResult, and read by uploadManuscript.
	 */
	private String mCurrentPhotoPath;//文件路径
	/**
	 * Last path segment of mCurrentPhotoPath, sent as the upload's file name.
	 */
	private String mCurrentPhotoName;//文件名称
	
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	
	/**
	 * Both values are read once in initData. An empty mStrId makes uploadManuscript open
	 * LoginActivity instead of uploading.
	 */
	private String mStrId;//登录成功后获得的用户ID
	private String mStrMd5;//登录成功后获得的md5值
	
	/**
	 * The most recently built upload dialog. Each capture result or text tap replaces it, and
	 * handler dismisses it when a reply arrives.
	 */
	private Dialog mUploadDialog;
	private SelectUploadPopupWindow mSelectUploadPopupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The pop runs first, so this activity, pushed next, is not popped along with the others.
		ScreenManager.getScreenManager().popAllActivity();
		ScreenManager.getScreenManager().pushActivity(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.layout_main);
		// findView must run first, because setListener and initData use the views it looks up.
		findView();
		setListener();
		initData();
	}

	@Override
	public void findView() {
		mPager = (ViewPager)findViewById(R.id.pager);
		mIndicator = (TabPageIndicator)findViewById(R.id.indicator);
		mTvDate = (TextView)findViewById(R.id.tvDate);
		mTvDayOfWeek = (TextView)findViewById(R.id.tvDayOfWeek);
		// The custom font is optional; when DataModel has not loaded it, the default typeface
		// stays.
		if(DataModel.TF_CORESANS_FONT!=null){
			mTvDate.setTypeface(DataModel.TF_CORESANS_FONT);
    		mTvDayOfWeek.setTypeface(DataModel.TF_CORESANS_FONT);
		}
		mIvFastUpload = (ImageView)findViewById(R.id.ivFastUpload);
		mRelMember = (RelativeLayout)findViewById(R.id.relMember);
		mBtnRanking = (Button)findViewById(R.id.btnRanking);
		mRelMainSearch = (RelativeLayout)findViewById(R.id.relMainSearch);
	}

	@Override
	public void setListener() {
		mIvFastUpload.setOnClickListener(this);
		mRelMember.setOnClickListener(this);
		mBtnRanking.setOnClickListener(this);
		mRelMainSearch.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mAppContext = (AppContext)getApplication();
		mStrId = ConfigTools.getConfigValue("id", "");
		mStrMd5 = ConfigTools.getConfigValue("md5", "");
		// The activity is also the popup's click listener, so taps on its items land in onClick.
		mSelectUploadPopupWindow = new SelectUploadPopupWindow(this,this);
		
		mTvDate.setText(DateUtil.StringYearMonthDay());
		mTvDayOfWeek.setText(DateUtil.StringDayOfWeek());
		
		Log.e(TAG, "11111111111111");
		// Titles and fragments are added in pairs, so tab 0 is the first pair and tab 1 the
		// second. The adapter gets this same fragment list.
		mPagerTitleList.add(newPagerTitle("滴滴"));
		Log.e(TAG, "222222222222");
		mFragments.add(DiDiFragment.newInstance());
		Log.e(TAG, "3333333333333");
		mPagerTitleList.add(newPagerTitle("公益"));
		Log.e(TAG, "444444444");
		mFragments.add(GongYiFragment.newInstance());
		Log.e(TAG, "5555555555555");
		TabPageIndicatorAdapter mAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager(), mFragments);
		Log.e(TAG, "6666666");
		// The adapter must be on the pager before setViewPager, since the indicator builds its
		// tabs from the pager's adapter.
		mPager.setAdapter(mAdapter);
		Log.e(TAG, "777777777777");
		mIndicator.setViewPager(mPager);
		Log.e(TAG, "888888888888888");
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
    }

	@Override
	public void onClick(View v) {
		// ivPicture, ivVedio, ivMusic and ivWords are not registered in setListener; their clicks
		// come in through the listener given to SelectUploadPopupWindow.
		switch(v.getId()){
		case R.id.ivPicture:
			// Picture and music captures need the SD card; the video case has no such check.
			if(!FileUtil.isSDExsists()){
				Toast.makeText(this, "请插入SD卡！", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			            // Create the File where the photo should go
			        try {
			            // createImageFile sets and saves the target path before the camera starts,
			            // so onActivityResult can find the photo even if this activity is
			            // recreated in between. If it throws, the camera is not started.
			            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
			            startActivityForResult(intent, PHOTO_GRAPH);
			        } catch (IOException ex) {
			            ex.printStackTrace();
			        }
			break;
		case R.id.ivVedio:

			Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// The platform reads EXTRA_DURATION_LIMIT in seconds, so clips stop at 10; the size
			// limit is 10*1024*1024 = 10485760 bytes.
			takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
			takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 10*1024*1024);
			startActivityForResult(takeVideoIntent, REQUEST_TAKE_VIDEO);
			break;
		case R.id.ivMusic:
			Log.e(TAG,"======R.id.ivMusic");
			if(!FileUtil.isSDExsists()){
				Toast.makeText(this, "请插入SD卡！", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intentSoundRecorder = new Intent();
			intentSoundRecorder.setClass(this, SoundRecorderActivity.class);
			// The recorder returns the RecorderAllName and RecorderTimes extras, which
			// onActivityResult reads.
			startActivityForResult(intentSoundRecorder, REQUEST_SOUND_RECORDER);
			break;
		case R.id.ivWords:
			
			// Text needs no capture step. The dialog is built here with the content box shown, and
			// confirm sends the typed text with UPLOAD_CIRCLE.
			mUploadDialog = new Dialog(MainActivity.this, R.style.exitdialog);
			mUploadDialog.setContentView(R.layout.layou_dialog_upload);
			final EditText etContent = (EditText)mUploadDialog.findViewById(R.id.etContent);
			TextView tvSelectType = (TextView)mUploadDialog.findViewById(R.id.tvSelectType);
			TextView tvConfirm = (TextView)mUploadDialog.findViewById(R.id.tvConfirm);
			TextView tvCancle = (TextView)mUploadDialog.findViewById(R.id.tvCancle);
			final EditText etTitle = (EditText)mUploadDialog.findViewById(R.id.etTitle);
			TextView tvDataType = (TextView)mUploadDialog.findViewById(R.id.tvDataType);
			tvDataType.setText("文字区");
			if(DataModel.TF_CORESANS_FONT!=null){
				tvSelectType.setTypeface(DataModel.TF_CORESANS_FONT);
				tvConfirm.setTypeface(DataModel.TF_CORESANS_FONT);
				tvCancle.setTypeface(DataModel.TF_CORESANS_FONT);
				tvDataType.setTypeface(DataModel.TF_CORESANS_FONT);
				etContent.setTypeface(DataModel.TF_CORESANS_FONT);
				etTitle.setTypeface(DataModel.TF_CORESANS_FONT);
	    	}
			etContent.setVisibility(View.VISIBLE);
			tvConfirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// bolCircle true makes uploadManuscript send strContent and no file.
					uploadManuscript(etTitle.getEditableText().toString(),UPLOAD_CIRCLE,etContent.getEditableText().toString(),true);
				}
			});
			
			tvCancle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mUploadDialog.dismiss();
				}
			});
			
			// The width is changed after show, on the window's current attributes, so the dialog
			// spans the full display width. Outside touches do not close it.
			mUploadDialog.show();

			Display display =this.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams lp  =mUploadDialog.getWindow().getAttributes();
			lp.width  = display.getWidth();
			mUploadDialog.getWindow().setAttributes(lp);
			mUploadDialog.setCanceledOnTouchOutside(false);
			mUploadDialog.setOnKeyListener(dialogListener);
			break;
		case R.id.relMember:
			Intent intent2 = new Intent();
			intent2.setClass(this, HomePageActivity.class);
			Log.e(TAG,"Start HomePageActivity");
			this.startActivity(intent2);
			// Each of these pages opens with the same slide-in-from-right transition.
			this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			break;
		case R.id.relMainSearch:
			Intent intent4 = new Intent();
			intent4.setClass(this, SearchActivity.class);
			startActivity(intent4);
			this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			break;
		case R.id.btnRanking:
			Intent intent3 = new Intent();
			intent3.setClass(this, RankingActivity.class);
			startActivity(intent3);
			this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			break;
		case R.id.ivFastUpload:
			// The popup is centered over relMain; its item taps come back to onClick.
			mSelectUploadPopupWindow.showAtLocation((View) findViewById(R.id.relMain), Gravity.CENTER, 0, 0);
			break;
		}
			
	}
	
    private void showShare(boolean silent, String platform, boolean captureView) {
		 OnekeyShare oks = new OnekeyShare();
    	// title标题，微信、QQ和QQ空间等平台使用
		 oks.setTitle("一个桌子的活动");
		 // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		 oks.setTitleUrl("http://beedays.com/3260.html");
		 // text是分享文本，所有平台都需要这个字段
		 oks.setText("儿童节即将来临，榆中县撒拉沟小学校长代表孩子们向诺德滴滴公益寄来一封特殊求助信");
		 oks.setImageUrl("http://didi.example/upload/20150516145742_800.png");
		 // url仅在微信（包括好友和朋友圈）中使用
		 oks.setUrl("http://beedays.com/3260.html");
		 // site是分享此内容的网站名称，仅在QQ空间使用
		 oks.setSite("滴滴公益");
		 // siteUrl是分享此内容的网站地址，仅在QQ空间使用
		 oks.setSiteUrl("http://beedays.com/3260.html");
		 // venueName是分享社区名称，仅在Foursquare使用
		 oks.setVenueName("滴滴公益");
		 // 是否直接分享（true则直接分享）
		 oks.setSilent(silent);
		 oks.setShareFromQQAuthSupport(false);
		 oks.setTheme(OnekeyShareTheme.CLASSIC);
		 oks.setDialogMode();
		 oks.disableSSOWhenAuthorize();

		oks.show(MainActivity.this);
    }
	
	/**
	 * Only "RequestUpload" is handled. The reply's "result" field must hold a JSON array of
	 * ContributeResult, and only its first element is used. A wrong type, an empty or null reply,
	 * bad JSON, a null or non-array result or an empty array all send message 0. Only a non-empty
	 * list returns true.
	 */
	@Override
	public boolean callback(String type, int position, Object obj,
			AppException appException) {
		Log.e("DevLog", "type:"+type+" position:"+position+" obj:"+obj);
		// Replies of any other type fall through and return false without posting to handler.
		if("RequestUpload".equals(type)){
			String result = null;//服务器返回的数据
			try{
				// A non-String obj fails this cast with ClassCastException, which the catch takes.
				result = (String) obj;
			}catch(Exception e1){
				e1.printStackTrace();
				handler.sendEmptyMessage(0);
				return false;
			}
			
			Log.e("DevLog", "==========result:"+result);
			if(result == null || result.equals("")){
				handler.sendEmptyMessage(0);
				return false;
			}
			
			result = StringUtil.formatString(result);
			
			String strJsonObject="";
			try {
				JSONObject jo = new JSONObject(result);
				// JSONObject.get throws JSONException when the key is missing, so a reply without
				// result goes to message 0. A JSON null becomes the text null, which Gson reads as
				// a null list.
				strJsonObject = jo.get("result").toString();
			} catch (JSONException e) {
				handler.sendEmptyMessage(0);
				e.printStackTrace();
				return false;
			}
			Log.e("DevLog", "==========strJsonObject:"+strJsonObject);
			if(strJsonObject!=null&&!strJsonObject.equals("")){
				
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the element type ContributeResult, which
				// a plain ArrayList.class would lose to erasure.
				Type reflectType = new TypeToken<ArrayList<ContributeResult>>(){}.getType();
				List<ContributeResult> list = null;
				try{
					list = gson.fromJson(strJsonObject, reflectType);
				}catch(JsonSyntaxException e){
					e.printStackTrace();
				}
				Log.e("DevLog", "==========Upload list:"+list);
				if(list!=null&&list.size()>0){
					// Message 1 carries the first ContributeResult to handler as obj.
					Message message = new Message();
					message.what = 1;
					message.obj = list.get(0);
					handler.sendMessage(message);
					return true;
				}else{
					handler.sendEmptyMessage(0);
				}
			}else{
				handler.sendEmptyMessage(0);
			}
		}
		return false;
	}
	
	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there
	 * whichever thread calls callback.
	 */
	final Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg!=null){ 
            	Log.e("DevLog", "==========11111111:"+msg.what);
                switch(msg.what){ 
                // A failed or empty reply stops the progress dialog and closes the upload dialog,
                // with no message to the user.
                case 0:
                	hideProgressDialog();
                	if(mUploadDialog!=null){
                		mUploadDialog.dismiss();
                	}
                	break;
                case 1:
                	hideProgressDialog();
                	Log.e("DevLog", "==========11111111:");
                	ContributeResult contributeResult = (ContributeResult)msg.obj;
                	if(mUploadDialog!=null){
                		mUploadDialog.dismiss();
                	}
                	// Only a station of success also closes the upload popup. In every case, the
                	// server's message is shown as a toast.
                	String strStation = contributeResult.getStation();
                	if(strStation!=null&&strStation.equals("success")){
                		mSelectUploadPopupWindow.dismiss();
                	}
                	Toast.makeText(MainActivity.this, contributeResult.getMessage(), Toast.LENGTH_SHORT).show();
                	break;
                default:
                	break;
                }
            }               
        }
    };
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG,"==========onActivityResult===requestCode:"+requestCode+" resultCode:"+resultCode);
		// A canceled result returns here before any branch but the photo's, whose temp-file cleanup
		// further down deletes the empty file; the call to super never runs for a cancel.
		if(resultCode == RESULT_CANCELED && requestCode != PHOTO_GRAPH){
			return;
		}
		// The photo is checked before the data null test, because a camera given EXTRA_OUTPUT may
		// return no Intent.
		if (requestCode == PHOTO_GRAPH) {
			if (resultCode == RESULT_OK) {
				Log.e(TAG,"11111111111111111");
				Log.e(TAG,"mCurrentPhotoPath:"+mCurrentPhotoPath);
				// mCurrentPhotoPath is null when the activity was recreated while the camera was
				// open. The path saved by createImageFile restores it, and the upload name is its
				// last part. In that case the photo is not added to the gallery, because
				// galleryAddPic runs only on the else branch.
				if(mCurrentPhotoPath == null){
					Log.e(TAG,"mCurrentPhotoPath == null");
					mCurrentPhotoPath = ConfigTools.getConfigValue("mCurrentPhotoPath", "");
					Log.e(TAG,"mCurrentPhotoPath:"+mCurrentPhotoPath);
					if(mCurrentPhotoPath.equals("")){
						return;
					}
					mCurrentPhotoName = new File(mCurrentPhotoPath).getName();
				}else{
					PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
				}
				Log.e(TAG,"22222222");
				// The photo dialog hides the content box, shows a downscaled preview and sends
				// UPLOAD_PICTURE with no text.
				mUploadDialog = new Dialog(MainActivity.this, R.style.exitdialog);
				mUploadDialog.setContentView(R.layout.layou_dialog_upload);
				Log.e(TAG,"333333");
				final EditText etContent = (EditText)mUploadDialog.findViewById(R.id.etContent);
				TextView tvSelectType = (TextView)mUploadDialog.findViewById(R.id.tvSelectType);
				TextView tvConfirm = (TextView)mUploadDialog.findViewById(R.id.tvConfirm);
				TextView tvCancle = (TextView)mUploadDialog.findViewById(R.id.tvCancle);
				ImageView ivPicture = (ImageView)mUploadDialog.findViewById(R.id.ivPicture);
				final EditText etTitle = (EditText)mUploadDialog.findViewById(R.id.etTitle);
				TextView tvDataType = (TextView)mUploadDialog.findViewById(R.id.tvDataType);
				if(DataModel.TF_CORESANS_FONT!=null){
					tvSelectType.setTypeface(DataModel.TF_CORESANS_FONT);
					tvConfirm.setTypeface(DataModel.TF_CORESANS_FONT);
					tvCancle.setTypeface(DataModel.TF_CORESANS_FONT);
					tvDataType.setTypeface(DataModel.TF_CORESANS_FONT);
					etContent.setTypeface(DataModel.TF_CORESANS_FONT);
					etTitle.setTypeface(DataModel.TF_CORESANS_FONT);
		    	}
				etContent.setVisibility(View.GONE);
				tvConfirm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						uploadManuscript(etTitle.getEditableText().toString(),UPLOAD_PICTURE,"",false);
					}
				});
				
				tvCancle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mUploadDialog.dismiss();
					}
				});
				
				ivPicture.setImageBitmap(PictureUtil.getSmallBitmap(mCurrentPhotoPath));
				
				mUploadDialog.show();
				Log.e(TAG,"555555555");
				Display display =this.getWindowManager().getDefaultDisplay();
				WindowManager.LayoutParams lp  =mUploadDialog.getWindow().getAttributes();
				lp.width  = display.getWidth();
				Log.e(TAG,"66666666666");
				mUploadDialog.getWindow().setAttributes(lp);
				mUploadDialog.setCanceledOnTouchOutside(false);
				mUploadDialog.setOnKeyListener(dialogListener);
				Log.e(TAG,"777777777");
			}else{
				// A canceled or failed photo leaves only the empty file.
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
			}
		} else if (data != null) {
			
			// Video and recorder results need the returned Intent: the video URI and the recorder
			// extras come from it.
			if (requestCode == REQUEST_TAKE_VIDEO && resultCode == RESULT_OK) {
				mUploadDialog = new Dialog(MainActivity.this, R.style.exitdialog);
				mUploadDialog.setContentView(R.layout.layou_dialog_upload);
				final EditText etContent = (EditText)mUploadDialog.findViewById(R.id.etContent);
				TextView tvSelectType = (TextView)mUploadDialog.findViewById(R.id.tvSelectType);
				TextView tvConfirm = (TextView)mUploadDialog.findViewById(R.id.tvConfirm);
				TextView tvCancle = (TextView)mUploadDialog.findViewById(R.id.tvCancle);
				ImageView ivPicture = (ImageView)mUploadDialog.findViewById(R.id.ivPicture);
				ImageView ivUploadVideo = (ImageView)mUploadDialog.findViewById(R.id.ivUploadVideo);
				final EditText etTitle = (EditText)mUploadDialog.findViewById(R.id.etTitle);
				TextView tvDataType = (TextView)mUploadDialog.findViewById(R.id.tvDataType);
				

				etContent.setVisibility(View.GONE);
				// Unlike the photo dialog, this one shows ivUploadVideo, and its preview is the
				// video's MINI_KIND thumbnail.
				ivUploadVideo.setVisibility(View.VISIBLE);
				
				if(DataModel.TF_CORESANS_FONT!=null){
					tvSelectType.setTypeface(DataModel.TF_CORESANS_FONT);
					tvConfirm.setTypeface(DataModel.TF_CORESANS_FONT);
					tvCancle.setTypeface(DataModel.TF_CORESANS_FONT);
					tvDataType.setTypeface(DataModel.TF_CORESANS_FONT);
					etContent.setTypeface(DataModel.TF_CORESANS_FONT);
					etTitle.setTypeface(DataModel.TF_CORESANS_FONT);
		    	}
				
				etContent.setVisibility(View.GONE);
				tvDataType.setText("视频区");
				tvConfirm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						uploadManuscript(etTitle.getEditableText().toString(),UPLOAD_VEDIO,"",false);
					}
				});
				
				tvCancle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mUploadDialog.dismiss();
					}
				});
				Uri uri = data.getData();
				Log.e(TAG,"uri.toString():"+uri.toString());
				// getVideoThumbnail returns null when the URI has no row, which leaves the preview
				// empty.
				ivPicture.setImageBitmap(getVideoThumbnail(uri));
				
				// The upload path comes from the URI's DATA column. It is queried twice here,
				// because the log line calls it again.
				mCurrentPhotoPath = getRealPathFromURI(uri);
				Log.e(TAG,"getRealPathFromURI(uri):"+getRealPathFromURI(uri));
				// Without a file path there is no file to upload.
				if(mCurrentPhotoPath == null){
					Toast.makeText(this, "无法读取该视频文件！", Toast.LENGTH_SHORT).show();
					return;
				}
				// The name is the last segment after splitting on File.separator. For example,
				// /sdcard/DCIM/a.mp4 splits into an empty first part, sdcard, DCIM and a.mp4,
				// giving a.mp4. A path of just / splits into no parts, so the fallback name is
				// used.
				String[] tempstrs = mCurrentPhotoPath.split(File.separator);
				int len = tempstrs.length;
				if(len <= 0){
					mCurrentPhotoName = "aaa.png";
				}else{
					mCurrentPhotoName = tempstrs[len-1];
				}
				mUploadDialog.show();
				Display display =this.getWindowManager().getDefaultDisplay();
				WindowManager.LayoutParams lp  =mUploadDialog.getWindow().getAttributes();
				lp.width  = display.getWidth();
				mUploadDialog.getWindow().setAttributes(lp);
				mUploadDialog.setCanceledOnTouchOutside(false);
				mUploadDialog.setOnKeyListener(dialogListener);
			}
			// This is a separate if, not an else. Its else below therefore also runs after a
			// successful video result, passing that result to super too.
			if(requestCode == REQUEST_SOUND_RECORDER && resultCode == RESULT_OK){
				mUploadDialog = new Dialog(MainActivity.this, R.style.exitdialog);
				mUploadDialog.setContentView(R.layout.layou_dialog_upload);
				final EditText etContent = (EditText)mUploadDialog.findViewById(R.id.etContent);
				TextView tvSelectType = (TextView)mUploadDialog.findViewById(R.id.tvSelectType);
				TextView tvConfirm = (TextView)mUploadDialog.findViewById(R.id.tvConfirm);
				TextView tvCancle = (TextView)mUploadDialog.findViewById(R.id.tvCancle);
				ImageView ivPicture = (ImageView)mUploadDialog.findViewById(R.id.ivPicture);
				ImageView ivUploadVideo = (ImageView)mUploadDialog.findViewById(R.id.ivUploadVideo);
				final EditText etTitle = (EditText)mUploadDialog.findViewById(R.id.etTitle);
				TextView tvDataType = (TextView)mUploadDialog.findViewById(R.id.tvDataType);
				TextView tvRecorderTimes = (TextView)mUploadDialog.findViewById(R.id.tvRecorderTimes);
				
				etContent.setVisibility(View.GONE);
				tvDataType.setText("音乐区");
				tvRecorderTimes.setVisibility(View.VISIBLE);
				if(DataModel.TF_CORESANS_FONT!=null){
					tvSelectType.setTypeface(DataModel.TF_CORESANS_FONT);
					tvConfirm.setTypeface(DataModel.TF_CORESANS_FONT);
					tvCancle.setTypeface(DataModel.TF_CORESANS_FONT);
					tvDataType.setTypeface(DataModel.TF_CORESANS_FONT);
					etContent.setTypeface(DataModel.TF_CORESANS_FONT);
					etTitle.setTypeface(DataModel.TF_CORESANS_FONT);
					tvRecorderTimes.setTypeface(DataModel.TF_CORESANS_FONT);
		    	}
				tvConfirm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						uploadManuscript(etTitle.getEditableText().toString(),UPLOAD_MUSIC,"",false);
					}
				});
				
				tvCancle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mUploadDialog.dismiss();
					}
				});
				
				Bundle bundle = data.getExtras();
				String RecorderAllName = bundle.getString("RecorderAllName");
				int RecorderTimes = bundle.getInt("RecorderTimes");
				// 180*2 is 360. At 360 or more, the label is fixed at 59:59; below that,
				// convertSecondToMinute2 formats the count.
				if(RecorderTimes >= 180*2){
					tvRecorderTimes.setText("59:59");
				}else{
					tvRecorderTimes.setText(TimeUtils.convertSecondToMinute2(RecorderTimes));
				}
				
				// The recorder's file becomes the upload file. Its name is taken the same way as
				// for video, with aaa.amr as the fallback.
				mCurrentPhotoPath = RecorderAllName;
				Log.e(TAG,"mCurrentPhotoPath:"+mCurrentPhotoPath);
				String[] tempstrs = mCurrentPhotoPath.split(File.separator);
				int len = tempstrs.length;
				if(len <= 0){
					mCurrentPhotoName = "aaa.amr";
				}else{
					mCurrentPhotoName = tempstrs[len-1];
				}
				Log.e(TAG,"mCurrentPhotoName:"+mCurrentPhotoName);
				mUploadDialog.show();
				Display display =this.getWindowManager().getDefaultDisplay();
				WindowManager.LayoutParams lp  =mUploadDialog.getWindow().getAttributes();
				lp.width  = display.getWidth();
				mUploadDialog.getWindow().setAttributes(lp);
				mUploadDialog.setCanceledOnTouchOutside(false);
				mUploadDialog.setOnKeyListener(dialogListener);
			}else{
				// Reached for any result with data other than a successful recording.
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Builds gongyi_ plus a yyyyMMdd_HHmmss stamp plus .jpg under PictureUtil.getPicSaveFile(), so
	 * two shots in the same second get the same name. The file itself is not created here. Only
	 * its path is set in the fields and saved under mCurrentPhotoPath in ConfigTools, where
	 * onActivityResult reads it back when the field is null.
	 */
	private File createImageFile() throws IOException {
		Log.e(TAG,"============createImageFile");
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());  
		String imageFileName = "gongyi" + "_" + timeStamp + ".jpg";
		Log.e(TAG,"============11111111111");
		File image = new File(PictureUtil.getPicSaveFile(), imageFileName);
		Log.e(TAG,"============222222222");
		mCurrentPhotoPath = image.getAbsolutePath();
		mCurrentPhotoName = imageFileName;
		Log.e(TAG,"==1=====11111113==========mCurrentPhotoPath:"+mCurrentPhotoPath);
		ConfigTools.setConfigValue("mCurrentPhotoPath", mCurrentPhotoPath);
		return image;
	}
	
	/**
	 * Tabs get only a title; the id is left empty.
	 */
	private PagerTitle newPagerTitle(String title) {
		PagerTitle pagerTitle = new PagerTitle();
		pagerTitle.title = title;
		pagerTitle.id = "";
		return pagerTitle;
	}

	/**
	 * Serves fragments from the list it is given, the same list object as mFragments, and takes
	 * tab titles from the outer mPagerTitleList.
	 */
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		private List<Fragment> mList;

		public TabPageIndicatorAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			// A null list gives an adapter with no pages.
			if (list != null) {
				mList = list;
			} else {
				mList = new ArrayList<Fragment>();
			}
		}

		@Override
		public Fragment getItem(int position) {
			return mList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title index wraps by modulo: with two titles, position 3 uses 3 % 2 = 1, the
			// second title.
			return mPagerTitleList.get(position % mPagerTitleList.size()).title;
		}

		@Override
		public int getCount() {
			// The page count follows the fragment list, not the titles.
			return mList.size();
		}

	}
	
	/**
	 * Only the first back event, with repeat count 0, acts: it cancels the request with
	 * DataModel's current request ID and opens the exit prompt. Returns false for every key.
	 */
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Log.e(TAG,"=========onKeyDown");
			DataProcessor.getInstance().cancelHandler(DataModel.getRequestID());
			Log.e(TAG,"=========size:"+ScreenManager.getScreenManager().getActivitySize());
			Log.e(TAG,"=========" + ScreenManager.getScreenManager().currentActivity());
			
			exitDialog();
			
			
		}
		return false;
	} 
	
	/**
	 * Cancel just closes the prompt. Confirm resets shared state with clearAll, calls
	 * popAllActivity, finishes this activity and then ends the process with System.exit(0), so
	 * nothing after it runs.
	 */
	private void exitDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		// 设置对话框的内容
		builder.setMessage("退出应用?");
		// 设置对话框的标题
		builder.setTitle(""+getString(R.string.app_name));
		// 设置对话框的按钮
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearAll();
				
				Log.e("SuperActivity", "====================== pop All Activity =========================");
				ScreenManager.getScreenManager().popAllActivity();
				Log.e("SuperActivity", "====================== finish Activity =========================");
				finish();
				Log.e("SuperActivity", "====================== exit application notify all =========================");
				System.exit(0);
			}
		});
		builder.create().show();
	}
	
	/**
	 * Resets the booking fields in Constant to empty text, zero coordinates and type 1.
	 */
	@Override
	public void clearAll(){
		
		Log.e("OnKeyDown", "Do clear All ////");
		
		Constant.addressPickBooking = "";
		Constant.addressDropBooking = "";
		
		Constant.pick_lat = 0.0;
		Constant.pick_lon = 0.0;
		
		Constant.drop_lat = 0.0;
		Constant.drop_lon = 0.0;
		Constant.editMapAddress = "";
		Constant.editDropMapAddress = "";
		Constant.type = 1;
		Constant.pickUpPoint = "";
		// Sets bolStopAutoUpdate only if it was false, then wakes one thread waiting on this
		// activity's monitor. The notify must run inside synchronized on this, or it throws
		// IllegalMonitorStateException.
		if(DataModel.bolStopAutoUpdate==false){
			DataModel.bolStopAutoUpdate = true;
			synchronized (this) {
				notify();
			}
		}
	}
	
	/**
	 * Checks in order: a non-empty title, then a stored user ID, then a network connection. An
	 * empty title shows a toast, an empty ID opens LoginActivity and no network shows a toast.
	 * Only when all three pass does it show the loading dialog and send the request tagged
	 * RequestUpload, the type callback matches.
	 */
	private void uploadManuscript(String strTitle,String strTypeid,String strContent,boolean bolCircle){
		if(strTitle!=null&&!strTitle.equals("")){
			if(mStrId.equals("")){
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, LoginActivity.class);
				startActivityForResult(intent, REQUEST_SOUND_RECORDER);
			}else if(!InternetConnection.isConnectedToInternet(MainActivity.this)){
				Toast.makeText(MainActivity.this, "未连接到网络！", Toast.LENGTH_SHORT).show();
				return;
			}else{
				onCreateDialog(LOADING_DIALOG).show();
				// Text uploads send strContent with an empty file name and path.
				if(bolCircle){//传送纯文本
					mAppContext.requestUploadNew(this,mStrId,mStrMd5, strTitle, "RequestUpload","", "",strTypeid,strContent,bolCircle);
				}else{
					// Media uploads send the current file. If it no longer exists, the request
					// still goes out with an empty name and path and no file.
					File tempFile = new File(mCurrentPhotoPath);
					if(!tempFile.exists()){
						
						mAppContext.requestUploadNew(this,mStrId,mStrMd5, strTitle, "RequestUpload", "","",strTypeid,"",bolCircle);
					}else{
						Log.e("DevLog", "mCurrentPhotoName:"+mCurrentPhotoName);
						Log.e("DevLog", "mCurrentPhotoPath:"+mCurrentPhotoPath);
						mAppContext.requestUploadNew(this,mStrId,mStrMd5, strTitle,"RequestUpload", mCurrentPhotoName, mCurrentPhotoPath,strTypeid,"",bolCircle);
					}
				}
			}
		}else{
			Toast.makeText(MainActivity.this, "请输入标题！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns the DATA column of the first row for the given content URI, null when it holds none.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		// Images.Media.DATA is the _data column name shared by all media rows, so the same query
		// serves the video URI.
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(contentUri, proj,null, null, null);
		int column_index=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}
	
	/**
	 * Decodes twice. The first pass, with inJustDecodeBounds, fills only outWidth and outHeight;
	 * these set inSampleSize for the real decode, aimed at 350 by 365.
	 */
	public static Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        //计算缩放比  
        options.inSampleSize = calculateInSampleSize(options, 350, 365);
        //完整解析图片返回bitmap  
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }
	
	/**
	 * Returns 1 when the image fits within reqWidth by reqHeight, otherwise the smaller of the
	 * rounded height and width ratios. For a 1400-wide, 2000-high image, heightRatio is
	 * round(2000/365) = round(5.48) = 5 and widthRatio is round(1400/350) = 4, so the result is 4.
	 * Taking the smaller ratio keeps both sides at or above the target.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
        // Raw height and width of image  
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        //取宽度比例和高度比例中较小的那个作为缩放比
        if (height > reqHeight || width > reqWidth) {
        	  final int heightRatio = Math.round((float)height/(float)reqHeight);
              final int widthRatio = Math.round((float)width/(float)reqWidth);
              inSampleSize = heightRatio<widthRatio ? heightRatio :widthRatio;
        }
        return inSampleSize;
	}
	
	
	/**
	 * Looks up the video's _ID through the URI, then asks MediaStore for its MINI_KIND thumbnail
	 * decoded as ARGB_8888. A null or empty cursor, or a null ID, returns null.
	 */
	private Bitmap getVideoThumbnail(Uri uri) {
	    Bitmap bitmap = null;
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inDither = false;
	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    ContentResolver cr = getContentResolver();
	    final Cursor cursor = cr.query(uri, new String[]{ MediaStore.Video.Media._ID  }, null, null, null);
		if (null == cursor || 0 == cursor.getCount()) {
		    if (null != cursor) {
		        cursor.close();
		    }
		    return null;
		}
		cursor.moveToFirst();
		final String videoId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
		cursor.close();
		if (videoId != null) {
			final long videoIdLong = Long.parseLong(videoId);
			bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoIdLong, MediaStore.Video.Thumbnails.MINI_KIND, options);
		}
		return bitmap;
	}
	
}
