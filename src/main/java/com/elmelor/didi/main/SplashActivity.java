/*
 * Startup screen. onCreate registers the activity with ScreenManager, stores the device ANDROID_ID
 * and the screen size in static DataModel fields, and loads a font from assets. If the font load
 * fails, it returns before initData and the splash never advances. initData waits 2000 ms, then
 * opens MainActivity when the "id" config value is non-empty and LoginActivity otherwise; it then
 * removes itself from ScreenManager and finishes. The Back key ends the whole process.
 */
package com.elmelor.didi.main;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.elmelor.appexception.AppException;
import com.elmelor.didi.R;
import com.elmelor.didi.activities.LoginActivity;
import com.elmelor.didi.activities.MainActivity;
import com.elmelor.didi.activities.SuperActivity;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.util.ConfigTools;
import com.elmelor.didi.util.Log;
import com.elmelor.didi.util.ScreenManager;

public class SplashActivity extends SuperActivity implements View.OnClickListener{

	private static final String TAG = "SplashActivity";
	
	private String mDeviceID;
	private AppContext appContext;

	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Intent iNext = null;
			startActivity(iNext);
			SplashActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_splash);
		
		ScreenManager.getScreenManager().pushActivity(SplashActivity.this);  // 管理所有Activity
		ConfigTools.getSharedPreferences(this);
		appContext = (AppContext)getApplication();
		
		ContentResolver cr = getContentResolver();
        // ANDROID_ID can be null. The + "" below logs it as "null", but DataModel receives the raw
        // value.
        mDeviceID = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        Log.e("DeviceID", mDeviceID + "");
        DataModel.setmDeviceID(mDeviceID);
        
        Log.e("Version", "Version:" + DataModel.getmVersion());
        
        Log.e("Build.DEVICE:", Build.DEVICE + "");
		Log.e("Build.ID:", Build.ID + "");
		Log.e("Build.PRODUCT:", Build.PRODUCT + "");
		Log.e("Build.BOARD:", Build.BOARD + "");
        Log.e("Build.BRAND:", Build.BRAND + "");
        Log.e("Build.MODEL:", Build.MODEL + "");
        Log.e("Build.HOST:",  Build.HOST + "");
        Log.e("Build.VERSION.SDK:",   Build.VERSION.SDK + "");
        Log.e("Build.USER", Build.USER + "");
        Log.e("Build.PROUCT",  Build.PRODUCT + "");
        Log.e("Build.TAGS",   Build.TAGS + "");
        
        // 获取屏幕信息，做数据适配
        DisplayMetrics displaymetrics = new DisplayMetrics();
		// Reads the default display's size in pixels; the static DataModel fields make it readable
		// without a Context.
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		DataModel.screenWidth  = displaymetrics.widthPixels;
		DataModel.screenHeight = displaymetrics.heightPixels;
		
		Log.e("DataModel.screenWidth:", DataModel.screenWidth + "");
		Log.e("DataModel.screenHeight:", DataModel.screenHeight + "");
		  
		// createFromAsset throws if the asset cannot be loaded. That case and a null result both
		// return early, so findView, setListener and initData never run.
		try {
			DataModel.TF_CORESANS_FONT = Typeface.createFromAsset(getAssets(), "fonts/beautiful.ttf");
		} catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		
		if( DataModel.TF_CORESANS_FONT == null)
		{
			Log.e(TAG, "DataModel.TF_CORESANS_FONT == null");
			return;
		}
		
		findView();
		setListener();
		initData();
	}

	@Override
	public void findView() {
		
	}

	@Override
	public void setListener() {
		
	}

	@Override
	public void initData() {
		// The Handler is created on the main thread, so the runnable runs there after 2000 ms;
		// both branches start an activity, pop this one from ScreenManager and finish.
		new Handler().postDelayed(new Runnable(){
			   public void run() {   
				   Intent iLogin;
				   // a stored user id means the last login succeeded
				   boolean bolLogined = ConfigTools.getConfigValue("id", "").equals("") ? false : true;
				   if(bolLogined)
				   {
					   iLogin = new Intent(SplashActivity.this, MainActivity.class);	
					   startActivity(iLogin); 
					   
					   SplashActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					   ScreenManager.getScreenManager().popActivity(SplashActivity.this);
					   
					   finish();
				   }
				   else
				   {
					   iLogin = new Intent(SplashActivity.this, LoginActivity.class);	
		               startActivity(iLogin);  
		               
		               SplashActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		               ScreenManager.getScreenManager().popActivity(SplashActivity.this);   
		                
		               finish();    
				   }				    			    
		           }
			   }, 2000);						
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ScreenManager.getScreenManager().popActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish() is followed by System.exit(0), which ends the process, so the pending delayed
		// navigation never fires.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			System.exit(0);
		}
		
		// Every key returns false without calling super.onKeyDown, so Activity's default key
		// handling never runs.
		return false;
	}
	
	/**
	 * Linear scan of DataModel.COLUMN_ID_INIT that stops at the first equal entry; for example,
	 * "3" in {"1","3"} returns true after two checks. A null columnId throws on the first element
	 * when the array is non-empty.
	 */
	private boolean isColumnShowInit(String columnId)
	{
		boolean bp = false;
		for(String p : DataModel.COLUMN_ID_INIT)
		{
			if(columnId.equals(p))
			{
				bp = true;
				break;
			}			
		}		
		return bp;
	}
	
	/**
	 * Only logs action, handlerType and obj, ignores excep, and always returns false.
	 */
	@Override
	public boolean callback(String action, int handlerType, Object obj,
			AppException excep) {
		Log.e("DevTag", "type:"+action+" position:"+handlerType+" obj:"+obj);
		return false;
	}
}
