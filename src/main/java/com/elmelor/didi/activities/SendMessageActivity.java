/*
 * Collects a phone number, validates it, and asks the server to send a verification code. On a
 * successful reply it opens RegisterActivity with the returned code and the typed number. onClick
 * validates the input and starts the request through AppContext. callback parses the JSON result
 * array into MessageResult objects and posts the first one to handler, which closes the loading
 * dialog and navigates. initData sets mAppContext, which the send button needs.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmelor.appexception.AppException;
import com.elmelor.didi.R;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.data.mo.MessageResult;
import com.elmelor.didi.main.AppContext;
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
 * 输入手机号界面
 */
public class SendMessageActivity extends SuperActivity implements View.OnClickListener{

	private static final String TAG = "SendMessageActivity";
	private ImageView mIvBack;//返回按钮
	private RelativeLayout mRelLogin;//登录控件
	private ImageView mIvClearPhoneNum;//清空手机号按钮
	private EditText mEtPhoneNum;//输入手机号
	private Button mBtnSendMessage;//发送信息按钮
	private AppContext mAppContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_send_message);
		ScreenManager.getScreenManager().pushActivity(this);
		findView();
		setListener();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// Pops the activity ScreenManager reports as current rather than passing this screen
		// directly.
		case R.id.ivBack:
			//返回按钮
			ScreenManager.getScreenManager().popActivity(ScreenManager.getScreenManager().currentActivity());
			break;
		case R.id.relLogin:
			//登录控件
			ScreenManager.getScreenManager().popActivity(this);
			break;
		case R.id.ivClearPhoneNum:
			//清空手机号按钮
			mEtPhoneNum.setText("");
			break;
		case R.id.btnSendMessage:
			//发送信息按钮
			String strPhoneNum = mEtPhoneNum.getText().toString();
			// Checks run in order: empty input, then StringUtil.isMobileNO, then connectivity.
			// Each failure shows its own toast and sends nothing.
			if(strPhoneNum!=null && !strPhoneNum.equals("")){
				if(StringUtil.isMobileNO(strPhoneNum)){
					if(InternetConnection.isConnectedToInternet(this)){
						onCreateDialog(LOADING_DIALOG).show();
						InternetConnection.getIpAddress(this);//获取本机地址
						// The Message tag comes back as type in callback, which only parses
						// replies carrying that tag.
						mAppContext.requestMessage(this, strPhoneNum, "Message");
					}else{
						Toast.makeText(this, "未连接到网络！", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "手机号格式不正确！", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "请输入手机号！", Toast.LENGTH_SHORT).show();
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public void findView() {
		mIvBack = (ImageView) findViewById(R.id.ivBack);
		mRelLogin = (RelativeLayout) findViewById(R.id.relLogin);
		mIvClearPhoneNum= (ImageView) findViewById(R.id.ivClearPhoneNum);
		mEtPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
		mBtnSendMessage = (Button) findViewById(R.id.btnSendMessage);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		TextView tvLogin = (TextView) findViewById(R.id.tvLogin);
		TextView tvAdd86 = (TextView) findViewById(R.id.tvAdd86);
		if(DataModel.TF_CORESANS_FONT != null){
			tvTitle.setTypeface(DataModel.TF_CORESANS_FONT);
			tvLogin.setTypeface(DataModel.TF_CORESANS_FONT);
			tvAdd86.setTypeface(DataModel.TF_CORESANS_FONT);
		}
	
	}

	@Override
	public void setListener() {
		mIvBack.setOnClickListener(this);
		mRelLogin.setOnClickListener(this);
		mIvClearPhoneNum.setOnClickListener(this);
		mBtnSendMessage.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mEtPhoneNum.addTextChangedListener(mTWPhoneNum);
		mAppContext = (AppContext) getApplication();
	}

	/**
	 * 文本变化监听器
	 */
	private TextWatcher mTWPhoneNum = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		public void afterTextChanged(Editable s) {
			//输入框为空
			if(mEtPhoneNum.getText().toString() == null || mEtPhoneNum.getText().toString().equals("")){
				//手机号文本框清空按钮隐藏
				mIvClearPhoneNum.setVisibility(View.INVISIBLE);
			}else{
				//显示清空手机号按钮
				mIvClearPhoneNum.setVisibility(View.VISIBLE);
			}
		}
	};
	
	@Override
	public boolean callback(String type, int position, Object obj,
			AppException exception) {
		Log.e(TAG, "======type:"+type+" obj"+obj);
		// 网络异常或无返回时由父类关闭加载框并提示用户
		if (super.callback(type, position, obj, exception)) {
			return false;
		}
		// Every failure below sends what 0, so the handler still closes the loading dialog. True
		// is returned only when a result was posted.
		if ("Message".equals(type)) {
			String result;
			try {
				result = (String) obj;
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
				return false;
			}
			if (result == null || result.equals("")) {
				handler.sendEmptyMessage(0);
				return false;
			}
			// The formatted body must be a JSON object with a result field, and that field's text
			// is then parsed as an array.
			result = StringUtil.formatString(result);
			String strJsonObject;
			try {
				strJsonObject = new JSONObject(result).get("result").toString();
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
				return false;
			}
			if (strJsonObject == null || strJsonObject.equals("")) {
				handler.sendEmptyMessage(0);
				return false;
			}
			Gson gson = new Gson();
			Type stype = new TypeToken<ArrayList<MessageResult>>() {
			}.getType();
			// Gson yields null for input that is JSON null. In that case size stays 0 and the
			// failure message is sent instead.
			List<MessageResult> list = gson.fromJson(strJsonObject, stype);
			int size = 0;
			if(list!=null){
				size = list.size();
				Log.e(TAG,"========== list.size():"+list.size());
			}
			if (size > 0) {
				Message msg = new Message();
				msg.what = 1;
				// Only the first element of the array is used.
				msg.obj = list.get(0);
				handler.sendMessage(msg);
				return true;
			}
			else
				handler.sendEmptyMessage(0);
		}
		
		return false;
	}
	
	/**
	 * A what of 0 only closes the dialog, while 1 carries a MessageResult in obj.
	 */
	final Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if( msg != null ){
				closeLoadingDialg();
				Log.e(TAG, "==========msg.what:"+msg.what);
				switch(msg.what){
				case 0:
					break;
				case 1:
					//收到验证码请求结果
					Log.e(TAG,"==========111111111111:");
					MessageResult messageResult = (MessageResult) msg.obj;
					String strStation = messageResult.getStation();
					closeLoadingDialg();
					// Any station other than success leaves the user on this screen with no
					// further message.
					if(strStation.equals("success")){
						Intent intent = new Intent();
						intent.setClass(SendMessageActivity.this, RegisterActivity.class);
						Bundle bundle = new Bundle();
						// RegisterActivity receives the server's code and the number as typed,
						// under the keys code and phoneNum.
						bundle.putString("code", messageResult.getCode());
						bundle.putString("phoneNum", mEtPhoneNum.getText().toString());
						intent.putExtras(bundle);
						// All activities tracked by ScreenManager are popped and this one is
						// finished before RegisterActivity starts, so the new screen begins with
						// the tracked stack cleared.
						ScreenManager.getScreenManager().popAllActivity();
						finish();
						startActivity(intent);
					}
					break;
				}
			}
		}
	};
}
