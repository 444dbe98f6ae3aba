/*
 * Lets a user who arrived from a third-party login either bind that identity to an existing
 * account or register a new account bound to it. onCreate reads the login type and third-party
 * identifier from the launching intent, then wires the two forms behind a radio group. A button
 * click validates its form, shows a loading dialog and asks AppContext for a request tagged
 * "BoundUser" or "BoundRegister". The reply comes back through callback, which parses it and posts
 * the first LoginOtherResult to the handler. The handler closes the dialog, stores id and md5 on
 * success, opens MainActivity and always toasts the server message.
 */
package com.elmelor.didi.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmelor.appexception.AppException;
import com.elmelor.didi.R;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.data.mo.LoginOtherResult;
import com.elmelor.didi.main.AppContext;
import com.elmelor.didi.util.ConfigTools;
import com.elmelor.didi.util.InternetConnection;
import com.elmelor.didi.util.Log;
import com.elmelor.didi.util.ScreenManager;
import com.elmelor.didi.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherLoginBoundActivity extends SuperActivity {
	
	private static final String TAG = "OtherLoginBoundActivity";
	
	private AppContext appContext;
	
	private LinearLayout mLinBack;
	private RadioGroup mRgChannelCategory;
	private LinearLayout mLinBound;
	private LinearLayout mLinRegister;
	
	private EditText mEtUserName;
	private EditText mEtPwd;
	private ImageView mIvClearUserName;
	private ImageView mIvClearPwd;
	private Button mBtnBound;
	
	private EditText mEtRegisterUserName;
	private EditText mEtRegisterPassword;
	private EditText mEtRegisterConfirmPassword;
	private ImageView iIvRegisterClearUserName;
	private ImageView iIvRegisterClearPassword;
	private ImageView iIvRegisterClearConfirmPassword;
	private Button mBtnRegisterBound;
	
	/**
	 * Third-party login type from the "mOtherLoginType" extra, sent unchanged with both bind and
	 * register requests.
	 */
	private String strLoginType;
	
	/**
	 * Third-party identifier from the "mStrUserId" extra, sent alongside strLoginType in both
	 * requests.
	 */
	private String mStrOtherUnique;
	
	private TextView mTvTitle;
	
	/**
	 * Register inputs are kept in fields so handler case 2 can save the username that was actually
	 * submitted.
	 */
	private String strPassword;
	private String strConfirmPassword;
	private String strUsename;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("LiAnPing", "=========BTabActivity onCreate..");
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_other_login_bound);
        
        // With no extras or an empty login type, onCreate returns after setContentView, so
        // findView, setListener and initData never run: the layout shows but no listener is
        // attached and appContext stays null.
        Bundle data = getIntent().getExtras();
        if (data != null){
        	strLoginType = data.getString("mOtherLoginType");
        	mStrOtherUnique = data.getString("mStrUserId");
        	if (strLoginType != null && !strLoginType.equals("")){
        		Log.e("LiAnPing", "==========strLoginType:"+strLoginType);
        	}else{
        		return;
        	}
        }else{
        	return;
        }
        
        ConfigTools.getSharedPreferences(this);
        
        /* 加入到Activity堆栈 */
        ScreenManager.getScreenManager().pushActivity(this);
        
        // findView must run first because setListener and initData both dereference the view
        // fields it assigns.
        findView();
        setListener();
        initData();
        
	}
	
	@Override
	public void findView() {
		mLinBack = (LinearLayout) findViewById(R.id.linBack);
		mRgChannelCategory = (RadioGroup) findViewById(R.id.rgChannelCategory);
		mLinBound = (LinearLayout) findViewById(R.id.linBound);
		mLinRegister = (LinearLayout) findViewById(R.id.linRegister);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		
		TextView tvWelcome = (TextView) findViewById(R.id.tvWelcome);
		
		mEtUserName = (EditText) findViewById(R.id.etUserName);
		mEtPwd = (EditText) findViewById(R.id.etPwd);
		mIvClearUserName = (ImageView) findViewById(R.id.ivClearUserName);
		mIvClearPwd = (ImageView) findViewById(R.id.ivClearPwd);
		mBtnBound = (Button) findViewById(R.id.btnBound);
		
		mEtRegisterUserName = (EditText) findViewById(R.id.etRegisterUserName);
		mEtRegisterPassword = (EditText) findViewById(R.id.etRegisterPassword);
		mEtRegisterConfirmPassword = (EditText) findViewById(R.id.etRegisterConfirmPassword);
		iIvRegisterClearUserName = (ImageView) findViewById(R.id.ivRegisterClearUserName);
		iIvRegisterClearPassword = (ImageView) findViewById(R.id.ivRegisterClearPassword);
		iIvRegisterClearConfirmPassword = (ImageView) findViewById(R.id.ivRegisterClearConfirmPassword);
		mBtnRegisterBound = (Button) findViewById(R.id.btnRegisterBound);
		
		if (DataModel.TF_CORESANS_FONT != null){
			mTvTitle.setTypeface(DataModel.TF_CORESANS_FONT);
			tvWelcome.setTypeface(DataModel.TF_CORESANS_FONT);
    	}
	}

	@Override
	public void setListener() {
		mLinBack.setOnClickListener(this);
		// Switching the radio button shows one form, hides the other and retitles the screen;
		// checked ids other than the two shown change nothing.
		mRgChannelCategory.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.rbBound){
					mLinBound.setVisibility(View.VISIBLE);
					mLinRegister.setVisibility(View.GONE);
					mTvTitle.setText("绑定账号");
				}else if(checkedId == R.id.rbRegister){
					mLinRegister.setVisibility(View.VISIBLE);
					mLinBound.setVisibility(View.GONE);
					mTvTitle.setText("注册新账号");
				}
			}
		});
		mIvClearUserName.setOnClickListener(this);
		mIvClearPwd.setOnClickListener(this);
		mBtnBound.setOnClickListener(this);
		
		iIvRegisterClearUserName.setOnClickListener(this);
		iIvRegisterClearPassword.setOnClickListener(this);
		iIvRegisterClearConfirmPassword.setOnClickListener(this);
		mBtnRegisterBound.setOnClickListener(this);
	}

	@Override
	public void initData() {
		appContext = (AppContext) getApplication();
		
		// Only the bind form's fields get watchers, so the register form's clear icons keep
		// whatever visibility the layout gives them.
		mEtUserName.addTextChangedListener(mTWUserName);
		mEtPwd.addTextChangedListener(mTWPassword);
		
	}
	
	private TextWatcher mTWUserName = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// INVISIBLE rather than GONE keeps the icon's space, so the field does not shift as
			// text is typed or cleared.
			if(mEtUserName.getText().toString() ==null || mEtUserName.getText().toString().equals("")){
				mIvClearUserName.setVisibility(View.INVISIBLE);
			}else{
				mIvClearUserName.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private TextWatcher mTWPassword = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(mEtPwd.getText().toString() ==null || mEtPwd.getText().toString().equals("")){
				mIvClearPwd.setVisibility(View.INVISIBLE);
			}else{
				mIvClearPwd.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Returns true only when the reply parsed into a non-empty list and a message was posted.
	 * Empty, unparseable or unknown replies return false without posting anything, so the loading
	 * dialog is then left for onKeyDown to close.
	 */
	@Override
	public boolean callback(String type, int position, Object obj,
			AppException appException) {
		Log.e(TAG, "======type:"+type+" obj"+obj);
		String result = "";
		if("BoundUser".equals(type)){
			try {
				// A non-String obj throws ClassCastException, which is caught; result then stays
				// "" and the check below returns false.
				result = (String) obj;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			if(result == null || result.equals(""))
				return false;
			
			result = StringUtil.formatString(result);
			
			String strJsonObject = "";
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Expects a body like {"result":[...]}; the value under "result" is turned back
				// into text for Gson. A missing key throws JSONException, leaving strJsonObject
				// empty.
				strJsonObject = jsonObject.get("result").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(strJsonObject == null || strJsonObject.equals(""))
				return false;
			
			Gson gson = new Gson();
        	// The TypeToken subclass keeps the generic element type that erasure would lose, so
        	// Gson builds LoginOtherResult objects rather than maps.
        	Type reflectType = new TypeToken<ArrayList<LoginOtherResult>>(){}.getType();
        	List<LoginOtherResult> list = gson.fromJson(strJsonObject, reflectType);
        	int slideNewsNum = 0;
        	if (list != null){
        		slideNewsNum = list.size();
        		Log.e(TAG, "========== list.size():"+list.size());
        	}
        	
        	// Only the first element is used; a reply of [{a},{b}] forwards {a} and ignores {b}.
        	if (slideNewsNum > 0) {
        		Message message = new Message();
        		// what 1 marks a bind reply and what 2 a register reply; the handler switches on
        		// this value.
        		message.what = 1;
				message.obj = list.get(0);
				handler.sendMessage(message);
				
				return true;
			}
		}
		
		// Parsed exactly like BoundUser; the only difference is the what value 2 posted to the
		// handler.
		if("BoundRegister".equals(type)){
			try {
				result = (String) obj;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			if(result == null || result.equals(""))
				return false;
			
			result = StringUtil.formatString(result);
			
			String strJsonObject = "";
			try {
				JSONObject jsonObject = new JSONObject(result);
				strJsonObject = jsonObject.get("result").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(strJsonObject == null || strJsonObject.equals(""))
				return false;
			
			Gson gson = new Gson();
        	Type reflectType = new TypeToken<ArrayList<LoginOtherResult>>(){}.getType();
        	List<LoginOtherResult> list = gson.fromJson(strJsonObject, reflectType);
        	int slideNewsNum = 0;
        	if (list != null){
        		slideNewsNum = list.size();
        		Log.e(TAG, "========== list.size():"+list.size());
        	}
        	
        	if (slideNewsNum > 0) {
        		Message message = new Message();
        		message.what = 2;
				message.obj = list.get(0);
				handler.sendMessage(message);
				
				return true;
			}
			
		}
		return false;
	}
	
	/**
	 * The handler is built with the activity on the thread that creates it, so handleMessage does
	 * its UI work on that thread whichever thread called callback.
	 */
	final Handler handler = new Handler() {  
		public void handleMessage(Message msg) {
			if(msg==null){
				/* 取消对话框 */
				closeLoadingDialg();
				
			}else{
				
				Log.e(TAG, "==========msg.what:"+msg.what);
				
				switch (msg.what) {
				case 1:
					// 绑定
					Log.e(TAG, "==========111111111111:");
					LoginOtherResult loginOtherResult = (LoginOtherResult) msg.obj;
					String strStation = loginOtherResult.getStation();
					/* 取消对话框 */
					closeLoadingDialg();
					
					// Only the station value "success" saves credentials and leaves this screen;
					// any other value keeps the user here, and the toast below shows the server's
					// message in both cases.
					if(strStation.equals("success")){
						// Stores the bind form's username with an empty password, plus the
						// server's id and md5; RankingActivity later reads "id" to tell whether
						// the user is logged in.
						saveAccountPsw(mEtUserName.getText().toString(),"",loginOtherResult.getId(),loginOtherResult.getMd5());
						
						Intent it = new Intent(OtherLoginBoundActivity.this,MainActivity.class);
						startActivity(it);
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						
						// Removes this activity from ScreenManager's stack, balancing the push in
						// onCreate, before finishing it.
						ScreenManager.getScreenManager().popActivity(OtherLoginBoundActivity.this);
						finish();
					}
					
					Toast.makeText(OtherLoginBoundActivity.this, loginOtherResult.getMessage(), Toast.LENGTH_SHORT).show();
					
					break;
				case 2:
					// 注册
					Log.e(TAG, "==========22222222:");
					LoginOtherResult boundRegisterResult = (LoginOtherResult) msg.obj;
					String strRegsterStation = boundRegisterResult.getStation();
					/* 取消对话框 */
					closeLoadingDialg();
					
					/* 取消对话框 */
					closeLoadingDialg();
					
					if(strRegsterStation.equals("success")){
						// Uses strUsename captured when the request was sent, so edits to the
						// field while waiting do not change what is saved.
						saveAccountPsw(strUsename,"",boundRegisterResult.getId(),boundRegisterResult.getMd5());
						
						Intent it = new Intent(OtherLoginBoundActivity.this,MainActivity.class);
						startActivity(it);
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						
						ScreenManager.getScreenManager().popActivity(OtherLoginBoundActivity.this);
						finish();
					}
					
					Toast.makeText(OtherLoginBoundActivity.this, boundRegisterResult.getMessage(), Toast.LENGTH_SHORT).show();
					
					break;

				default:
					break;
				}
			}

		}
	};

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.linBack:
			// Back pops whichever activity ScreenManager reports as current rather than calling
			// finish on this one directly.
			ScreenManager.getScreenManager().popActivity(ScreenManager.getScreenManager().currentActivity());
			break;
			
		case R.id.ivClearUserName:
			mEtUserName.setText("");
			break;
		case R.id.ivClearPwd:
			mEtPwd.setText("");
			break;
			
		case R.id.btnBound:
			// Hides the soft keyboard from this button's window before the request starts.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			boundUser();
			break;
			
		case R.id.ivRegisterClearUserName:
			mEtRegisterUserName.setText("");
			break;
			
		case R.id.ivRegisterClearPassword:
			mEtRegisterPassword.setText("");
			break;
			
		case R.id.ivRegisterClearConfirmPassword:
			mEtRegisterConfirmPassword.setText("");
			break;

		case R.id.btnRegisterBound:
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			boundRegister();
			break;
			
		default:
			break;
		}
	}
	
	private void boundUser(){
		// Bind validation is silent: an empty username or password sends nothing and shows no
		// message, unlike the register form.
		if(mEtUserName != null && mEtPwd != null){
			if(mEtUserName.getText() != null && mEtPwd.getText() != null){
				String strUserName = mEtUserName.getText().toString();
				String strPsw = mEtPwd.getText().toString();
				if(strUserName != null && !strUserName.equals("")){
					if(strPsw != null && !strPsw.equals("")){
						// The LOADING_DIALOG stays up until the handler or onKeyDown closes it.
						onCreateDialog(LOADING_DIALOG).show(); 
						
						// 请求数据
						Log.e(TAG, "111111111111111");
						// A fixed address string is passed as the ip argument of the request.
						String strIpAdd = "203.0.113.10";
						appContext.requestBoundUser(this, strLoginType, mStrOtherUnique, strIpAdd, strUserName, strPsw, "BoundUser");
					}
				}
			}
		}
	}
	
	private void boundRegister(){
		// Checks run username, password, then confirmation, and the first failure toasts and
		// returns. Only minimum lengths are enforced: "ab" passes and "a" fails; the upper limits
		// in the messages are not checked.
		strUsename = mEtRegisterUserName.getText().toString();
		if(strUsename != null && !strUsename.equals("")){
			if(strUsename.length() < 2){
				Toast.makeText(this, "账号为2-18位!", Toast.LENGTH_SHORT).show();
				return;
			}
		}else{
			Toast.makeText(this, "请设置账号!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		strPassword = mEtRegisterPassword.getText().toString();
		if(strPassword != null && !strPassword.equals("")){
			// A five-character password such as "12345" fails here with the range message.
			if(strPassword.length() < 6){
				Toast.makeText(this, "密码范围在6~16位之间!", Toast.LENGTH_SHORT).show();
				return;
			}
		}else{
			Toast.makeText(this, "请设置密码!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		strConfirmPassword = mEtRegisterConfirmPassword.getText().toString();
		if(strConfirmPassword != null && !strConfirmPassword.equals("")){
			if(strConfirmPassword.length() < 6){
				Toast.makeText(this, "密码范围在6~16位之间!", Toast.LENGTH_SHORT).show();
				return;
			}
			// Equality is checked after the confirmation's own length check; "123456" against
			// "1234567" reaches this test and shows the mismatch toast.
			if(!strConfirmPassword.equals(strPassword)){
				Toast.makeText(this, "您两次输入的账号密码不一致!", Toast.LENGTH_SHORT).show();
				return;
			}
		}else{
			Toast.makeText(this, "请输入重复密码!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		onCreateDialog(LOADING_DIALOG).show();
		
		// 请求数据
		InternetConnection.getIpAddress(this);
		String strIpAddRegister = "203.0.113.10";
		// The stored strUsename and strPassword are sent, and the "BoundRegister" tag routes the
		// reply to the second branch of callback.
		appContext.requestBoundRegister(this, strLoginType, mStrOtherUnique, strIpAddRegister, strUsename, strPassword, "BoundRegister");
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, Back included, closes the loading dialog before normal handling, which is the
		// only way out if no reply is ever posted.
		closeLoadingDialg();
	    return super.onKeyDown(keyCode, event);
	}  
	
	/**
	 * Writes four config keys; psw is always "" from both callers here, so only username, id and
	 * md5 carry values.
	 */
	private void saveAccountPsw(String account,String psw,String loginId,String loginMD5){
		ConfigTools.setConfigValue("username", account);
		ConfigTools.setConfigValue("password", psw);
		ConfigTools.setConfigValue("id", loginId);
		ConfigTools.setConfigValue("md5", loginMD5);
	}
}
