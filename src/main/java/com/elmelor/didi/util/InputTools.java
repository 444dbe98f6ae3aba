/*
 * Hides the soft keyboard through InputMethodManager, using the window token of a given view.
 */
package com.elmelor.didi.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class InputTools {

	/** Hides the soft keyboard opened for v. */
	public static void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The token picks the window whose keyboard is closed. Flags 0 leave out
		// HIDE_IMPLICIT_ONLY, so the keyboard is hidden even if it was shown explicitly.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
