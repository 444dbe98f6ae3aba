/*
 * Abstract base fragment that turns network callback results into feedback shown through its host
 * activity. callback stores any AppException and posts NETWORK_TIMEOUT_TIP, or posts
 * NETWORK_INTERRUPT_TIP when the result is null. superHandler then shows a toast for the exception
 * or asks the host activity to show its dialog for that id. callback here closes no loading
 * dialog; dialogListener cancels both tracked requests on back.
 */
package com.elmelor.didi.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.elmelor.appexception.AppException;
import com.elmelor.didi.data.DataModel;
import com.elmelor.netty.data.net.CallbackListener;
import com.elmelor.netty.data.net.DataProcessor;

/**
 * 所有Fragmet的基类
 * 
 */
public abstract class SuperFragmet extends Fragment
    implements CallbackListener {
    public AlertDialog alertDialog ;
    public Button superBack,superHome,superLogout,superRegister,back,superDone,superClear;
	public TextView superTitle,titleName;
    public ProgressDialog progressDialog ;
    public static final int NETWORK_INTERRUPT_TIP  = 100 ; // 网络链接被中断
    public static final int NETWORK_TIMEOUT_TIP  = 200 ; // 请求服务器数据超时
    public static final int MANUAL_SET_ACCESSIP  = 300 ; // 手动设置网源代理
    public static final int MANUAL_SET_PHONENUM  = 400 ; // 手动设置手机号码
    public static final int LOADING_DIALOG = 1001;//加载  dialog

    /**
     * Stored by callback before the timeout message is sent; superHandler reads it when that
     * message runs.
     */
    private AppException appException;

    public abstract void initData();

    public abstract void findView();

    public abstract void setListener();

    /**
     * Returns true when it has handled the failure itself, and false when obj is a usable result
     * that the subclass must process.
     */
    public boolean callback(String type, int position, Object obj, AppException appException) {
        if (appException != null) { //网络连接不正常时的
            System.out.println("do appexception................");
            this.appException = appException;
            superHandler.sendEmptyMessage(NETWORK_TIMEOUT_TIP);
            return true;
       } else if (obj == null) {
            superHandler.sendEmptyMessage(NETWORK_INTERRUPT_TIP);
            return true;
       }
        return false;
    }

    /**
     * Handler messages need the fragment to still be attached, because getActivity() is used when
     * they run; one that arrives after the fragment is detached is dropped.
     */
    final Handler superHandler = new Handler() {
          public void handleMessage(Message msg) {
               if (getActivity() == null) {
                    return;
               }
               switch (msg.what) {
               case NETWORK_INTERRUPT_TIP:
                    // The host activity's onCreateDialog decides what appears for this id;
                    // SuperActivity builds the no-network alert for 100.
                    getActivity().showDialog(NETWORK_INTERRUPT_TIP);
                    break;
               case NETWORK_TIMEOUT_TIP:

                    appException.makeToast(getActivity());

                    break;
               default:
                    break;
               }
          }
     };

     /**
      * The back key cancels both the data request and the image request tracked by DataModel.
      * Returning false lets the dialog still handle the key itself.
      */
     final DialogInterface.OnKeyListener dialogListener =new DialogInterface.OnKeyListener(){
    	 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    		  if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                  DataProcessor.getInstance().cancelHandler(DataModel.getRequestID());
                  DataProcessor.getInstance().cancelHandler(DataModel.getRequestImageID());
    		   	}
    		   return false;
    		 }   
    };
   
}
