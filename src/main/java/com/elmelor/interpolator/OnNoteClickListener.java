/*
 * Callbacks for two note actions, adding a note and sending an email.
 */
package com.elmelor.interpolator;

public interface OnNoteClickListener {
	public void OnAddNoteClicked();
	public void OnSendEmailClicked();
}
