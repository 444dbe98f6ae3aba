/*
 * Shows a ranking list for the logged-in user. initData reads the id and md5 saved at login: with
 * no network it only toasts, with no id it starts LoginActivity, and otherwise it shows a loading
 * dialog and requests the list tagged "RequestRankingList". callback parses the reply's "result"
 * array and posts either the list (what 1) or what 0 to the handler. The handler hides the dialog
 * and, for what 1, gives the list to the adapter.
 */
package com.elmelor.didi.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmelor.appexception.AppException;
import com.elmelor.didi.R;
import com.elmelor.didi.adapter.RankingListAdapter;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.data.mo.RankingListResult;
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

public class RankingActivity extends SuperActivity {
	
	String TAG = "RankingActivity";
	
	private AppContext appContext;
	
	private RankingListAdapter rListAdapter;
	private List<RankingListResult> rListData;
	private ListView rListview;
	
	private ImageView btnClose;
	private String mStrId;
	private String mStrMd5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ranking);
		
		ScreenManager.getScreenManager().pushActivity(this);
		ConfigTools.getSharedPreferences(this);
		
		findView();
		// initData runs before setListener and needs rListview, which findView has already
		// assigned.
		initData();
		setListener();
	}

	@Override
	public void findView() {
		rListview = (ListView) findViewById(R.id.list_ranking);
		btnClose = (ImageView) findViewById(R.id.btnClose);
		
		TextView tvRanking = (TextView)findViewById(R.id.tvRanking);
		TextView tvTotal = (TextView)findViewById(R.id.tvTotal);
		
		if (DataModel.TF_CORESANS_FONT != null){
			tvRanking.setTypeface(DataModel.TF_CORESANS_FONT);
			tvTotal.setTypeface(DataModel.TF_CORESANS_FONT);
		}
	}

	@Override
	public void initData() {
		appContext = (AppContext) getApplication();
		
		// An empty id is the not-logged-in marker; both values are the ones the bind screen's
		// saveAccountPsw writes.
		mStrId = ConfigTools.getConfigValue("id", "");
		mStrMd5 = ConfigTools.getConfigValue("md5", "");
		
		rListData = new ArrayList<RankingListResult>();
		rListAdapter = new RankingListAdapter(this);
		// The adapter is attached with an empty list, so the ListView shows nothing until a reply
		// replaces the data.
		rListAdapter.setData(rListData);
		rListview.setAdapter(rListAdapter);
		
		if(InternetConnection.isConnectedToInternet(this)){
			
			if(mStrId.equals("")){
				Log.v(TAG, "未登录！");
				
				/* 显示登录界面 */
				Intent intent = new Intent();   
				intent.setClass(RankingActivity.this, LoginActivity.class);    
				// Starts the login screen with request code 5.
				RankingActivity.this.startActivityForResult(intent,5);
				
			}else{
				onCreateDialog(LOADING_DIALOG).show();
				// Sends the stored id and md5, the literal "10", and the type tag that callback
				// matches before parsing.
				appContext.requestRankingList(RankingActivity.this, mStrId, mStrMd5, "10", "RequestRankingList");
			}
		}else{
			Toast.makeText(RankingActivity.this, "未连接到网络！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setListener() {
		btnClose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		
		switch (viewId) {
			case R.id.btnClose:
				ScreenManager.getScreenManager().popActivity(ScreenManager.getScreenManager().currentActivity());
				break;
		}
		// super.onClick runs after the switch for every click, including Close.
		super.onClick(v);
	}

	@Override
	public boolean callback(String type, int position, Object obj,
			AppException exception) {
		Log.e("LiAnPing", "type:"+type+" position:"+position+" obj:"+obj);
		String result = "";
		// A non-String obj fails the cast; what 0 closes the dialog and false is returned.
		try {
			result = (String) obj;
		} catch (Exception e1) {
			e1.printStackTrace();
			handler.sendEmptyMessage(0);
			return false;
		}
		
		Log.e("LiAnPing", "==========result:"+result);
		
		if(result != null && !result.equals("")){
			
			result = StringUtil.formatString(result);
			
			String strJsonObject = "";
			try {
				JSONObject jsonObject = new JSONObject(result);
				strJsonObject = jsonObject.get("result").toString();
			} catch (JSONException e) {
				handler.sendEmptyMessage(0);
				e.printStackTrace();
				return false;
			}
			
			// The literal "null" is rejected too: {"result":null} makes get return JSON's null
			// marker, whose text is "null".
			if(strJsonObject != null && !strJsonObject.equals("") && !strJsonObject.equals("null")){
				// A reply with any other type tag falls through to return false without posting
				// what 0.
				if("RequestRankingList".equals(type)){
					Gson gson = new Gson();
		        	Type reflectType = new TypeToken<ArrayList<RankingListResult>>(){}.getType();
		        	List<RankingListResult> ranking_list = gson.fromJson(strJsonObject, reflectType);
		        	Log.e("LiAnPing", "==========ranking list.size():"+ranking_list.size());
		        	// A reply of "[]" parses to an empty list and posts what 0, only hiding the
		        	// dialog.
		        	if(ranking_list.size() > 0){
		        		/**
		        		 * 请求成功
		        		 */
		        		Message message = new Message();
		        		message.what = 1;
						message.obj = ranking_list;
						handler.sendMessage(message);
						return true;
		        	}else{
		        		handler.sendEmptyMessage(0);
		        	}
				}
			}else{
				handler.sendEmptyMessage(0);
			}
		}else{
			handler.sendEmptyMessage(0);
		}
		
		return false;
	}
	
	final Handler handler = new Handler() {  
		@Override
		public void handleMessage(Message msg) {
			if(msg != null){
				Log.e("LiAnPing", "==========00000000:"+msg.what);
				switch (msg.what) {
				case 0:
					hideProgressDialog();
					break;

				case 1:
					Log.e("LiAnPing", "==========11111111:");
					hideProgressDialog();
					
					// Replaces rListData with the parsed list, dropping the empty list created in
					// initData, then refreshes the view.
					rListData = (List<RankingListResult>) msg.obj;
					rListAdapter.setData(rListData);
					rListAdapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			}
		}
	};

}
