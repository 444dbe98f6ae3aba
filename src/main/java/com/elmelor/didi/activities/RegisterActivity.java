/*
 * Finishes a phone-number registration: the launching intent supplies the expected verification
 * code and the phone number, and the user types the code, a user name and a password. register
 * checks the fields, the network and the typed code, then asks AppContext to send a "Register"
 * request. The reply comes back through callback, which parses the JSON "result" array and posts
 * either what=1 with the first RegisterResult or an empty what=0 message to handler. On station
 * "success" the handler stores the account details through ConfigTools, opens MainActivity and
 * pops this screen from ScreenManager. Three TextWatchers show each field's clear icon only while
 * that field holds text.
 */
package com.elmelor.didi.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmelor.appexception.AppException;
import com.elmelor.didi.R;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.data.mo.RegisterResult;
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

/**
 * 手机号码注册
 */
public class RegisterActivity extends SuperActivity implements View.OnClickListener
{
	private static final String TAG = "SendMessageActivity";

	/**
	 * Set only in initData, so it stays null when onCreate returns before setup; register needs it
	 * to send the request.
	 */
	private AppContext	mAppContext;

	private ImageView			mIvBack;

	// 输入验证码的控件
	private EditText			mEtVerificationCode;

	private ImageView			mIvClearVerificationCode;

	// 输入用户名的控件
	private EditText			mEtUserName;

	private ImageView			mIvClearUserName;

	// 输入密码的控件
	private EditText			mEtPwd;

	private ImageView			mIvClearPwd;

	private Button				mBtnLogin;

	// 用来显示手机号码的控件
	private TextView			mTvPhoneNum;

	// 校验码
	private String				mStrCode;

	// 手机号码
	private String				mStrPhoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register2);
		// Pushed onto the ScreenManager stack so the back icon and the success path can pop it
		// again.
		ScreenManager.getScreenManager().pushActivity(this);
		// Runs before any path reaches saveAccountPsw, which later writes values through
		// ConfigTools.
		ConfigTools.getSharedPreferences(this);

		Intent intent = getIntent();
		if (intent == null)
			return;

		Bundle bundle = intent.getExtras();
		if (bundle == null)
			return;

		// 得到验证码，且不为空
		this.mStrCode = bundle.getString("code");
		this.mStrPhoneNum = bundle.getString("phoneNum");

		// Only the code is checked; a missing code stops setup here, leaving the layout shown with
		// no views bound and no listeners set.
		if (this.mStrCode == null || this.mStrCode.equals(""))
		{
			Log.e(TAG, "请传入code");
			return;
		}

		findView();
		setListener();
		initData();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ivBack:

			// Pops whatever ScreenManager reports as current, which is this screen while it is on
			// top.
			ScreenManager.getScreenManager().popActivity(ScreenManager.getScreenManager().currentActivity());
			break;

		case R.id.ivClearUserName:

			mEtUserName.setText("");
			break;

		case R.id.ivClearPwd:

			mEtPwd.setText("");
			break;

		case R.id.ivClearVerificationCode:

			mEtVerificationCode.setText("");
			break;

		case R.id.btnLogin:

			register();
			break;

		default:
			break;
		}
	}

	@Override
	public void findView()
	{
		mIvBack = (ImageView) findViewById(R.id.ivBack);

		mEtVerificationCode = (EditText) findViewById(R.id.etVerificationCode);
		mIvClearVerificationCode = (ImageView) findViewById(R.id.ivClearVerificationCode);

		mEtUserName = (EditText) findViewById(R.id.etUserName);
		mIvClearUserName = (ImageView) findViewById(R.id.ivClearUserName);

		mEtPwd = (EditText) findViewById(R.id.etPwd);
		mIvClearPwd = (ImageView) findViewById(R.id.ivClearPwd);

		mBtnLogin = (Button) findViewById(R.id.btnLogin);

		mTvPhoneNum = (TextView) findViewById(R.id.tvPhoneNum);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		TextView tvText1 = (TextView) findViewById(R.id.tvText1);
		TextView tvText3 = (TextView) findViewById(R.id.tvText3);

		// Fonts are applied only when the shared typeface has been loaded; otherwise the layout
		// defaults stay.
		if (DataModel.TF_CORESANS_FONT != null)
		{
			// 设置手机号码的字体
			mTvPhoneNum.setTypeface(DataModel.TF_CORESANS_FONT);

			tvTitle.setTypeface(DataModel.TF_CORESANS_FONT);
			tvText1.setTypeface(DataModel.TF_CORESANS_FONT);
			tvText3.setTypeface(DataModel.TF_CORESANS_FONT);
		}
	}

	@Override
	public void setListener()
	{
		mIvBack.setOnClickListener(this);

		mIvClearVerificationCode.setOnClickListener(this);
		mIvClearUserName.setOnClickListener(this);
		mIvClearPwd.setOnClickListener(this);

		mBtnLogin.setOnClickListener(this);

		// The watcher fields are built by field initializers when the activity is constructed, so
		// they already exist here.
		mEtVerificationCode.addTextChangedListener(this.mTWVerificationCode);
		mEtUserName.addTextChangedListener(this.mTWUserName);
		mEtPwd.addTextChangedListener(this.mTWPassword);
	}

	@Override
	public void initData()
	{
		mAppContext = (AppContext) getApplication();
	}

	private TextWatcher	mTWVerificationCode	= new TextWatcher()
											{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Shows the clear icon for any non-empty text; clearing the field to "" hides it
			// again, and INVISIBLE keeps its layout space.
			if (mEtVerificationCode.getText().toString() != null && !mEtVerificationCode.getText().toString().equals(""))
				mIvClearVerificationCode.setVisibility(View.VISIBLE);
			else
				mIvClearVerificationCode.setVisibility(View.INVISIBLE);
		}
											};

	private TextWatcher	mTWUserName			= new TextWatcher()
											{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			if (mEtUserName.getText().toString() != null && !mEtUserName.getText().toString().equals(""))
				mIvClearUserName.setVisibility(View.VISIBLE);
			else
				mIvClearUserName.setVisibility(View.INVISIBLE);
		}
											};

	private TextWatcher	mTWPassword			= new TextWatcher()
											{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			if (mEtPwd.getText().toString() != null && !mEtPwd.getText().toString().equals(""))
				mIvClearPwd.setVisibility(View.VISIBLE);
			else
				mIvClearPwd.setVisibility(View.INVISIBLE);
		}
											};

	/**
	 * 注册
	 */
	private void register()
	{
		// Checks run in order: code, user name, password, then network. The first failure shows
		// its toast and stops, so only one message appears per tap.
		if (this.mEtVerificationCode.getText().toString() == null || this.mEtVerificationCode.getText().toString().equals(""))
		{
			Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
			return;
		}

		if (this.mEtUserName.getText().toString() == null || this.mEtUserName.getText().toString().equals(""))
		{
			Toast.makeText(this, "请输入用户名！", Toast.LENGTH_SHORT).show();
			return;
		}

		if (this.mEtPwd.getText().toString() == null || this.mEtPwd.getText().toString().equals(""))
		{
			Toast.makeText(this, "请设置密码！", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!InternetConnection.isConnectedToInternet(this))
		{
			Toast.makeText(this, "未连接到网络！", Toast.LENGTH_SHORT).show();
			return;
		}

		// 本地校验，服务器再以它发给该手机的验证码校验一次
		if (this.mEtVerificationCode.getText().toString().equals(this.mStrCode))
		{
			// The loading dialog stays up until handler receives a message, and callback posts one
			// on every "Register" path.
			onCreateDialog(LOADING_DIALOG).show();

			String strIp = InternetConnection.getIpAddress(this);
			// The "Register" tag is what callback matches to recognize this reply.
			mAppContext.requestRegister(this, "Register", this.mEtUserName.getText().toString(), this.mStrPhoneNum, this.mEtPwd.getText().toString(), strIp, this.mEtVerificationCode.getText().toString());
		}
		else
			Toast.makeText(this, "验证码错误！", Toast.LENGTH_SHORT).show();
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity, so
	 * handleMessage runs there whichever thread calls callback.
	 */
	final Handler	handler	= new Handler()
							{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg == null)
				return;

			// Closed for every message, so a what=0 failure removes the dialog and then falls to
			// default without a toast.
			closeLoadingDialg();
			Log.e(TAG, "==========msg.what:" + msg.what);

			switch (msg.what)
			{
			case 1:

				Log.e(TAG, "==========111111111111:");

				RegisterResult registerResult = (RegisterResult) msg.obj;
				String strStation = registerResult.getStation();

				closeLoadingDialg();

				// 注册成功
				if (strStation.equals("success"))
				{
					// 把用户名、id等信息存起来，密码不存明文
					saveAccountPsw(RegisterActivity.this.mEtUserName.getText().toString(), "", registerResult.getId(), registerResult.getMd5(), mStrPhoneNum);

					// 跳转到主界面
					Intent it = new Intent(RegisterActivity.this, MainActivity.class);
					startActivity(it);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					// Popped after MainActivity starts, so the user cannot go back to the
					// registration screen.
					ScreenManager.getScreenManager().popActivity(RegisterActivity.this);
				}
				else
					// 注册失败
					Toast.makeText(RegisterActivity.this, "手机号码或者帐号已存在!", Toast.LENGTH_SHORT).show();

				break;

			default:
				break;
			}
		}
							};

	/**
	 * Only the "Register" type is handled; it returns true only when at least one RegisterResult
	 * was parsed and posted as what=1.
	 */
	@Override
	public boolean callback(String type, int position, Object obj, AppException exception)
	{
		Log.e(TAG, "======type:" + type + " obj" + obj);

		List<RegisterResult> list = null;
		int intCount = 0;

		if ("Register".equals(type))
		{
			String strDatas = null;
			JSONObject jsonObj = null;
			String strJsonObject = null;

			try
			{
				// A non-String obj throws ClassCastException here, which is caught and reported as
				// what=0.
				strDatas = (String) obj;
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
				handler.sendEmptyMessage(0);
				return false;
			}

			if (strDatas == null || strDatas.equals(""))
			{
				handler.sendEmptyMessage(0);
				return false;
			}

			// The raw reply goes through StringUtil.formatString before JSON parsing.
			strDatas = StringUtil.formatString(strDatas);

			try
			{
				jsonObj = new JSONObject(strDatas);
				// get throws JSONException when the "result" key is absent, which is reported as
				// what=0; the value is turned back into text for Gson.
				strJsonObject = jsonObj.get("result").toString();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				handler.sendEmptyMessage(0);
				return false;
			}

			if (strJsonObject == null || strJsonObject.equals(""))
			{
				handler.sendEmptyMessage(0);
				return false;
			}

			Gson gson = new Gson();
			// TypeToken keeps the ArrayList<RegisterResult> element type that Gson needs and that
			// erasure would otherwise lose.
			Type reflectType = new TypeToken<ArrayList<RegisterResult>>()
			{
			}.getType();
			list = gson.fromJson(strJsonObject, reflectType);

			if (list != null)
			{
				intCount = list.size();
				Log.e(TAG, "========== list.size():" + list.size());
			}

			// Only the first element is used; an empty or null list is reported as what=0.
			if (intCount > 0)
			{
				Message message = new Message();
				message.what = 1;
				message.obj = list.get(0);

				handler.sendMessage(message);

				return true;
			}
			else
			{
				handler.sendEmptyMessage(0);
				return false;
			}
		}

		// Replies of any other type are ignored.
		return false;
	}

	/**
	 * saveAccountPsw(把用户名和密码存起来)
	 * 
	 * @param account
	 * @param psw
	 * @param loginId
	 * @param loginMD5
	 * @param strPhoneNum
	 *            手机号码
	 */
	private void saveAccountPsw(String account, String psw, String loginId, String loginMD5, String strPhoneNum)
	{
		Log.e(TAG, "saveAccountPsw===account:" + account + " loginId:" + loginId + " strPhoneNum:" + strPhoneNum);

		// These keys hold the stored account between runs; the id and md5 come straight from the
		// server reply.
		ConfigTools.setConfigValue("username", account);
		ConfigTools.setConfigValue("password", psw);
		ConfigTools.setConfigValue("id", loginId);
		ConfigTools.setConfigValue("md5", loginMD5);
		ConfigTools.setConfigValue("phonenum", strPhoneNum);
	}
}
