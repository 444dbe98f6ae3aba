/*
 * Runs the sign-in screen with two ways in: a username and password, or a third-party account from
 * WeChat, Sina Weibo or QZone through ShareSDK. A button click starts either
 * AppContext.requestLogin or a platform authorization. The platform listener methods and the
 * network callback hand their results to the UI by posting Messages to one Handler. That Handler
 * closes the loading dialog, stores the returned id and md5 through ConfigTools, and opens
 * MainActivity or the binding screen. mOtherLoginType is set at click time and read again when the
 * third-party reply arrives.
 */
package com.elmelor.didi.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmelor.appexception.AppException;
import com.elmelor.didi.R;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.data.mo.LoginOtherResult;
import com.elmelor.didi.data.mo.LoginResult;
import com.elmelor.didi.data.mo.OtherUserInfo;
import com.elmelor.didi.main.AppContext;
import com.elmelor.didi.util.ConfigTools;
import com.elmelor.didi.util.InternetConnection;
import com.elmelor.didi.util.Log;
import com.elmelor.didi.util.ScreenManager;
import com.elmelor.didi.util.StringUtil;
import com.elmelor.interpolator.OnLoginListener;
import com.elmelor.netty.data.net.DataProcessor;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends SuperActivity implements View.OnClickListener,PlatformActionListener,OnLoginListener{

	private static final String TAG = "LoginActivity";

	/**
	 * Handler message codes. The callback also posts the literal codes 0 (only close the loading
	 * dialog) and 1 (password login result), so any new code must avoid 0 and 1.
	 */
	private static final int MSG_SMSSDK_CALLBACK = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR= 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	private static final int MSG_OTHER_LOGIN_COMPLETE = 6;
	
	private RelativeLayout mRelRegister;
	private EditText mEtUserName;
	private EditText mEtPsw;
	private ImageView mIvLogin;
	private ImageView mIvWeChat;
	private ImageView mIvSinaWeibo;
	private ImageView mIvQQLogin;
	private AppContext mAppContext;
	/**
	 * Server code for the chosen platform: "1" QZone, "2" Sina Weibo, "3" WeChat. onClick sets it
	 * before authorize. It is later sent with the third-party request, stored as OTHER_TYPE, or
	 * passed to the binding screen.
	 */
	private String mOtherLoginType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		// Drops every activity ScreenManager tracks and leaves this screen as the only entry.
		// Popping all from exitDialog therefore empties the whole stack.
		ScreenManager.getScreenManager().popAllActivity();
		ScreenManager.getScreenManager().pushActivity(this);
		// Prepares ConfigTools with this context so later setConfigValue calls in saveAccountPsw
		// and the handler have storage.
		ConfigTools.getSharedPreferences(this);
		findView();
		setListener();
		// Order matters: setListener uses the views found by findView, and login() needs the
		// mAppContext set by initData.
		initData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ShareSDK instance started in initData.
		ShareSDK.stopSDK(this);
	}


	@SuppressWarnings("unchecked")
	final Handler handler = new Handler() {
		// Platform user id taken at MSG_AUTH_COMPLETE and read at MSG_OTHER_LOGIN_COMPLETE. It
		// holds a value only after a platform authorization has completed in this activity
		// instance.
		private String mStrUserId;

		@Override
		public void handleMessage(Message msg) {

			if(msg != null){
				closeLoadingDialg();
				Log.e(TAG, "==========msg.what:"+msg.what);

				switch (msg.what) {
				case 0:
					closeLoadingDialg();
					break;
				case 1:
					Log.e(TAG, "==========111111111111:");
					LoginResult loginResult = (LoginResult) msg.obj;
					String strStation = loginResult.getLoginstation();
					closeLoadingDialg();

					// Only the exact string "success" counts as a login. Any other station value
					// is reported as a wrong username or password.
					if(strStation.equals("success")){
						// Saves empty username and password, so only the server-issued id and md5
						// are kept as the stored session.
						saveAccountPsw("","", loginResult.getId(),loginResult.getMd5());
						Intent it = new Intent(LoginActivity.this,MainActivity.class);
						startActivity(it);
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					}else{
						Toast.makeText(LoginActivity.this,"用户名或密码错误!", Toast.LENGTH_SHORT).show();
					}
					break;
				case MSG_SMSSDK_CALLBACK:
					// arg2 of 0 is shown as a failure; any other value shows nothing.
					if(msg.arg2 == 0){
						Toast.makeText(LoginActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case MSG_AUTH_CANCEL:
					Toast.makeText(LoginActivity.this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
					break;
				case MSG_AUTH_ERROR:
					Toast.makeText(LoginActivity.this, R.string.auth_error, Toast.LENGTH_SHORT).show();
					break;
				case MSG_AUTH_COMPLETE:
					Toast.makeText(LoginActivity.this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
					// The two-element array built in onComplete: platform name first, then the
					// platform's response map.
					Object[] objs = (Object[]) msg.obj;
					String platName = (String) objs[0];
					HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
					// onSignin always returns true, so this block always runs.
					if (onSignin(platName, res)) {
						Platform platform = ShareSDK.getPlatform(platName);
						OtherUserInfo userInfo = new OtherUserInfo();
						if(platform != null){
							// Any gender value other than "m" is recorded as GIRL.
							if(platform.getDb().getUserGender().equals("m")){
								userInfo.setUserGender(OtherUserInfo.Gender.BOY);	
								getString(R.string.tpl_boy);
							}else{
								userInfo.setUserGender(OtherUserInfo.Gender.GIRL);	
								getString(R.string.tpl_girl);
							}
							userInfo.setUserIcon(platform.getDb().getUserIcon());
							userInfo.setUserName(platform.getDb().getUserName());
							// The platform user id goes into the note field, and the note is what
							// the server receives as the third-party key.
							userInfo.setUserNote(platform.getDb().getUserId());
						}
						Log.e(TAG, "USER ID : "+userInfo.getUserNote());
						mStrUserId = userInfo.getUserNote();
						Log.e(TAG, "USER ID : 111111111111111");
						try {
							onCreateDialog(LOADING_DIALOG).show();
						}catch (Exception e) {
							Log.e(TAG, "USER ID : eeeeeeeeeeeeee");
							e.printStackTrace();
						}
						Log.e(TAG, "USER ID : 222222222222");
						// The reply comes back through callback with type "LoginOther", which
						// posts MSG_OTHER_LOGIN_COMPLETE. The address argument is a fixed string,
						// unlike login(), which sends the device address.
						mAppContext.requestLoginOther(LoginActivity.this,mOtherLoginType,userInfo.getUserNote(),"203.0.113.10","LoginOther");
					}
					break;
				case MSG_OTHER_LOGIN_COMPLETE:
					LoginOtherResult loginOtherResult = (LoginOtherResult) msg.obj;
					Log.e(TAG, "==========loginOtherResult:"+loginOtherResult);
					Log.e(TAG, "==========loginOtherResult.getStation():"+loginOtherResult.getStation());
					closeLoadingDialg();

					if(loginOtherResult.getStation().equals("success")){
						// otherUnique and OTHER_TYPE record which platform account signed in,
						// alongside the id and md5 saved next.
						ConfigTools.setConfigValue("otherUnique",mStrUserId);
						ConfigTools.setConfigValue("OTHER_TYPE",mOtherLoginType);
						saveAccountPsw("","", loginOtherResult.getId(),loginOtherResult.getMd5());
						Intent it = new Intent(LoginActivity.this,MainActivity.class);
						startActivity(it);
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						// Removed from ScreenManager before finish() so the tracked stack matches
						// the real one.
						ScreenManager.getScreenManager().popActivity(LoginActivity.this);
						finish();
					}else{
						// 没有绑定账号，跳转到绑定页面
						Toast.makeText(LoginActivity.this,"未绑定账号!", Toast.LENGTH_SHORT).show();
						// For an account not yet bound, the platform code and user id are passed
						// so the binding screen can link them. This screen stays open underneath.
						Intent intent = new Intent();
						intent.putExtra("mOtherLoginType", mOtherLoginType);
						intent.putExtra("mStrUserId", mStrUserId);
						intent.setClass(LoginActivity.this, OtherLoginBoundActivity.class);
						startActivity(intent);
					}
					break;
				default:
					break;
				}
			}
		}
	};
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivLogin:
			login();
			break;
		case R.id.relRegister:
			Intent it = new Intent(LoginActivity.this,SendMessageActivity.class);
			startActivity(it);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		case R.id.ivWeChat:
			// Each platform button sets its server code before authorize, because the reply path
			// reads mOtherLoginType later.
			mOtherLoginType = "3";
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			authorize(wechat);
			break;
		case R.id.ivSinaWeibo:
			mOtherLoginType = "2";
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(sina);
			break;
		case R.id.ivQQLogin:
			mOtherLoginType = "1";
			Platform qzone = ShareSDK.getPlatform(QZone.NAME);
			authorize(qzone);
			break;
		default:
			break;
		}
	}

	@Override
	public void findView() {
		mEtUserName = (EditText) findViewById(R.id.etUserName);
		mEtPsw = (EditText) findViewById(R.id.etPsw);
		mIvLogin = (ImageView) findViewById(R.id.ivLogin);
		mRelRegister = (RelativeLayout) findViewById(R.id.relRegister);
		mIvWeChat = (ImageView) findViewById(R.id.ivWeChat);
		mIvSinaWeibo = (ImageView) findViewById(R.id.ivSinaWeibo);
		mIvQQLogin = (ImageView) findViewById(R.id.ivQQLogin);
		TextView tvPlsLogin = (TextView) findViewById(R.id.tvPlsLogin);
		// The custom font is optional; without it the title keeps its layout typeface.
		if(DataModel.TF_CORESANS_FONT != null)
			tvPlsLogin.setTypeface(DataModel.TF_CORESANS_FONT);
	}

	@Override
	public void setListener() {
		mIvLogin.setOnClickListener(this);
		mRelRegister.setOnClickListener(this);
		mIvWeChat.setOnClickListener(this);
		mIvSinaWeibo.setOnClickListener(this);
		mIvQQLogin.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mAppContext = (AppContext) getApplication();
		ShareSDK.initSDK(this);
	}

	/**
	 * Checks, in order, username, password and connectivity; each failure shows a toast and sends
	 * nothing. Otherwise it hides the keyboard, shows the loading dialog and sends the request.
	 * The answer arrives in callback with type "Login".
	 */
	private void login() {

		String strUsername = mEtUserName.getText().toString();
		String strPsw = mEtPsw.getText().toString();
		if(strUsername != null && !strUsername.equals("")){
			if(strPsw != null && !strPsw.equals("")){
				if(!InternetConnection.isConnectedToInternet(LoginActivity.this)){
					Toast.makeText(LoginActivity.this, "未连接到网络！", Toast.LENGTH_SHORT).show();
					return;
				}

				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEtUserName.getWindowToken(), 0);

				onCreateDialog(LOADING_DIALOG).show();
				String strIp = InternetConnection.getIpAddress(LoginActivity.this);
				mAppContext.requestLogin(LoginActivity.this,strUsername,strPsw,strIp,"Login");

			}else{
				Toast.makeText(LoginActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(LoginActivity.this, "请输入账号！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A null platform is ignored with no message. The listener must be registered before showUser
	 * so that onComplete, onError and onCancel reach this activity. showUser(null) asks for the
	 * current user's info, reported with ACTION_USER_INFOR, the only action the listeners act on.
	 */
	private void authorize(Platform plat) {
		Log.e(TAG, "=========authorize");
		Log.e(TAG, "=========plat:"+plat);
		if (plat == null) {
			return;
		}
		plat.setPlatformActionListener(LoginActivity.this);
		plat.SSOSetting(true);
		plat.showUser(null);
	}

	@Override
	public boolean callback(String type, int position, Object obj,AppException appException) {
		Log.e(TAG, "======type:"+type+" obj"+obj);
		Gson gson = null;
		 String result = "";
		boolean bN;
		if("Login".equals(type)){
			
			 try {
				// A non-String obj makes the cast throw, which is caught here and treated like an
				// empty reply.
				result = (String) obj;
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
				return false;
			}
			
			if(result == null || result.equals("")){
				handler.sendEmptyMessage(0);
				return false;
			}

			result = StringUtil.formatString(result);
			Log.e(TAG, "==========result:"+result);

			String strJsonObject;
			try {
				// A missing "result" key throws JSONException. toString turns the array back into
				// JSON text for Gson.
				strJsonObject = new JSONObject(result).get("result").toString();
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
				return false;
			}

			Log.e(TAG, "==========strJsonObject:"+strJsonObject);
			if(strJsonObject == null || strJsonObject.equals("")){
				handler.sendEmptyMessage(0);
				return false;
			}

			gson = new Gson();
			Type reflectType = new TypeToken<ArrayList<LoginResult>>() {}.getType();
			List<LoginResult> list = gson.fromJson(strJsonObject, reflectType);

			Log.e(TAG, "==========list:"+list);
			int slideNewsNum = 0;
			if(list != null){
				slideNewsNum = list.size();
				Log.e(TAG, "========== list.size():"+list.size());
			}
			// An empty array, as in "result":[], gives size 0. This is handled as a failed login
			// with no toast; only the dialog closes.
			if(slideNewsNum > 0){
				Message message = new Message();
				message.what = 1;
				// Elements after the first are ignored.
				message.obj = list.get(0);
				handler.sendMessage(message);
			}else{
				handler.sendEmptyMessage(0);
				bN = false;
				return bN;
			}
			bN = true;
		}else if("LoginOther".equals(type)){
			
			 try {
				result = (String) obj;
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
				return false;
			}
			
			if(result == null || result.equals("")){
				handler.sendEmptyMessage(0);
				return false;
			}

			result = StringUtil.formatString(result);


			String strJsonObject;
			try {
				strJsonObject = new JSONObject(result).get("result").toString();
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
				return false;
			}

			if(strJsonObject == null || strJsonObject.equals("")){
				handler.sendEmptyMessage(0);
				return false;
			}

			gson = new Gson();
			Type reflectType = new TypeToken<ArrayList<LoginOtherResult>>() {}.getType();
			List<LoginOtherResult> list = gson.fromJson(strJsonObject, reflectType);
			int slideNewsNum = 0;
			if(list != null){
				slideNewsNum = list.size();
				Log.e(TAG, "========== list.size():"+list.size());
			}
			if(slideNewsNum > 0){
				Message message = new Message();
				// Same parsing as the "Login" branch, but the result goes to the third-party
				// completion case.
				message.what = MSG_OTHER_LOGIN_COMPLETE;
				message.obj = list.get(0);
				handler.sendMessage(message);
			}else{
				handler.sendEmptyMessage(0);
				bN = false;
				return bN;
			}
			bN = true;
		}else{
			// Reply types other than "Login" and "LoginOther" are not handled here.
			bN = false;
		}
		return bN;
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Log.e(TAG, "=========onComplete");
		Log.e(TAG, "=========platform:"+platform+"action:"+action);
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = new Object[] {platform.getName(), res};
			handler.sendMessage(msg);
		}
	}
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Log.e(TAG, "=========onError");
		Log.e(TAG, "=========platform:"+platform+"action:"+action);
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		// The trace is printed for every action, but a toast appears only for user-info failures.
		t.printStackTrace();
	}
	@Override
	public void onCancel(Platform platform, int action) {
		Log.e(TAG, "=========onCancel");
		Log.e(TAG, "=========platform:"+platform+"action:"+action);
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}
	@Override
	public boolean onSignin(String platform, HashMap<String, Object> res) {
		return true;
	}
	@Override
	public boolean onSignUp(OtherUserInfo info) {
		return true;
	}
	/**
	 * Overwrites all four keys on every call, replacing any previously stored values.
	 */
	private void saveAccountPsw(String account,String psw,String loginId,String loginMD5) {
		ConfigTools.setConfigValue("username", account);
		ConfigTools.setConfigValue("password", psw);	
		ConfigTools.setConfigValue("id",loginId);		   
		ConfigTools.setConfigValue("md5",loginMD5);	
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reacts only to the first back event, not auto-repeats, so holding the key opens a single
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK	
				&& event.getRepeatCount() == 0) {
			Log.e(TAG, "=========onKeyDown");
			// 结束掉所在页面中正在执行的Handler
			DataProcessor.getInstance().cancelHandler(
					DataModel.getRequestID());
			Log.e(TAG, "=========size:"+ScreenManager.getScreenManager().getActivitySize());
			Log.e(TAG, "=========" + ScreenManager.getScreenManager().currentActivity());
			exitDialog();
		}
		return false;
	}
	
	/**
	 * Cancel does nothing. Confirm runs clearAll, empties the ScreenManager stack and ends the
	 * process with System.exit(0).
	 */
	private void exitDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("退出应用?");
		builder.setTitle(""+getString(R.string.app_name));
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearAll();
				Log.e("LoginActivaty", "====================== popallactivity =========================");
				ScreenManager.getScreenManager().popAllActivity();
				Log.e("LoginActivaty", "====================== finish activity =========================");
				Log.e("LoginActivaty", "====================== exit application notify all =========================");
				System.exit(0);
			}
		});
		builder. create().show();
	}
	
	@Override
	protected void onStop() {
		Log.e(TAG, "onstop");

		super.onStop();
	}
}
