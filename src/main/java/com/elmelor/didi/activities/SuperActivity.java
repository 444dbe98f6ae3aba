/*
 * Abstract base activity for the app's screens: it opens a full-screen window with no title, turns
 * network callback results into user feedback, and offers shared dialogs, sound helpers and the
 * exit and logout flows. Network results come in through callback, which stores any AppException
 * and posts a message to superHandler. The handler then shows a toast for the exception or calls
 * showDialog, which reaches onCreateDialog. progressDialog is shared state: the LOADING_DIALOG
 * case replaces it, and callback, the dialog cases and the dismiss helpers close it. The back key,
 * on the activity or on a dialog carrying dialogListener, cancels the request whose id
 * DataModel.getRequestID returns.
 */
package com.elmelor.didi.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elmelor.appexception.AppException;
import com.elmelor.didi.R;
import com.elmelor.didi.constant.Constant;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.util.ConfigTools;
import com.elmelor.didi.util.Log;
import com.elmelor.didi.util.ScreenManager;
import com.elmelor.netty.data.net.CallbackListener;
import com.elmelor.netty.data.net.DataProcessor;

import java.io.IOException;
import java.util.Map;

/**
 * 所有Activity的基类
 * 
 */
public abstract class SuperActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
                                                                      CallbackListener {
    /**
     * Holds the alert most recently built by onCreateDialog; it is overwritten each time a
     * NETWORK_INTERRUPT_TIP or NETWORK_TIMEOUT_TIP dialog is created.
     */
    public AlertDialog alertDialog ;
    public Button superBack,superHome,superLogout,superRegister,back,superDone,superClear;
	public TextView superTitle,titleName;
    /**
     * The loading dialog shared by this activity. The LOADING_DIALOG case creates it, and callback
     * on error, each of the four dialog cases, closeLoadingDialg and hideProgressDialog dismiss
     * it.
     */
    public ProgressDialog progressDialog ;
    /**
     * Message ids and dialog ids share one number space: superHandler switches on 100 and 200, and
     * onCreateDialog handles 100, 200, 500 and 1001.
     */
    public static final int NETWORK_INTERRUPT_TIP  = 100 ; // 网络链接被中断
    public static final int NETWORK_TIMEOUT_TIP  = 200 ; // 请求服务器数据超时
    public static final int MANUAL_SET_ACCESSIP  = 300 ; // 手动设置网源代理
    public static final int MANUAL_SET_PHONENUM  = 400 ; // 手动设置手机号码
    public static final int LOGOUT_DIALOG = 500;//logout dialog
    public static final int LOADING_DIALOG = 1001;//加载  dialog

    private String errorTitle,errorMessage;
    /**
     * Last error passed to callback. superHandler reads it when the NETWORK_TIMEOUT_TIP message
     * runs, so callback sets it before sending that message.
     */
    private AppException appException;

    @Override
    // 创建Activity时所调用
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so subclasses must call
        // super.onCreate before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示标题
        ConfigTools.getSharedPreferences(this) ;
        // 隐藏系统状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The base class does not call initData, findView or setListener itself; subclasses choose
     * when to run them.
     */
    public abstract void initData();

    public abstract void findView();

    public abstract void setListener();

    /**
     * 列表中选中某一项时的回调事件
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /** 销毁事件 */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts. A held key sends repeats with a count above zero, and those
        // are ignored, so one press pops at most one screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            DataProcessor.getInstance().cancelHandler(DataModel.getRequestID()) ;
		 	if (ScreenManager.getScreenManager().currentActivity() !=null) {
		 		 ScreenManager.getScreenManager().popActivity(ScreenManager.getScreenManager().currentActivity());
		 	} else {
                // When ScreenManager has no current activity, the user is asked whether to quit
                // instead.
                exitDialog();
		 	}
        }

        // Returns false in every case, so the key is reported as not handled here.
        return false;
    }

	@Override
	public void onClick(View v) {

	}

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
          // The switch has no cases, so every item falls through to the framework's default
          // handling after being logged.
          Log.v("item.getItemId", item.getItemId() + "");
          switch (item.getItemId()) {
               default:
                    break;
          }
          return super.onOptionsItemSelected(item);
     }

    /**
     * Returns true when it has handled a failed result itself. It returns false when obj is a
     * usable result that an overriding subclass must process.
     */
    public boolean callback(String type, int position, Object obj, AppException appException) {
        if (appException != null) { //网络连接不正常时的

            if(progressDialog != null){
                progressDialog.dismiss();
            }

            System.out.println("do appexception................");
            
            this.appException = appException;
            // The handler runs the message on its own looper, so the toast appears there whatever
            // thread callback was invoked on.
            superHandler.sendEmptyMessage(NETWORK_TIMEOUT_TIP);
            return true;
       } else if (obj == null) {
            // A null result with no exception is treated as a lost connection and leads to the
            // no-network dialog.
            superHandler.sendEmptyMessage(NETWORK_INTERRUPT_TIP);
            return true;
       }
        return false;
    }
    

    
    /**
     * Loads a sound from the assets into the pool and returns its id. The pool keeps its own copy
     * of the file descriptor, so the asset's is closed.
     */
    protected int loadAssetSound(SoundPool pool, String asset) throws IOException {
        AssetFileDescriptor afd = getAssets().openFd(asset);
        try {
            // The returned sound id is what callers store in the map that playLoadedSound reads.
            return pool.load(afd, 1);
        } finally {
            afd.close();
        }
    }

    /**
     * Plays the sound that loadAssetSound put under key, at the given rate. A sound that has not
     * loaded yet plays nothing.
     */
    protected static void playLoadedSound(SoundPool pool, Map<Integer, Integer> sounds, int key, float rate) {
        Integer soundId = sounds.get(key);
        if (soundId != null) {
            // Plays at full volume on both channels with priority 0 and loop 0, so the sound plays
            // once.
            pool.play(soundId, 1, 1, 0, 0, rate);
        }
    }

    protected void closeLoadingDialg(){
            if(progressDialog != null){
        		progressDialog.dismiss();
        	}
    }
     
     /**
      * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
      * that constructs the activity.
      */
     final Handler superHandler = new Handler() {
          public void handleMessage(Message msg) {
               switch (msg.what) {
               case NETWORK_INTERRUPT_TIP:
                    // showDialog builds the dialog through onCreateDialog only the first time an
                    // id is used, then reuses it.
                    showDialog(NETWORK_INTERRUPT_TIP);
                    break;
               case NETWORK_TIMEOUT_TIP:

                    appException.makeToast(SuperActivity.this);

                    break;
               default:
                    break;
               }
          }
     };

	/**
	 * Builds the dialog for each id handled below; other ids go to the framework default. Each
	 * case first closes the shared progressDialog so it does not stay open under the new dialog.
	 */
	protected Dialog onCreateDialog(int aId) {
		switch (aId) {
        case NETWORK_INTERRUPT_TIP:
             if (progressDialog!=null){
            	 progressDialog.dismiss();
	   		}
             alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.kNoNetworkConnection)).setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                	   // This action string opens the system wireless settings so the user can
                	   // restore the connection.
                	   startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                  }
             }).setNegativeButton(getString(R.string.commen_btn_cancel), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                  }
             }).create();
             alertDialog.setOnKeyListener( dialogListener);
             return alertDialog;
        case LOGOUT_DIALOG://注销提示
        	if (progressDialog!=null){
        		progressDialog.dismiss();
			}
        	Dialog dialog;
        	dialog = new Dialog(this,R.style.logoutdialog);
        	Window win = dialog.getWindow();
	    	win.setContentView(R.layout.dialog_logout);
	        TextView logout = (TextView)win.findViewById(R.id.logout_true);
	        TextView cancle = (TextView)win.findViewById(R.id.logout_cancle);
	        // The custom font is applied only when DataModel holds it; otherwise the default
	        // typeface stays.
	        if (DataModel.TF_CORESANS_FONT != null) {
	        	logout.setTypeface(DataModel.TF_CORESANS_FONT);
	        	cancle.setTypeface(DataModel.TF_CORESANS_FONT);
			}
	        logout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The stored id and md5 are blanked first, then all tracked activities are
					// popped, and only then is LoginActivity started.
					ConfigTools.setConfigValue("id","" );
					ConfigTools.setConfigValue("md5", "" );
					ScreenManager.getScreenManager().popAllActivity();
                    Intent intent = new Intent();
                    intent.setClass(SuperActivity.this, LoginActivity.class);
                    startActivity(intent);
                    
				}
			});
	        cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                     // dialog is used inside this inner class, so it must stay effectively final;
                     // it is assigned only once above.
                     dialog.dismiss();
				}
			});
	        dialog.setOnKeyListener( dialogListener);
        	return dialog;
        case NETWORK_TIMEOUT_TIP :
            if (progressDialog!=null){
               progressDialog.dismiss();
	   		}
            alertDialog = new AlertDialog.Builder(this).setTitle(R.string.request_timeout).setMessage(R.string.kRequestTimeOutMsg).setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create();

            alertDialog.setOnKeyListener(dialogListener);

            return alertDialog;


          case LOADING_DIALOG:
              Log.e("LoadingTrace", "LOADING_DIALOG:1001");
  			if (progressDialog!=null){
  				progressDialog.dismiss();
  			}
              Log.e("LoadingTrace", "1111111111111111");
        	// Replacing the field means closeLoadingDialg and hideProgressDialog dismiss this
        	// newest instance.
        	progressDialog = new ProgressDialog(this);
              Log.e("LoadingTrace", "222222222222");
        	String message = getResources().getString(R.string.loading);
              Log.e("LoadingTrace", "33333333333333");
			progressDialog.setMessage(message);
			progressDialog.setOnKeyListener(dialogListener);
              Log.e("LoadingTrace", "4444444444444444");
        	// Touches outside the dialog do not close it, but the back key still reaches
        	// dialogListener, which cancels the request.
        	progressDialog.setCanceledOnTouchOutside(false);
              Log.e("LoadingTrace", "5555555555555555");
              Log.e("LoadingTrace", "progressDialog:" + progressDialog);

            
            return progressDialog;




		default:
			return super.onCreateDialog(aId);
		}
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
       
  }

     /**
      * Attached to each dialog built here. Returning false leaves the back key unconsumed, so the
      * dialog still runs its own back handling after the request is cancelled.
      */
     final DialogInterface.OnKeyListener dialogListener =new DialogInterface.OnKeyListener(){
    	 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    		  if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                  DataProcessor.getInstance().cancelHandler(DataModel.getRequestID());
    		   	}
    		   return false;
    		 }   
    };
    
    
    /** 退出对话框 */
	private void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("退出应用?");
		builder.setTitle("" + getString(R.string.app_name));
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
                // Booking state is reset first, then every tracked activity is popped, and then
                // this one finishes.
                clearAll() ;
				ScreenManager.getScreenManager().popAllActivity();
                Log.e("SuperActivity", "====================== pop all activity =========================");
                finish();
                Log.e("SuperActivity", "====================== exit application notify all =========================");
                
            }
		});
		builder.create().show();
	}

    /**
     * Resets the shared booking state in Constant: addresses and map texts become empty strings,
     * both coordinate pairs become 0, and type becomes 1.
     */
    public void clearAll(){
        Log.e("OnKeyDown", "Do clear All ////") ;
        Constant.addressPickBooking="";Constant.addressDropBooking = ""; Constant.pick_lat = 0;
        Constant.pick_lon=0;Constant.drop_lat=0;Constant.drop_lon=0;
        Constant.editMapAddress="";
        Constant.editDropMapAddress="";
        Constant.type = 1;

        Constant.pickUpPoint = "";
	 	// The flag is raised only once; if it is already true, no notify is sent.
	 	if (!DataModel.bolStopAutoUpdate ){
            DataModel.bolStopAutoUpdate = true;
            // notify requires holding this activity's monitor, hence the synchronized block. It
            // wakes one thread waiting on this same object.
            synchronized (SuperActivity.this){
                SuperActivity.this.notify() ;
            }
	 	}
    }
    
    
	@Override
	protected void onResume() {

		super.onResume();
	}
    
    /**
     * Works like closeLoadingDialg. Neither method clears the field, so progressDialog stays
     * non-null after dismissal.
     */
    public void  hideProgressDialog(){
    	if (progressDialog != null) {
             progressDialog.dismiss();
        }

    }
}
