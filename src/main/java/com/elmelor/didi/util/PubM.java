/*
 * Static screen helpers: killDialog cancels the held progress dialog, changActivity starts an
 * activity by class, and askInternet opens a URI string with ACTION_VIEW.
 */
package com.elmelor.didi.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PubM {


	private static Intent it;
	private static Activity userActivity;
	private static ProgressDialog dialog = null;
	static String tag = "PubM";
	public static String temp = ""; 
	private static Dialog alertDialog = null;

	public static void killDialog() {
		// Clearing the field after cancel makes a second call a no-op.
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}




	private static void finishActivity() {
		userActivity.finish();
	}

	public static void changActivity(Context context, Class<?> uClass) {
		it = new Intent(context, uClass);
		context.startActivity(it);
	}

	public static void askInternet(Context context,String hostAdd) {
		Uri uri = Uri.parse(hostAdd);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		// If no installed app handles the URI, startActivity throws ActivityNotFoundException.
		context.startActivity(it);
	}

	
	
}
