/*
 * Shows the signed-in user's own page: name, avatar, wallpaper, three totals and a paged list of
 * likes under three tabs. onCreate binds views, wires listeners, then initData reads the saved id
 * and md5 and asks AppContext for the user info, the first list page and the totals. Each reply
 * reaches callback as a JSON string; callback picks its "result" array with Gson by request type
 * and posts a Message whose what code tells handler which views to update. Camera, gallery and
 * wallpaper-picker results come back through onActivityResult, which uploads the new avatar or
 * wallpaper. mSeleting, mBolResetList and mCurrentPageNum are the state these paths share.
 */
package com.elmelor.didi.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmelor.appexception.AppException;
import com.elmelor.didi.R;
import com.elmelor.didi.adapter.ZanListAdapter;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.data.mo.AuthorZanResult;
import com.elmelor.didi.data.mo.SetMorenWallResult;
import com.elmelor.didi.data.mo.TotleZanResult;
import com.elmelor.didi.data.mo.UploadWallResult;
import com.elmelor.didi.data.mo.UserInfoResult;
import com.elmelor.didi.data.mo.WallListResult;
import com.elmelor.didi.main.AppContext;
import com.elmelor.didi.util.ConfigTools;
import com.elmelor.didi.util.GetPathFromUri4kitkat;
import com.elmelor.didi.util.ImageDownloader;
import com.elmelor.didi.util.InternetConnection;
import com.elmelor.didi.util.Log;
import com.elmelor.didi.util.MediaFile;
import com.elmelor.didi.util.PictureUtil;
import com.elmelor.didi.util.ScreenManager;
import com.elmelor.didi.util.StringUtil;
import com.elmelor.didi.util.Util;
import com.elmelor.didi.wigdet.InnerListView;
import com.elmelor.didi.wigdet.RoundImageView;
import com.elmelor.didi.wigdet.SelectIconPopupWindow;
import com.elmelor.didi.wigdet.SelectPicPopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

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
 * 个人中心首页面 Activity
 */

public class HomePageActivity extends SuperActivity implements OnScrollListener {
	String TAG = "HomePageActivity";
	private ArrayList<Fragment> listFragment = null;

	private AppContext appContext;
	private Button mChangewallpaper;
	private ImageView mBack;
	@SuppressWarnings("unused")
	private CirclePageIndicator mCirclePageIndicator;
	private ImageView mLogout;
	private TextView mUserName;
	private TextView mUserAddr;
	private LinearLayout mLinTest;
	private LinearLayout mLinZan;
	private LinearLayout mLin1, mLin2, mLin3;
	private TextView mTvZanNum, mTvBeiZanNum, mTvJuBaoNum;

	private RoundImageView mPhoto;
	private InnerListView mListView;
	private ZanListAdapter mZanListAdapter;

	/**
	 * Tab codes; the chosen one is sent as a string with each list request and stays in
	 * mCurDataType so later pages ask for the same tab.
	 */
	private static final int TYPE_ZAN = 1;
	private static final int TYPE_BEI_ZAN = 2;
	private static final int TYPE_REPORT = 3;
	private int mCurDataType;

	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them.
	 */
	private static final int NONE = 0;
	private static final int PHOTO_GRAPH = 1;// 拍照
	private static final int PHOTO_ZOOM = 2; // 缩放
	private static final int PHOTO_RESOULT = 3;// 结果

	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Also used as the request code when initData opens LoginActivity, so a login result arrives
	 * in the SELECT_WALL branch.
	 */
	private static final int SELECT_WALL = 5;
	private static final int REQUEST_TAKE_VIDEO = 4;

	private RelativeLayout mRelTop;
	private ScrollView mParentScrollview;
	private float mLastMotionX;
	private float mLastMotionY;
	private float xDistance, yDistance;
	@SuppressWarnings("unused")
	private boolean mIsBeingDragged = true;
	/**
	 * Read from config in initData; an empty id is treated as not logged in, and both values go
	 * with every server request.
	 */
	private String mStrId;
	private String mStrMd5;
	/**
	 * Set to "wall" or "touxiang" by the button that opened a popup; createImageFile and
	 * onActivityResult use it to decide where a photo goes and which upload runs.
	 */
	private String mSeleting;

	// 自定义弹出的选择图片的PopupWindow
	private SelectPicPopupWindow menuWindow;
	private SelectIconPopupWindow mChangeIconWindow;
	private String mCurrentPhotoPath;
	private String mCurrentPhotoName;// 上传用的照片文件名

	private View mLoadingView;
	private TextView mTvLoading;
	private ProgressBar mProgressBar;// footview progressbar
	private UserInfoResult mUserInfoResult;
	private String mImageUrl;

	private FrameLayout mFramWallpaper;
	/**
	 * Header height plus 90 dp, computed in initData.
	 */
	private int mheightScroll;
	private int mListMaxHeight;
	// 默认壁纸文件名
	private String mDefultPhotoName = "wallpaper_defult.jpg";
	// 默认壁纸路径
	private String mDefultPhotoPath = PictureUtil.getWallSaveFileDir()
			+ mDefultPhotoName;

	private TextView mTitlebarName;

	/**
	 * findView must run before setListener and initData, since both use the views; ConfigTools is
	 * set up first because initData reads saved values from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "=================onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_homepage);
		ScreenManager.getScreenManager().pushActivity(this);

		ConfigTools.getSharedPreferences(this);

		findView();
		setListener();
		initData();

	}

	@Override
	public void setListener() {

		mLin1.setOnClickListener(this);
		mLin2.setOnClickListener(this);
		mLin3.setOnClickListener(this);
		mChangewallpaper.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mPhoto.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		mListView.setOnScrollListener(this);

	}

	@Override
	public void findView() {
		mRelTop = (RelativeLayout) findViewById(R.id.relTop);
		mLinTest = (LinearLayout) findViewById(R.id.linTest);
		mLinZan = (LinearLayout) findViewById(R.id.linZan);
		mLin1 = (LinearLayout) findViewById(R.id.lin1);
		mLin2 = (LinearLayout) findViewById(R.id.lin2);
		mLin3 = (LinearLayout) findViewById(R.id.lin3);
		mChangewallpaper = (Button) findViewById(R.id.changewallpaper);
		mFramWallpaper = (FrameLayout) findViewById(R.id.framWallpaper);
		mPhoto = (RoundImageView) findViewById(R.id.photo);
		mListView = (InnerListView) findViewById(R.id.lvZan);
		mParentScrollview = (ScrollView) findViewById(R.id.parentscrollview);
		mListView.setParentScrollView(mParentScrollview);

		// The footer is added before any adapter is set, which ListView on older platforms
		// requires. It holds the spinner and the "load more" text that paging toggles.
		mLoadingView = getLayoutInflater().inflate(R.layout.loading_more, null);
		mListView.addFooterView(mLoadingView);
		mProgressBar = (ProgressBar) mLoadingView
				.findViewById(R.id.progressbar_moredata);
		mTvLoading = (TextView) mLoadingView.findViewById(R.id.textview_loading);

		mZanListAdapter = new ZanListAdapter(this);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels; // 屏幕高度（像素）
		Log.e(TAG, "=============height:" + height);
		// The list height is capped at 70% of the screen height, e.g. 1920 px gives 1344; the
		// local height above is only logged.
		mListView.setMaxHeight(DataModel.screenHeight * 7 / 10);

		mBack = (ImageView) findViewById(R.id.back_homepage);
		mUserName = (TextView) findViewById(R.id.userName);
		mUserAddr = (TextView) findViewById(R.id.userAddr);
		mTitlebarName = (TextView) findViewById(R.id.titlebar_name);
		mLogout = (ImageView) findViewById(R.id.logout);
		mTvZanNum = (TextView) findViewById(R.id.zan_num);
		mTvBeiZanNum = (TextView) findViewById(R.id.beizan_num);
		mTvJuBaoNum = (TextView) findViewById(R.id.jubao_num);

		TextView tvTab1 = (TextView) findViewById(R.id.tvTab1);
		TextView tvTab2 = (TextView) findViewById(R.id.tvTab2);
		TextView tvTab3 = (TextView) findViewById(R.id.tvTab3);

		// Typefaces are applied only when the shared font has been loaded.
		if (DataModel.TF_CORESANS_FONT != null) {
			mTvLoading.setTypeface(DataModel.TF_CORESANS_FONT);
			mUserName.setTypeface(DataModel.TF_CORESANS_FONT);
			mUserAddr.setTypeface(DataModel.TF_CORESANS_FONT);
			mTitlebarName.setTypeface(DataModel.TF_CORESANS_FONT);
			mTvZanNum.setTypeface(DataModel.TF_CORESANS_FONT);
			mTvBeiZanNum.setTypeface(DataModel.TF_CORESANS_FONT);
			mTvJuBaoNum.setTypeface(DataModel.TF_CORESANS_FONT);
			tvTab1.setTypeface(DataModel.TF_CORESANS_FONT);
			tvTab2.setTypeface(DataModel.TF_CORESANS_FONT);
			tvTab3.setTypeface(DataModel.TF_CORESANS_FONT);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 拍照
		case R.id.btn_take_photo:

			// createImageFile sets mCurrentPhotoPath and saves it to config before the camera
			// starts; if it throws, no camera is launched.
			mChangeIconWindow.dismiss();
			Intent intent3 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			try {
				intent3.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(createImageFile()));
				startActivityForResult(intent3, PHOTO_GRAPH);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		// 本地相册
		case R.id.btn_choose_local:
			// Both popups can offer the gallery, so both are dismissed.
			menuWindow.dismiss();
			mChangeIconWindow.dismiss();
			Intent intent2 = new Intent();
			intent2.setAction(Intent.ACTION_PICK);
			intent2.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent2.setType(IMAGE_UNSPECIFIED);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivityForResult(intent2, PHOTO_ZOOM);
			break;
		// 系统默认
		case R.id.btn_moren:
			menuWindow.dismiss();

			// The username is handed to SelectWallActivity; its pick comes back under SELECT_WALL.
			Intent intent4 = new Intent();
			Bundle b = new Bundle();
			b.putString("username", mUserInfoResult.getUserName());
			intent4.putExtras(b);
			intent4.setClass(HomePageActivity.this, SelectWallActivity.class);
			startActivityForResult(intent4, SELECT_WALL);

			break;
		// 更换头像
		case R.id.photo:
			mSeleting = "touxiang";
			mChangeIconWindow.showAtLocation(
					(View) HomePageActivity.this.findViewById(R.id.parentscrollview),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.back_homepage:
			// 返回个人中心界面
			ScreenManager.getScreenManager().popActivity(
					ScreenManager.getScreenManager().currentActivity());

			break;
		case R.id.logout:
			onCreateDialog(LOGOUT_DIALOG).show();
			break;

		// 下部更改壁纸按钮
		case R.id.changewallpaper:
			mSeleting = "wall";
			menuWindow
					.showAtLocation((View) HomePageActivity.this
							.findViewById(R.id.parentscrollview),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.lin1:
			// Each tab click resets to page 1 and sets mBolResetList so handler replaces the shown
			// rows instead of appending to them.
			mCurDataType = TYPE_ZAN;
			mLin1.setBackgroundResource(R.drawable.bg_tab_selected);
			mLin2.setBackgroundResource(R.drawable.bg_tab_normal);
			mLin3.setBackgroundResource(R.drawable.bg_tab_normal);

			mBolResetList = true;// 重新加载header、tab、list

			onCreateDialog(LOADING_DIALOG).show();

			mCurrentPageNum = 1;
			appContext.requesAuthorZanList(this, mStrId, mStrMd5,
					"AuthorZan", mCurDataType + "", "",
					mCurrentPageNum);

			break;
		case R.id.lin2:
			mCurDataType = TYPE_BEI_ZAN;
			mLin1.setBackgroundResource(R.drawable.bg_tab_normal);
			mLin2.setBackgroundResource(R.drawable.bg_tab_selected);
			mLin3.setBackgroundResource(R.drawable.bg_tab_normal);

			mBolResetList = true;// 重新加载header、tab、list

			onCreateDialog(LOADING_DIALOG).show();
			mCurrentPageNum = 1;
			appContext.requesAuthorZanList(this, mStrId, mStrMd5,
					"AuthorZan", mCurDataType + "", "",
					mCurrentPageNum);

			break;
		case R.id.lin3:
			mCurDataType = TYPE_REPORT;
			mLin1.setBackgroundResource(R.drawable.bg_tab_normal);
			mLin2.setBackgroundResource(R.drawable.bg_tab_normal);
			mLin3.setBackgroundResource(R.drawable.bg_tab_selected);

			mBolResetList = true;// 重新加载header、tab、list

			onCreateDialog(LOADING_DIALOG).show();
			mCurrentPageNum = 1;
			appContext.requesAuthorZanList(this, mStrId, mStrMd5,
					"AuthorZan", mCurDataType + "", "",
					mCurrentPageNum);

			break;
		default:
			break;

		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.e(TAG, "==========onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
		// 获取当前屏幕的宽、高
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int heightPixels = metric.heightPixels;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "==========onActivityResult===requestCode:" + requestCode
				+ " resultCode:" + resultCode);
		// A cancelled result returns here for every request
		// code but the camera's, whose branch below deletes the empty photo file.
		if (resultCode == RESULT_CANCELED && requestCode != PHOTO_GRAPH)
			return;
		// 拍照
		if (requestCode == PHOTO_GRAPH) {
			// 返回获取的图
			try {
				if (resultCode == RESULT_OK) {
					Log.e(TAG, "11111111111111111");
					Log.e(TAG, "mCurrentPhotoPath:" + mCurrentPhotoPath);
					// The field is empty when the activity was recreated while the camera app was
					// in front. createImageFile saved the path in config for this case, and an
					// empty saved path means there is nothing to show or upload. The upload name
					// is the path's last part, as createImageFile made it.
					if (mCurrentPhotoPath == null) {
						Log.e(TAG, "mCurrentPhotoPath == null");
						mCurrentPhotoPath = ConfigTools.getConfigValue(
								"mCurrentPhotoPath", "");
						Log.e(TAG, "mCurrentPhotoPath:" + mCurrentPhotoPath);
						if (mCurrentPhotoPath.equals("")) {
							return;
						}
						mCurrentPhotoName = new File(mCurrentPhotoPath).getName();
					} else {
						// Runs only when the path survived in the field.
						PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
					}
					if (InternetConnection.isConnectedToInternet(this)) {
						// 判断用户是否登录
						if (mStrId.equals("")) {
							Log.v(TAG, "未登录！");
						} else {
							uploadTouxiang();
						}
					} else {
						Toast.makeText(this, "未连接到网络！", Toast.LENGTH_SHORT)
								.show();
					}

					// The preview is set whether or not an upload was started.
					mPhoto.setImageBitmap(PictureUtil.getSmallBitmap(mCurrentPhotoPath));// 设置压缩后的图片
					Log.e(TAG, "4444444444");
					// 没有拍照，将mCurrentPhotoPath指向的空文件删除
				} else {
					// Cancelled camera: the file made by createImageFile is removed.
					PictureUtil.deleteTempFile(mCurrentPhotoPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		} else {
			if (data == null) {
				return;
			}
			// 读取相册图片
			if (requestCode == PHOTO_ZOOM) {
				if (resultCode == RESULT_OK) {
					Log.e(TAG, "1111111111111111");
					Log.e(TAG, "data:" + data);
					Uri uri = data.getData();
					Log.e(TAG, "uri:" + uri);
					try {
						// Resolves the gallery Uri to a file path; if that fails, the views are
						// redrawn and nothing is uploaded.
						mCurrentPhotoPath = GetPathFromUri4kitkat.getPath(this,
								uri);
					} catch (Exception e) {
						e.printStackTrace();
						mFramWallpaper.invalidate();// 刷新
						mPhoto.invalidate();// 刷新
						return;
					}

					Log.e(TAG, "mCurrentPhotoPath:" + mCurrentPhotoPath);
					Log.e(TAG, "2222222222");
					// 取路径最后一段作为上传文件名
					String[] tempstrs = mCurrentPhotoPath.split(File.separator);
					int len = tempstrs.length;
					Log.e(TAG, "33333333333");
					if (len <= 0) {
						mCurrentPhotoName = "aaa.png";
					} else {
						mCurrentPhotoName = tempstrs[len - 1];// 设置上传名字
					}
					Log.e(TAG, "444444444444");
					// Only image files are used; others fall through to the SELECT_WALL check and
					// super.onActivityResult.
					if (MediaFile.isImageFileType(mCurrentPhotoPath)) {
						BitmapFactory.decodeFile(mCurrentPhotoPath);
						if ("wall".equals(mSeleting)) {

							if (InternetConnection.isConnectedToInternet(this)) {
								// 判断用户是否登录
								if (mStrId.equals("")) {
									Log.v(TAG, "未登录！");
								} else {
									uploadWallPaper();
								}
							} else {
								Toast.makeText(this, "未连接到网络！",
										Toast.LENGTH_SHORT).show();
							}
							BitmapDrawable bd = new BitmapDrawable(
									PictureUtil
											.getSmallBitmap(mCurrentPhotoPath));

							mFramWallpaper.setBackgroundDrawable(bd);

							mFramWallpaper.invalidate();// 刷新

						}
						if ("touxiang".equals(mSeleting)) {

							if (InternetConnection.isConnectedToInternet(this)) {
								// 判断用户是否登录
								if (mStrId.equals("")) {
									Log.v(TAG, "未登录！");
								} else {
									uploadTouxiang();
								}
							} else {
								Toast.makeText(this, "未连接到网络！",
										Toast.LENGTH_SHORT).show();
							}
							mPhoto.setImageBitmap(PictureUtil.getSmallBitmap(mCurrentPhotoPath));// 设置压缩后的图片
							mPhoto.invalidate();// 刷新

						}

						// An image pick ends here, skipping the later branches and
						// super.onActivityResult.
						return;

					}

				}
			}

			if (requestCode == SELECT_WALL) {
				if (resultCode == RESULT_OK) {

					Bundle b = data.getExtras();
					// The picked wall arrives as a serializable extra under "WallSelected".
					final WallListResult wResult = (WallListResult) b.getSerializable("WallSelected");
					
					// The wall bytes are downloaded off the main thread and posted to handler as
					// what 7, which sets them as the wallpaper background.
					new Thread (new Runnable() {  
			            @Override  
			            public  void run(){  
			            	byte[] imgBytes = ImageDownloader.processRequest(wResult.getPic(),
			            			HomePageActivity.this);// 请求网络
			            	  Message msg = new Message();
							  msg.what = 7;
							  msg.obj = imgBytes;
							  handler.sendMessage(msg);
			            }  
			        }).start();  
			        
					// In parallel, the server is told to make this picture the default wall.
					requestSetDefultWall(wResult.getPic());
					
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * The name is a prefix plus a yyyyMMdd_HHmmss timestamp plus ".jpg", in the wall or avatar
	 * folder chosen by mSeleting. The path also goes to config so onActivityResult can recover it
	 * if the activity is recreated while the camera is open.
	 */
	private File createImageFile() throws IOException {// 照片本地文件化

		Log.e(TAG, "============createImageFile");
		// Create an image file name
		String imageFileName = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = dateFormat.format(new Date());
		File image = null;
		if ("wall".equals(mSeleting)) {
			imageFileName = "wallpaper" + timeStamp + ".jpg";
			image = new File(PictureUtil.getWallSaveFile(), imageFileName);
		}
		if ("touxiang".equals(mSeleting)) {
			imageFileName = "touxiang_" + timeStamp + ".jpg";
			image = new File(PictureUtil.getTouxiangSaveFile(), imageFileName);
		}

		mCurrentPhotoPath = image.getAbsolutePath();
		mCurrentPhotoName = imageFileName;
		Log.e(TAG, "==1=====11111113==========mCurrentPhotoPath:"
				+ mCurrentPhotoPath);

		ConfigTools.setConfigValue("mCurrentPhotoPath", mCurrentPhotoPath);

		return image;
	}

	/**
	 * Shows the loading dialog, which handler hides on any reply. A missing file still sends the
	 * request, with empty name and path.
	 */
	private void uploadWallPaper() {

		this.onCreateDialog(LOADING_DIALOG).show();
		File tempFile = new File(mCurrentPhotoPath);

		if (!tempFile.exists()) {
			appContext.requestUploadWallpaper(this, mStrId, mStrMd5,
					"RequestUploadWall", "", "");

		} else {
			appContext.requestUploadWallpaper(this, mStrId, mStrMd5,
					"RequestUploadWall", mCurrentPhotoName,
					mCurrentPhotoPath);
		}

	}

	/**
	 * Same as uploadWallPaper, for the avatar; both replies reach handler as what 1.
	 */
	private void uploadTouxiang() {

		this.onCreateDialog(LOADING_DIALOG).show();
		File tempFile = new File(mCurrentPhotoPath);

		if (!tempFile.exists()) {
			appContext.requestUploadTouxiang(this, mStrId, mStrMd5,
					"RequestUploadTouxiang", "", "");

		} else {
			appContext.requestUploadTouxiang(this, mStrId, mStrMd5,
					"RequestUploadTouxiang", mCurrentPhotoName,
					mCurrentPhotoPath);
		}

	}

	@Override
	@SuppressWarnings({ "unchecked", "unused" })
	public boolean callback(String type, int position, Object obj,
			AppException appException) {

		Log.e("LiAnPing", "type:" + type + " position:" + position + " obj:"
				+ obj);

		String result = null;
		try {
			result = (String) obj;
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
			return false;
		}

		Log.e("LiAnPing", "==========result:" + result);

		if (result == null || result.equals("")) {
			handler.sendEmptyMessage(0);
			return false;
		}

		result = StringUtil.formatString(result);

		String strJsonObject = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			// get throws JSONException when "result" is missing; a JSON null turns into the string
			// "null", caught below.
			strJsonObject = jsonObject.get("result").toString();
		} catch (JSONException e) {
			handler.sendEmptyMessage(0);
			e.printStackTrace();
			return false;
		}

		Log.e("LiAnPing", "==========strJsonObject:" + strJsonObject);

		if (strJsonObject == null || strJsonObject.equals("") || strJsonObject.equals("null")) {
			handler.sendEmptyMessage(0);
			return false;
		}

		if ("RequestUploadWall".equals(type)) {

			Gson gson = new Gson();
			Type reflectType = new TypeToken<java.util.ArrayList<UploadWallResult>>() {
			}.getType();
			List<UploadWallResult> list = gson.fromJson(strJsonObject,
					reflectType);

			Log.e("LiAnPing", "==========Upload list.size():" + list.size());

			// Only the first element is used; an empty list is reported as a failure.
			if (list.size() > 0) {

				Message message = new Message();
				message.what = 1;
				message.obj = list.get(0);
				handler.sendMessage(message);
				return true;

			} else {
				handler.sendEmptyMessage(0);
			}

		}

		if ("RequestUserInfo".equals(type)) {

			Gson gson = new Gson();
			Type reflectType = new TypeToken<java.util.ArrayList<UserInfoResult>>() {
			}.getType();
			List<UserInfoResult> list = gson
					.fromJson(strJsonObject, reflectType);

			if (list.size() > 0) {

				Message message = new Message();
				message.what = 2;
				message.obj = list.get(0);
				handler.sendMessage(message);
				return true;

			} else {
				handler.sendEmptyMessage(0);
			}

		}

		if ("RequestSetDefultWall".equals(type)) {

			Gson gson = new Gson();
			Type reflectType = new TypeToken<java.util.ArrayList<SetMorenWallResult>>() {
			}.getType();
			List<SetMorenWallResult> list = gson.fromJson(strJsonObject,
					reflectType);

			if (list.size() > 0) {

				Message message = new Message();
				message.what = 4;
				message.obj = list.get(0);
				handler.sendMessage(message);
				return true;

			} else {
				handler.sendEmptyMessage(0);
			}

		}

		if ("RequestUploadTouxiang".equals(type)) {

			Gson gson = new Gson();
			Type reflectType = new TypeToken<java.util.ArrayList<UploadWallResult>>() {
			}.getType();
			List<UploadWallResult> list = gson.fromJson(strJsonObject,
					reflectType);

			Log.e("LiAnPing", "==========Upload list.size():" + list.size());

			if (list.size() > 0) {

				Message message = new Message();
				// Avatar uploads share what 1 with wall uploads; handler tells them apart by
				// mSeleting.
				message.what = 1;// 这个其实是头像的处理,只是和壁纸返回一样了
				message.obj = list.get(0);
				handler.sendMessage(message);
				return true;

			} else {
				handler.sendEmptyMessage(0);
			}

		}

		if ("AuthorZan".equals(type)) {
			Gson gson = new Gson();
			Type reflectType = new TypeToken<java.util.ArrayList<AuthorZanResult>>() {
			}.getType();
			Log.e("LiAnPing", "==========111111111111111111:");
			List<AuthorZanResult> list = gson.fromJson(strJsonObject,
					reflectType);
			Log.e("LiAnPing", "==========222222222222222:");

			// The list is posted even when empty; handler uses its size to decide whether more
			// pages exist.
			Message message = new Message();
			message.what = 5;
			message.obj = list;
			handler.sendMessage(message);
			Log.e(TAG, "send message");
			return true;

		}
		
		if ("ToTleZan".equals(type)) {
			Gson gson = new Gson();
			Type reflectType = new TypeToken<java.util.ArrayList<TotleZanResult>>() {
			}.getType();
			List<TotleZanResult> list = gson.fromJson(strJsonObject,
					reflectType);


			// The totals list is posted as-is; handler reads only its first element.
			Message message = new Message();
			message.what = 6;
			message.obj = list;
			handler.sendMessage(message);
			Log.e(TAG, "send message");
			return true;

		}

		return false;

	}

	/**
	 * Created while the activity is built, so it runs on the main thread and is the one place
	 * views change after a network reply. Each message first hides the loading dialog.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				hideProgressDialog();
				Log.e("LiAnPing", "==========msg.what:" + msg.what);

				switch (msg.what) {

				// A failed request puts the footer back, so scrolling to it asks again.
				case 0:
					mTvLoading.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
					break;

				// 列表
				case 5:
					@SuppressWarnings("unchecked")
					List<AuthorZanResult> listAdd = (List<AuthorZanResult>) msg.obj;
					int size = listAdd.size();
					Log.e("LiAnPing", "==========listAdd.size()=:" + size);
					Log.e("LiAnPing", "==========mBolResetList:" + mBolResetList);

					if (mBolResetList) {
						mAuthorZanResult.clear();

						try {
							mListView.removeFooterView(mLoadingView);
							mListView.addFooterView(mLoadingView);
						} catch (Exception e) {
							e.printStackTrace();
						}

						for (int i = 0; i < size; i++) {
							mAuthorZanResult.add(listAdd.get(i));
						}
						mZanListAdapter.setData(mAuthorZanResult);

						Log.e("LiAnPing", "==========ccccccccccccc:");

						// Posted so the scroll runs after the new rows are laid out.
						handler.post(new Runnable() {
							@Override
							public void run() {

								mParentScrollview.scrollTo(0,
										DataModel.screenHeight / 4);
							}
						});
						mZanListAdapter.notifyDataSetChanged();

						// A page shorter than 10 rows is taken as the last: with 7 rows the footer
						// goes, so scrolling asks for no more; with 10 it stays.
						if (size < 10) {// loading full
							mListView.removeFooterView(mLoadingView);
						}

						mCurrentPageNum++;

						// Turns reset mode off, so later pages append.
						mBolResetList = !mBolResetList;

						break;

					}

					for (int i = 0; i < size; i++) {
						mAuthorZanResult.add(listAdd.get(i));
					}
					Log.e("LiAnPing", "==========bbbbbbbbb:");
					mZanListAdapter.setData(mAuthorZanResult);

					Log.e("LiAnPing",
							"==========ccccccccccccc:");
					// The adapter is attached on the first page only; later pages notify it and
					// hide the spinner again.
					if (mCurrentPageNum == 1) {
						// 处理第一页数据
						mListView.setAdapter(mZanListAdapter);

					} else {
						mZanListAdapter.notifyDataSetChanged();
						mTvLoading.setVisibility(View.VISIBLE);
						mProgressBar.setVisibility(View.GONE);

					}

					if (size < 10) {// loading full
						mListView.removeFooterView(mLoadingView);
					}

					if (mCurrentPageNum == 1) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								mParentScrollview.fullScroll(ScrollView.FOCUS_UP);

							}
						});
					}
					// Incremented only after a page lands, so the next footer scroll asks for the
					// following page.
					mCurrentPageNum++;

					Log.e("LiAnPing", "555555555555==========mCurrentPageNum:"
							+ mCurrentPageNum);

					break;

				case 2:
					Log.e("LiAnPing", "==========22222222:");
					mUserInfoResult = (UserInfoResult) msg.obj;
					// Views are filled only when the reply's station is "success".
					if (mUserInfoResult.getStation().equals(
							"success")) {

						mUserName.setText(mUserInfoResult.getUserName());

						mTitlebarName.setText(mUserInfoResult.getUserName());

						mImageUrl = mUserInfoResult.getWall();
						Log.e(TAG, "======wall="+mUserInfoResult.getWall());
						
						// The wall image is fetched on a worker thread and comes back as what 7;
						// the avatar is loaded by ImageLoader.
						new Thread (new Runnable() {  
				            @Override  
							public void run() {
				            	byte[] imgBytes = ImageDownloader.processRequest(mImageUrl,
				            			HomePageActivity.this);// 请求网络
				            	  Message msg = new Message();
								  msg.what = 7;
								  msg.obj = imgBytes;
								  handler.sendMessage(msg);
				            }
				        }).start();

						Log.e(TAG, "================setBackground=");
						ImageLoader.getInstance().displayImage(
								mUserInfoResult.getTouxiang(), mPhoto);

					}
					break;
				// 下载背景图片成功
				case 7:
					// Raw image bytes from either download path are decoded and set as the
					// wallpaper background.
					byte[] imgBytes = (byte[]) msg.obj;//得到返回的图片数据  
					BitmapDrawable bd = new BitmapDrawable(ImageDownloader.Bytes2Bimap(imgBytes));  

					Log.e(TAG, "======bd:" + bd);
					mFramWallpaper.setBackgroundDrawable(bd);
					Log.e(TAG, "======setBackground:");
					break;
				case 1:
					Log.e("LiAnPing", "==========11111111:");
					UploadWallResult uploadwallResult = (UploadWallResult) msg.obj;
					// On success a wall upload is also made the default; avatar uploads skip this.
					// The server message is shown either way.
					if (uploadwallResult.getStation().equals(
							"success")) {
						if("wall".equals(mSeleting)){
							requestSetDefultWall(uploadwallResult.getPic());
						}

					}
					Toast.makeText(HomePageActivity.this,
							uploadwallResult.getMessage(), Toast.LENGTH_SHORT)
							.show();

					break;
				case 4:
					Log.e("LiAnPing", "==========44444444:");
					// Setting the default wall has no visible effect; its status is only logged.
					SetMorenWallResult mSetMorenWallResult = (SetMorenWallResult) msg.obj;
					Log.e(TAG, "set Moren Wall " + mSetMorenWallResult.getStation());
					break;
					
				case 6:
					@SuppressWarnings("unchecked")
					List<TotleZanResult> listTotleZanResult = (List<TotleZanResult>) msg.obj;
					Log.e("LiAnPing", "666666==========listTotleZanResult:"+listTotleZanResult);
					// The three counters take the first element's totals; an empty list leaves
					// them as they were.
					if (listTotleZanResult.size()>0) {
						Log.e("LiAnPing", "666666==========listTotleZanResult.get(0).getTotlezan():"+listTotleZanResult.get(0).getTotlezan());
						mTvZanNum.setText(listTotleZanResult.get(0).getTotlezan());
						mTvBeiZanNum.setText(listTotleZanResult.get(0).getTotlebeizan());
						mTvJuBaoNum.setText(listTotleZanResult.get(0).getTotlejubao());
					}

					break;

				default:
					break;
				}
			}
		}
	};

	private void requestSetDefultWall(String picurl) {
		// url 形如 http://files.example/uploads/wall/201511/xxx.jpg，去掉协议和主机部分
		String newurl = "";
		String[] temp = picurl.split("/");
		if (temp.length > 0) {
			for (int i = 3; i < temp.length; i++) {
				newurl += "/";
				newurl += temp[i];
			}
		}

		appContext.requestSetWallMoren(this, mStrId, mStrMd5, newurl,
				"RequestSetDefultWall");
	}

	@Override
	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	public void initData() {
		listFragment = new ArrayList<Fragment>();

		mCurDataType = TYPE_ZAN;
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mLinTest
				.getLayoutParams();
		// Adds 90 dp, converted to pixels for this screen, to the header's layout height.
		mheightScroll = linearParams.height + Util.dip2px(this, 90);

		mPhoto.setImageResource(R.drawable.default_comment_user_icon);
		mPhoto.setColor(R.color.orange);
		mPhoto.setThickness(15);

		appContext = (AppContext) getApplication();

		menuWindow = new SelectPicPopupWindow(HomePageActivity.this,
				HomePageActivity.this);
		mChangeIconWindow = new SelectIconPopupWindow(HomePageActivity.this,
				HomePageActivity.this);

		mStrId = ConfigTools.getConfigValue("id", "");
		mStrMd5 = ConfigTools.getConfigValue("md5", "");

		mSeleting = "";

		mUserInfoResult = new UserInfoResult();

		if (InternetConnection.isConnectedToInternet(this)) {
			// 判断用户是否登录
			if (mStrId.equals("")) {
				Log.v(TAG, "未登录！");
				Intent intent = new Intent();
				intent.setClass(HomePageActivity.this, LoginActivity.class);
				startActivityForResult(intent, SELECT_WALL);
				return;
			}
			onCreateDialog(LOADING_DIALOG).show();
			appContext.requestUserInfo(this, mStrId, mStrMd5,
					"RequestUserInfo");
		} else {
			Toast.makeText(this, "未连接到网络！", Toast.LENGTH_SHORT).show();
		}
		
		// 滚动到顶部
        handler.post(new Runnable() {
            @Override
            public void run() {
                mParentScrollview.fullScroll(ScrollView.FOCUS_UP);
            }
        });

		appContext.requesAuthorZanList(this, mStrId, mStrMd5,
				"AuthorZan", mCurDataType + "", "",
				mCurrentPageNum);
		appContext.requestTotelZanList(this, mStrId, mStrMd5,
				"ToTleZan");
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();

	}

	private int lastVisibileItem;
	/**
	 * true from a tab click until handler has replaced the rows with the new tab's first page.
	 */
	private boolean mBolResetList;
	private List<AuthorZanResult> mAuthorZanResult = new ArrayList<AuthorZanResult>();
	/**
	 * Incremented only when a page arrives; while its request is out, scrolling to the footer asks
	 * for no other.
	 */
	private int mCurrentPageNum = 1;// 初始化页数为1

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row, e.g. first 5 with 6 visible gives 10.
		lastVisibileItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.e(TAG,
				"lastVisibileItem == " + lastVisibileItem
						+ "mListView.getCount() == " + mListView.getCount());

		Log.d(TAG, "scrollState == " + scrollState + ", " + OnScrollListener.SCROLL_STATE_IDLE);
		// getCount includes the footer, so this fires when the footer row comes into view and
		// scrolling stops. For example, last index 10 with a count of 11 triggers a load. The
		// spinner shows while a page is out, so the same page is not asked for twice.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibileItem + 1 == mListView.getCount()
				&& mProgressBar.getVisibility() != View.VISIBLE) {
			mProgressBar.setVisibility(View.VISIBLE);
			mTvLoading.setVisibility(View.GONE);
			Log.e("LiAnPing", "onScrollStateChanged==========mCurrentPageNum:"
					+ mCurrentPageNum);
			appContext.requesAuthorZanList(this, mStrId, mStrMd5,
					"AuthorZan", mCurDataType + "", "",
					mCurrentPageNum);
		}
	}

}
